/*
 * A click listener bound to NotificationSettingActivity whose only action is to finish that
 * activity.
 */
package app.client.core;

import android.view.View;

import com.quabeto.talklife.NotificationSettingActivity;

/** The notification settings' back button: closes the screen. */
public class NotificationBackClickListener implements View.OnClickListener {

    private final NotificationSettingActivity activity;

    public NotificationBackClickListener(NotificationSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
