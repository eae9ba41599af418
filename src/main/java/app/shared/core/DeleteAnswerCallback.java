/*
 * On a successful delete, decrements the activity's answerCount, copies it onto the question so
 * both agree, refreshes the label and reloads the comments. On error it shows the server error.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.PostDetailActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * The answer to deleting a comment: the count drops by one and the comments reload.
 */
public class DeleteAnswerCallback extends ApiCallback<ApiResponse> {

    private final PostDetailActivity activity;

    public DeleteAnswerCallback(PostDetailActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        activity.hideLoading();
        // The count is adjusted locally, not read from the response; for example, 5 becomes 4
        // before the reload.
        activity.answerCount--;
        activity.question.setAnswerCount(activity.answerCount);
        activity.updateCommentCountLabel();
        PostDetailActivity.refreshComments(activity);
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        PostAnswerCallback.showError(activity, response);
    }
}
