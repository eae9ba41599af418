/*
 * Handles the answer to saving an edited comment, and provides showError, the failure path that
 * the other post detail callbacks share. PostReplyCallback reuses everything here for replies.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.R;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * The answer to saving an edited comment: the draft goes and the comments reload.
 */
public class PostAnswerCallback extends ApiCallback<ApiResponse> {

    protected final PostDetailActivity activity;

    public PostAnswerCallback(PostDetailActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    /** Stops the spinner and shows the server's message, or a general one. */
    public static void showError(PostDetailActivity activity, ApiResponse response) {
        activity.hideLoading();
        activity.swipeRefresh.setRefreshing(false);
        // The loading state and pull-to-refresh spinner stop first, so no indicator stays up
        // behind the message. A null response or null message falls back to msg_comment_failed.
        activity.showMessage(response != null && response.message != null ? response.message
                : activity.getString(R.string.msg_comment_failed));
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        activity.hideLoading();
        // The draft is deleted only after the server accepts the save, so a failed save keeps it.
        activity.deleteDraft();
        PostDetailActivity.refreshComments(activity);
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        showError(activity, response);
    }
}
