/*
 * Acts as the launch screen. It drops a repeated launcher start, touches the ChatManager and
 * ApiClient singletons, fetches the remote app config in the background with Retrofit and records
 * the status bar height from window insets. launchApp forwards any deep-link hash to the server,
 * then opens login or the main feed depending on whether a config and a current user exist, and
 * closes the splash after a delay. The static continueLaunch and continueIfConfigured let code
 * outside the activity resume that flow when given the instance.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.common.core.SplashConfigCallback;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import app.shared.core.manager.ChatManager;
import app.shared.core.manager.AppConfigProvider;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        final Trace splashTrace = FirebasePerformance.startTrace("SplashActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v150_activity_splash_screen);
        // When the app's task already exists and the launcher starts it again with MAIN, this
        // extra instance finishes at once instead of restarting the flow. The trace is stopped
        // before returning so it is not left open.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            splashTrace.stop();
            return;
        }

        // These getInstance calls are made only for their side effects; their return values are
        // not used.
        ChatManager.getInstance(this);
        ChatManager.getInstance(this);

        ApiClient.getInstance(this);
        SplashConfigCallback configCallback = new SplashConfigCallback(this);

        // The config location comes from saved settings, with a built-in default as fallback.
        String configUrl = AppConfigProvider.getInstance(this).getString("CONFIG_URL", "https://config-storage.example/staging/AppConfig/production-config.json", AppConfigProvider.DEFAULT_SETTINGS);
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(GsonConverterFactory.create());
        // Retrofit requires a base URL ending in a slash. fetchConfig is then given the full URL,
        // so the base only has to be valid.
        builder.baseUrl(configUrl + "/");
        // The request runs in the background, and SplashConfigCallback receives the response after
        // onCreate has returned.
        builder.build().create(ApiService.class).fetchConfig(configUrl).enqueue(configCallback);

        getWindow().getDecorView().setOnApplyWindowInsetsListener(statusBarInsetsListener);
        splashTrace.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with nothing inflated, so the options menu has no items.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void continueLaunch(SplashActivity activity) {
        activity.launchApp();
    }

    /**
     * Launches only when a config has been stored; otherwise the splash closes without opening any
     * screen.
     */
    public static void continueIfConfigured(SplashActivity activity) {
        if (AppConfigProvider.getInstance(activity).getAppConfig() != null) {
            ChatManager.getInstance(activity);
            activity.launchApp();
        } else {
            ChatManager.getInstance(activity);
            activity.finish();
        }
    }

    public final void launchApp() {

        Uri data = this.getIntent().getData();
        // A link that carries a non-empty hash query parameter is posted as {"Hash": value} before
        // navigation. The callback ignores both outcomes, so navigation never waits for it.
        if (data != null) {
            String hashValue = data.getQueryParameter("hash");
            if (!TextUtils.isEmpty(hashValue)) {
                ApiClient apiClient = ApiClient.getInstance(this);
                ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(this, false) {
                    @Override
                    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {

                    }

                    @Override
                    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {

                    }
                };
                JSONObject object = new JSONObject();
                try {
                    object.put("Hash", hashValue);
                    RequestBody body = RequestBody.create(object.toString(),
                            MediaType.parse("application/json; charset=utf-8"));
                    ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
                    if (body != null) {
                        Call<ApiResponse> call = service.sendHash(body);
                        apiClient.registerCall(callback, call);
                        call.enqueue(callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Without a stored config no screen is started, yet the delayed finish below still runs.
        if (AppConfigProvider.getInstance(this).getAppConfig() != null) {
            if (AppConfigProvider.getInstance(this).getCurrentUser() == null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, MainFeedActivity.class));
            }
        }
        // finish is posted 2000 ms later in every case, whether or not a screen was started.
        new Handler().postDelayed(this::finish, 2000);
    }

    /**
     * Initialised as a field, so it already exists when onCreate installs it. The top inset is
     * stored both in memory and in the saved settings, and the insets are returned marked as
     * consumed.
     */
    public View.OnApplyWindowInsetsListener statusBarInsetsListener = (view, insets) -> {
        int statusHeight = insets.getSystemWindowInsetTop();
        AppConfigProvider settings = AppConfigProvider.getInstance(this);
        settings.statusBarHeight = statusHeight;
        settings.saveSetting("STATUSBAR_HEIGHT", statusHeight, "TALKLIFE_DEFAULT_SETTING");
        return insets.consumeSystemWindowInsets();
    };

    @Override
    public void onResume() {
        super.onResume();
    }
}
