/*
 * A plain Retrofit callback on the splash's config request, not an ApiCallback. Only a successful
 * response whose body holds an appConfig counts: that config is stored in AppConfigProvider and
 * the launch continues. An unsuccessful response, an empty body, a missing appConfig and a network
 * failure all go to continueIfConfigured.
 */
package app.common.core;

import com.quabeto.talklife.SplashActivity;

import app.shared.core.api.ConfigResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The splash's config request: a fetched config is kept for this run and the launch goes on; without
 * one the splash goes on only if a config was already loaded, else it finishes.
 */
public class SplashConfigCallback implements Callback<ConfigResponse> {

    public final SplashActivity activity;

    public SplashConfigCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
        ConfigResponse body = response.body();
        // body is checked before appConfig, so an empty body cannot throw here.
        if (response.isSuccessful() && body != null && body.appConfig != null) {
            AppConfigProvider.getInstance(activity).setAppConfig(body.appConfig);
            SplashActivity.continueLaunch(activity);
        } else {
            SplashActivity.continueIfConfigured(activity);
        }
    }

    @Override
    public void onFailure(Call<ConfigResponse> call, Throwable t) {
        SplashActivity.continueIfConfigured(activity);
    }
}
