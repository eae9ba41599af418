/*
 * Hides the loading view in both outcomes. Success finishes the write screen with a true result.
 * An error keeps it open and shows the server's message, or msg_post_failed when the response or
 * its message is null.
 */
package app.main.core;

import android.content.Context;

import com.quabeto.talklife.R;
import com.quabeto.talklife.WritePostActivity;

import app.main.core.api.PostResponse;
import app.shared.core.api.ApiCallback;
import retrofit2.Call;

/**
 * Hears the edited post's answer and closes the write screen with the result.
 */
public class EditPostCallback extends ApiCallback<PostResponse> {

    private final WritePostActivity activity;

    public EditPostCallback(WritePostActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<PostResponse> call, PostResponse response) {
        activity.hideLoading();
        activity.finishWithResult(true);
    }

    @Override
    public void onError(Call<PostResponse> call, int code, PostResponse response) {
        activity.hideLoading();
        // The response may be null on error, so both it and its message are checked before use.
        activity.showMessage(response != null && response.message != null
                ? response.message : activity.getString(R.string.msg_post_failed));
    }
}
