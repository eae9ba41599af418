/*
 * Hands a successful notification-settings response to the static
 * NotificationSettingActivity.applySettings, along with the activity to fill. A failed load leaves
 * the screen as it was.
 */
package app.client.core;

import android.content.Context;

import com.quabeto.talklife.NotificationSettingActivity;

import app.client.core.api.NotificationSettingsResponse;
import app.shared.core.api.ApiCallback;
import retrofit2.Call;

/** Shows the notification settings the server sent. */
public class NotificationSettingsCallback extends ApiCallback<NotificationSettingsResponse> {

    private final NotificationSettingActivity activity;

    public NotificationSettingsCallback(NotificationSettingActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<NotificationSettingsResponse> call, NotificationSettingsResponse response) {
        // The static helper is given the activity explicitly, since this callback only holds a
        // reference to it.
        NotificationSettingActivity.applySettings(activity, response);
    }

    @Override
    public void onError(Call<NotificationSettingsResponse> call, int code, NotificationSettingsResponse response) {
    }
}
