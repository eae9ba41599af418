/*
 * Gives SettingToggleCallback the one field it changes: apply stores the inverse of the switch, so
 * on writes disabledAchievement false and off writes true.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Setting;
import com.quabeto.talklife.model.Users;

/** Achievements, saved: the switch is on while achievements are not disabled. */
public class DisabledCallback extends SettingToggleCallback {

    public DisabledCallback(SettingActivity activity, Context context, boolean showProgress, boolean selected, Setting setting) {
        super(activity, context, showProgress, selected, setting);
    }

    @Override
    public void apply(Users user, boolean selected) {
        user.getUserExtension().setDisabledAchievement(!selected);
    }
}
