/*
 * Stores the app config returned by the server in the shared AppConfigProvider for the main
 * screen. A response without appConfig leaves the stored config unchanged.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.MainFeedActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ConfigResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/**
 * Keeps the app config the server sends to the main screen.
 */
public class GuestConfigCallback extends ApiCallback<ConfigResponse> {

    public final MainFeedActivity activity;

    public GuestConfigCallback(MainFeedActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<ConfigResponse> call, ConfigResponse response) {
        if (response.appConfig != null) {
            AppConfigProvider.getInstance(activity).setAppConfig(response.appConfig);
        }
    }

    /**
     * Failures are ignored: nothing is shown or retried, and the config already stored stays in
     * place.
     */
    @Override
    public void onError(Call<ConfigResponse> call, int code, ConfigResponse response) {
    }
}
