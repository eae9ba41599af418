/*
 * Callback for the main screen's push token registration. Both handlers are empty, so neither a
 * successful nor a failed registration changes anything on screen, and no retry happens here.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.MainFeedActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * The push token registration of the main screen; its answer needs nothing done.
 */
public class PushTokenCallback extends ApiCallback<ApiResponse> {

    public final MainFeedActivity activity;

    public PushTokenCallback(MainFeedActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
    }
}
