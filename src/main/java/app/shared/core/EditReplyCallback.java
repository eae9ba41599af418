/*
 * Applies a reply edit after the server accepts it. The new text given at construction is written
 * into the comment only on success. The cached reply copy is then updated, the draft is deleted,
 * the refresh spinner stops and the comment rows are redrawn.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.model.BaseComment;
import com.quabeto.talklife.model.SubComment;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * The answer to editing a reply: the reply shows its new text in place.
 */
public class EditReplyCallback extends ApiCallback<ApiResponse> {

    private final PostDetailActivity activity;
    private final BaseComment comment;
    private final String content;

    public EditReplyCallback(PostDetailActivity activity, Context context, boolean showProgress, BaseComment comment, String content) {
        super(context, showProgress);
        this.activity = activity;
        this.comment = comment;
        this.content = content;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        comment.setContent(content);
        // The callback's caller must pass a SubComment, because the comment is cast to that type
        // here.
        PostDetailActivity.updateCachedReply(activity, (SubComment) comment);
        activity.deleteDraft();
        activity.swipeRefresh.setRefreshing(false);
        PostDetailActivity.updateCommentItems(activity);
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        PostAnswerCallback.showError(activity, response);
    }
}
