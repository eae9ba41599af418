/*
 * Holds the pending comment, its text and its date while the warning is shown, and resumes from
 * them. Confirming resends them unchanged through sendAnswer; declining reopens editing.
 */
package app.shared.core;

import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.model.BaseComment;

import app.shared.common.base.MessageDialog;

/**
 * The "Hold Up!" dialog's answer: Post It sends the comment as it was; Edit Comment puts it back
 * in the input (as an edit again when it was one).
 */
public class ContentWarningListener implements MessageDialog.Listener {

    private final PostDetailActivity activity;
    private final BaseComment comment;
    private final String body;
    private final String date;

    public ContentWarningListener(PostDetailActivity activity, BaseComment comment, String body, String date) {
        this.activity = activity;
        this.comment = comment;
        this.body = body;
        this.date = date;
    }

    @Override
    public void onPositive() {
        PostDetailActivity.sendAnswer(activity, comment, body, date);
    }

    @Override
    public void onNegative() {
        // A non-null comment means an edit, so the mention editor reopens with the text. For a new
        // comment, the saved draft is restored into the input instead.
        if (comment != null) {
            activity.showMentionEditor(comment, body);
        } else {
            activity.restoreDraft();
            activity.showCommentInput();
        }
    }

    @Override
    public void onDismiss() {
    }
}
