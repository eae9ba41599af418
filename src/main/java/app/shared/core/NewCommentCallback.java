/*
 * Live insertion of other users' comments into the open post. onNewComment parses the JSON on the
 * calling thread and moves the display work to the main looper, where items and views are touched.
 * Events are dropped when the screen is finishing, no question is loaded, the author is missing or
 * is the current user, or the comment id is already listed.
 */
package app.shared.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.model.EmptyComment;
import com.quabeto.talklife.model.MainComment;

/**
 * A comment someone else just posted on the open post (a Pusher "new-comment" event). In the
 * most-recent order it goes in at the top, under the pinned comments; in another order the "new
 * comments" banner offers a reload.
 */
public class NewCommentCallback {

    private final PostDetailActivity activity;

    public NewCommentCallback(PostDetailActivity activity) {
        this.activity = activity;
    }

    /** Called on Pusher's thread with the comment as JSON. */
    public void onNewComment(String data) {
        MainComment comment = new Gson().fromJson(data, MainComment.class);
        new Handler(Looper.getMainLooper()).post(() -> show(comment));
    }

    private void show(MainComment comment) {
        if (activity.isFinishing() || activity.question == null || comment.getCreatedBy() == null
                || comment.getCreatedBy().isMe(activity) || activity.findCommentIndex(comment.getId()) != -1) {
            return;
        }
        if (activity.sortMode != PostDetailActivity.SortMode.MOST_RECENT) {
            activity.newCommentLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Every EmptyComment entry is removed before the insert.
        activity.items.removeIf(item -> item instanceof EmptyComment);
        // The scan starts at 1, so position 0 is never displaced, and it stops at the first
        // unpinned MainComment. Example: for [item0, pinned, unpinned A], index is 2 and the new
        // comment goes above A. If no unpinned comment exists, it goes at the end.
        int index = 1;
        while (index < activity.items.size() && !(activity.items.get(index) instanceof MainComment
                && !((MainComment) activity.items.get(index)).isPinned())) {
            index++;
        }
        activity.items.add(index, comment);
        // Both counters rise by one, and the question takes the new answerCount before the label
        // and rows are redrawn.
        activity.commentTotal++;
        activity.question.setAnswerCount(++activity.answerCount);
        activity.updateCommentCountLabel();
        PostDetailActivity.updateCommentItems(activity);
    }
}
