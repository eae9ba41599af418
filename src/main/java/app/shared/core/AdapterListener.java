/*
 * Routes each action from the post screen's comment adapter to PostDetailActivity, which owns the
 * list state. Like requires a signed-in user, and profile taps skip comments that are anonymous,
 * marked isFromTheHawk, or lack a creator. Replies go through startReply, which
 * CommentFlagCallback also uses. Reply controls either change the list locally or, for a load,
 * request the next page with the cursor kept for each main comment.
 */
package app.shared.core;

import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.model.BaseComment;
import com.quabeto.talklife.model.ControlSubComment;
import com.quabeto.talklife.model.SubComment;
import com.quabeto.talklife.model.Users;

import app.shared.core.adapter.CommentAdapter;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ReplyListResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/**
 * Carries out what the post screen's comment list reports: profile, like, reply, options and the
 * reply controls (LOAD fetches the next page, OPEN shows the cached replies, HIDE collapses them).
 */
public class AdapterListener implements CommentAdapter.Listener {

    private final PostDetailActivity activity;

    public AdapterListener(PostDetailActivity activity) {
        this.activity = activity;
    }

    /** Opens the input as a reply to the comment's thread, starting with an @mention of its author. */
    public static void startReply(PostDetailActivity activity, BaseComment comment) {
        // A reply to a sub-comment targets its main comment, so replying to sub-comment X of main
        // comment M sets replyAnswerId to M's id.
        activity.replyAnswerId = comment instanceof SubComment ? ((SubComment) comment).getMainCommentId() : comment.getId();
        PostDetailActivity.replyToComment(activity, comment);
    }

    @Override
    public void onUserClick(BaseComment comment) {
        if (!comment.isAnonymous() && !comment.isFromTheHawk() && comment.getCreatedBy() != null) {
            activity.openProfile(comment.getCreatedBy().getId());
        }
    }

    @Override
    public void onLikeClick(BaseComment comment) {
        Users me = AppConfigProvider.getInstance(activity).getCurrentUser();
        // Without a current user the like is not sent; the login prompt is shown instead.
        if (me == null) {
            activity.showLoginRequired();
            return;
        }
        PostDetailActivity.likeComment(activity, comment);
    }

    @Override
    public void onReplyClick(BaseComment comment) {
        startReply(activity, comment);
    }

    @Override
    public void onOptionsClick(BaseComment comment) {
        activity.showCommentOptions(comment, false);
    }

    @Override
    public void onModToolsClick(BaseComment comment) {
        activity.showCommentOptions(comment, true);
    }

    @Override
    public void onControlClick(ControlSubComment control) {
        String mainId = control.getMainCommentId();
        if (control.getControlType() == ControlSubComment.ControlType.HIDE) {
            PostDetailActivity.collapseSubComments(activity, mainId);
        } else if (control.getControlType() == ControlSubComment.ControlType.OPEN) {
            PostDetailActivity.showSubComments(activity, mainId);
        } else {
            ApiClient apiClient = ApiClient.getInstance(activity);
            ReplyListCallback callback = new ReplyListCallback(activity, activity, true);
            // The page is requested from the cursor stored in subCommentCursors under this main
            // comment's id, for the current question.
            Call<ReplyListResponse> call = apiClient.service()
                    .getReplies(activity.question.getId(), mainId, activity.subCommentCursors.get(mainId));
            // The call is registered with the client before it is enqueued, the same order used by
            // the other requests here.
            apiClient.registerCall(callback, call);
            call.enqueue(callback);
        }
    }
}
