/*
 * Handles a flipped switch from the settings adapter by first writing the new state into the
 * NotificationSetting and then saving it. The row with id -1 is the pause-all row: it also updates
 * the adapter's pauseAllEnabled flag and redraws every row. It then delegates to
 * NotificationSettingActivity.updateNotificationSetting, passing the previous enabled flag and
 * type. Other rows are saved as an Id/Enabled JSON body through ApiClient, and a failure rolls the
 * switch back.
 */
package app.client.core;

import com.quabeto.talklife.NotificationSettingActivity;
import com.quabeto.talklife.model.NotificationSetting;

import org.json.JSONException;
import org.json.JSONObject;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * A notification switch was flipped: the pause-all row pauses every notification for a day (or
 * resumes them); any other row saves its own on/off. A failed save puts the switch back.
 */
public class NotificationSwitchListener {

    /**
     * One day in seconds, 24 × 60 × 60 = 86400, sent when pausing; 0 is sent when resuming.
     */
    public static final long PAUSE_SECONDS = 24 * 60 * 60;

    private final NotificationSettingActivity activity;

    public NotificationSwitchListener(NotificationSettingActivity activity) {
        this.activity = activity;
    }

    public void onSwitch(NotificationSetting setting, boolean checked) {
        // The old values are captured before the setting is changed, so a failed save can restore
        // them.
        boolean enabled = setting.isEnabled();
        int type = setting.getType();
        setting.setEnabled(checked);
        if (setting.getId() == -1) {
            // For the pause-all row the type follows the switch: 1 while paused, 0 when resumed.
            setting.setType(checked ? 1 : 0);
            activity.settingsAdapter.pauseAllEnabled = checked;
            // Every row must be redrawn because pausing dims and locks all the other rows.
            activity.settingsAdapter.notifyDataSetChanged();
            NotificationSettingActivity.updateNotificationSetting(activity, checked ? PAUSE_SECONDS : 0, setting, enabled, type);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("Id", setting.getId());
            body.put("Enabled", checked);
        } catch (JSONException e) {
            return;
        }
        ApiClient apiClient = ApiClient.getInstance(activity);
        ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(activity, true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
            }

            @Override
            public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
                // Rolls back the change made before the request; notifyDataSetChanged rebinds the
                // switch to the restored value.
                setting.setEnabled(enabled);
                activity.settingsAdapter.notifyDataSetChanged();
            }
        };
        Call<ApiResponse> call = apiClient.service().updateNotificationSetting(ApiClient.jsonBody(body.toString()));
        apiClient.registerCall(callback, call);
        call.enqueue(callback);
    }
}
