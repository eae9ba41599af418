/*
 * Gson model read by NotificationSettingsCallback and passed whole to
 * NotificationSettingActivity.applySettings. Its JSON keys Paused and Settings map onto paused and
 * settings.
 */
package app.client.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.NotificationSetting;

import java.util.List;

import app.shared.core.api.ApiResponse;

/** The user's notification settings and whether all notifications are paused. */
public class NotificationSettingsResponse extends ApiResponse {

    @SerializedName("Paused")
    public boolean paused;

    @SerializedName("Settings")
    public List<NotificationSetting> settings;
}
