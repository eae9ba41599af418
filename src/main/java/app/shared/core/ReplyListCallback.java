/*
 * Merges a page of one comment's replies into the post screen. A parent that is not yet listed is
 * appended and counted. Replies whose ids are already cached in subCommentsByMain are dropped. The
 * next cursor is saved for the comment, and the remaining replies go into both the cache and the
 * list.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.model.SubComment;

import java.util.ArrayList;
import java.util.List;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ReplyListResponse;
import retrofit2.Call;

/**
 * A page of one comment's replies arrived. They are shown under the comment with the next
 * control; replies already shown are skipped. When the comment is not listed yet (the post was
 * opened on a reply) it is listed first, and the other comments load after it.
 */
public class ReplyListCallback extends ApiCallback<ReplyListResponse> {

    private final PostDetailActivity activity;

    public ReplyListCallback(PostDetailActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<ReplyListResponse> call, ReplyListResponse response) {
        String mainId = response.mainComment.getId();
        boolean opened = activity.findCommentIndex(mainId) == -1;
        if (opened) {
            activity.items.add(response.mainComment);
            activity.commentTotal++;
        }
        List<SubComment> cached = activity.subCommentsByMain.get(mainId);
        List<SubComment> replies = new ArrayList<>();
        for (SubComment reply : response.replies) {
            boolean known = false;
            // A reply is a duplicate when its id equals a cached reply's id; a comment with no
            // cached list keeps every reply. Example: cached a, b and a page of a, c, d keeps c
            // and d.
            for (int i = 0; cached != null && i < cached.size() && !known; i++) {
                known = cached.get(i).getId().equals(reply.getId());
            }
            if (!known) {
                replies.add(reply);
            }
        }
        // The cursor is stored even when every reply was a duplicate, replacing any earlier cursor
        // for this comment.
        activity.subCommentCursors.put(mainId, response.nextCursor);
        activity.addSubComments(mainId, replies, false);
        activity.insertSubComments(mainId, replies, false);
        activity.swipeRefresh.setRefreshing(false);
        // Only a parent that this callback appended triggers loadComments, and only after its
        // replies have been placed.
        if (opened) {
            PostDetailActivity.loadComments(activity);
        }
    }

    @Override
    public void onError(Call<ReplyListResponse> call, int code, ReplyListResponse response) {
        PostAnswerCallback.showError(activity, response);
    }
}
