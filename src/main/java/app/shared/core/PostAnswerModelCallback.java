/*
 * Handles the answer to posting a reply. The reply the server returns is passed to
 * PostDetailActivity.addNewReply, and failures go to the shared showError.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.PostDetailActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.PostAnswerResponse;
import retrofit2.Call;

/**
 * The answer to posting a reply: the stored reply goes to the top of its comment's thread.
 */
public class PostAnswerModelCallback extends ApiCallback<PostAnswerResponse> {

    private final PostDetailActivity activity;

    public PostAnswerModelCallback(PostDetailActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<PostAnswerResponse> call, PostAnswerResponse response) {
        // Unlike most post callbacks, success here calls neither hideLoading nor the refresh
        // spinner.
        PostDetailActivity.addNewReply(activity, response.reply);
    }

    @Override
    public void onError(Call<PostAnswerResponse> call, int code, PostAnswerResponse response) {
        PostAnswerCallback.showError(activity, response);
    }
}
