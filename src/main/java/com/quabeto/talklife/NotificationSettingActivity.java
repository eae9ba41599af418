/*
 * Shows notification settings from the server in a RecyclerView, topped by a locally built
 * pause-all row, and sends pause changes back. onCreate binds the adapter to the shared settings
 * list and enqueues the fetch. applySettings fills that list from a response and refreshes the
 * adapter. sendNotificationSetting posts a pause duration: success stores the user's notification
 * mode locally, while failure writes the passed enabled flag and type back into the setting and
 * redraws. Static wrappers take the activity explicitly.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.model.NotificationSetting;
import com.quabeto.talklife.model.Users;

import app.client.core.NotificationBackClickListener;
import app.client.core.NotificationSettingsCallback;
import app.client.core.NotificationSwitchListener;
import app.client.core.adapter.NotificationSettingAdapter;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import app.client.core.api.NotificationSettingsResponse;
import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AppConfigProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class NotificationSettingActivity extends BaseActivity {

    public ImageView backButton;
    public RecyclerView recyclerView;
    /**
     * Final and shared by reference with the adapter, so it is mutated in place and each change is
     * followed by notifyDataSetChanged.
     */
    public final List<NotificationSetting> settings = new ArrayList<>();
    public NotificationSettingAdapter settingsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_setting);

        backButton = findViewById(R.id.iv_back);

        recyclerView = findViewById(R.id.rv_data);

        // The adapter is bound before the fetch is enqueued, so the list is already attached when
        // results arrive.
        settingsAdapter = new NotificationSettingAdapter(this, settings);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(settingsAdapter);

        showLoading();
        ApiClient apiClient = ApiClient.getInstance(this);
        NotificationSettingsCallback callback = new NotificationSettingsCallback(this, this, true);
        Call<NotificationSettingsResponse> call = ApiClientProvider.getInstance(apiClient.context).getService().getNotificationSettings();
        apiClient.registerCall(callback, call);
        call.enqueue(callback);

        settingsAdapter.switchListener = new NotificationSwitchListener(this);

        backButton.setOnClickListener(new NotificationBackClickListener(this));
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public String getScreenName() {
        return null;
    }

    /**
     * Forwards to sendNotificationSetting on the given activity.
     */
    public static void updateNotificationSetting(NotificationSettingActivity activity, long seconds, NotificationSetting setting, boolean enabled, int type) {
        activity.sendNotificationSetting(seconds, setting, enabled, type);
    }

    /**
     * seconds is what is sent to the server; enabled and type are only applied to setting if the
     * request fails.
     */
    public final void sendNotificationSetting(long seconds, final NotificationSetting setting, final boolean enabled, final int type) {
        // The user is captured when the request is built; onSuccess updates and saves this same
        // object.
        final Users user = AppConfigProvider.getInstance(this).getCurrentUser();
        showLoading();
        ApiClient apiClient = ApiClient.getInstance(this);
        ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(this, true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                // Zero seconds sets notification mode to true and any other duration to false; the
                // user is then saved.
                user.setIsNotificationMode(seconds == 0);
                AppConfigProvider.getInstance(NotificationSettingActivity.this).saveUser(user);
                NotificationSettingActivity.this.hideLoading();

            }

            @Override
            public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
                setting.setEnabled(enabled);
                setting.setType(type);
                // The adapter's pause-all flag also takes enabled, and the whole list is redrawn.
                settingsAdapter.pauseAllEnabled = enabled;
                settingsAdapter.notifyDataSetChanged();
                NotificationSettingActivity.this.hideLoading();
            }
        };
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            JSONObject object = new JSONObject();
            RequestBody body;
            try {
                // The request body is a JSON object with the single key Seconds.
                object.put("Seconds", seconds);
                body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (body != null) {
                Call<ApiResponse> call = service.pauseNotifications(body);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }

    /**
     * Rows are appended to settings; nothing is cleared first.
     */
    public static void applySettings(NotificationSettingActivity activity, NotificationSettingsResponse response) {
        if (response != null) {
            // response.paused drives both the pause row's switch and the adapter's pause-all flag.
            boolean enabled = response.paused;
            NotificationSetting pauseNotificationSetting = new NotificationSetting();
            // Id -1 and type 0 mark the locally built pause row, apart from the ids the server
            // sends.
            pauseNotificationSetting.setId(-1);
            pauseNotificationSetting.setEnabled(enabled);
            pauseNotificationSetting.setName("Pause All Notifications");
            pauseNotificationSetting.setDescription("Notify me when my post has reactions, hearts or new gifts.");
            pauseNotificationSetting.setType(0);
            pauseNotificationSetting.setShowBottomLine(true);
            activity.settings.add(pauseNotificationSetting);

            for (NotificationSetting setting: response.settings) {
                // Server rows with ids 2, 6, 8 and 9 get a bottom line; other server rows keep
                // their own value.
                if (setting.getId() == 2 || setting.getId() == 6 || setting.getId() == 8 || setting.getId() == 9) {
                    setting.setShowBottomLine(true);
                }
                activity.settings.add(setting);
            }
            activity.settingsAdapter.pauseAllEnabled = enabled;
            activity.settingsAdapter.notifyDataSetChanged();
        }
    }
}
