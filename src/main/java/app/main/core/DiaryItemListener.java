/*
 * A tap opens the post detail for a result with FeedFragment.REQUEST_POST_DETAIL, so the diary
 * screen hears back when it closes. An entry that is already shared is unshared at once, with no
 * prompt. An unshared entry gets a confirm dialog: its positive button hands the post and dialog
 * to onShareConfirmed, and its negative button dismisses.
 */
package app.main.core;

import androidx.appcompat.app.AlertDialog;

import com.quabeto.talklife.PrivateDiaryActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.QuestionDTO;

import app.main.core.adapter.FeedAdapter;
import app.shared.core.fragments.FeedFragment;

/**
 * Opens a tapped diary entry, and shares or unshares an entry from its swipe menu (sharing asks
 * first).
 */
public class DiaryItemListener implements FeedAdapter.ItemListener {

    private final PrivateDiaryActivity activity;

    public DiaryItemListener(PrivateDiaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(QuestionDTO post, int position) {
        activity.startActivityForResult(PostItemListener.openPost(activity, post), FeedFragment.REQUEST_POST_DETAIL);
    }

    @Override
    public void onShareClick(QuestionDTO post) {
        if (post.isShared()) {
            PrivateDiaryActivity.shareEntry(activity, post.getId(), false);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.diary_share_confirm)
                .setPositiveButton(R.string.diary_share, (dialog, which) -> activity.onShareConfirmed(post, dialog, which))
                .setNegativeButton(R.string.write_cancel, PrivateDiaryActivity::dismissDialog)
                .show();
    }
}
