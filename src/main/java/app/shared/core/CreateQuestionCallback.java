/*
 * Chooses the follow-up to a comment post by the answerId it was built with. "0" hands off to
 * onCommentPosted; any other id deletes the draft and reloads the comments. Errors are shown
 * through PostAnswerCallback.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.PostDetailActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * The answer to posting a comment: answer id "0" was a new comment (the count rises), any other id
 * an edit of that comment. Either way the comments reload.
 */
public class CreateQuestionCallback extends ApiCallback<ApiResponse> {

    private final PostDetailActivity activity;
    private final String answerId;

    public CreateQuestionCallback(PostDetailActivity activity, Context context, boolean showProgress, String answerId) {
        super(context, showProgress);
        this.activity = activity;
        this.answerId = answerId;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        // Putting the constant first keeps a null answerId in the edit branch. For example, "0"
        // counts as a new comment and "57" as an edit.
        if ("0".equals(answerId)) {
            PostDetailActivity.onCommentPosted(activity, false);
        } else {
            activity.deleteDraft();
            PostDetailActivity.refreshComments(activity);
        }
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        PostAnswerCallback.showError(activity, response);
    }
}
