/*
 * Built from seven values and a BaseActivity host, which it needs to open a profile and to start
 * the post screen for a result. onCreate marks the post as seen in QuestionCache, fills in the
 * author, gift card and text, and wires the name, avatar, View and close taps. Each tap dismisses
 * the dialog.
 */
package app.shared.core.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.R;

import app.shared.core.base.BaseActivity;
import app.shared.core.fragments.FeedFragment;
import app.shared.core.managers.QuestionCache;

/**
 * A post popping up on the main screen: its author, its gift card and its text. Once shown it
 * counts as seen. View opens the post; the author opens their profile.
 */
public class QuestionDialog extends Dialog {

    private final BaseActivity host;
    private final String questionId;
    private final String authorId;
    private final String name;
    private final String avatar;
    private final String giftCardUrl;
    private final String content;

    public QuestionDialog(Context context, String questionId, String authorId, String name, String avatar,
                          String giftCardUrl, String content) {
        super(context);
        // The context must be a BaseActivity; any other context makes this cast fail when the
        // dialog is constructed.
        this.host = (BaseActivity) context;
        this.questionId = questionId;
        this.authorId = authorId;
        this.name = name;
        this.avatar = avatar;
        this.giftCardUrl = giftCardUrl;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_question);
        // Added as soon as the dialog is built, so the id counts as seen even if the user closes
        // it without reading.
        QuestionCache.getInstance().seenIds.add(questionId);
        TextView nameView = findViewById(R.id.tv_name);
        ImageView avatarView = findViewById(R.id.iv_avatar);
        ImageView giftCardView = findViewById(R.id.iv_gift_card);
        nameView.setText(name);
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        Glide.with(getContext()).load(avatar).into(avatarView);
        // A missing gift card URL hides its view instead of leaving an empty image.
        if (TextUtils.isEmpty(giftCardUrl)) {
            giftCardView.setVisibility(View.GONE);
        } else {
            Glide.with(getContext()).load(giftCardUrl).into(giftCardView);
        }
        // Shared by the name and the avatar, so either tap opens the same profile.
        View.OnClickListener openAuthor = v -> {
            host.openProfile(authorId);
            dismiss();
        };
        nameView.setOnClickListener(openAuthor);
        avatarView.setOnClickListener(openAuthor);
        findViewById(R.id.btn_view).setOnClickListener(v -> {
            // Started through the host, so the result with REQUEST_POST_DETAIL returns to that
            // activity and not to the dialog.
            host.startActivityForResult(new Intent(getContext(), PostDetailActivity.class)
                    .putExtra("talklife.intent.post_detail_id", questionId), FeedFragment.REQUEST_POST_DETAIL);
            dismiss();
        });
        findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
    }
}
