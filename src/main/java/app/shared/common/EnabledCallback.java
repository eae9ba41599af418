/*
 * Follows the same toggle pattern as the achievements callback, but for chat: apply stores the
 * inverse of the switch, so selected true gives chatDisabled false.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Setting;
import com.quabeto.talklife.model.Users;

/** All Messaging, saved: the switch is on while chat is not disabled. */
public class EnabledCallback extends SettingToggleCallback {

    public EnabledCallback(SettingActivity activity, Context context, boolean showProgress, boolean selected, Setting setting) {
        super(activity, context, showProgress, selected, setting);
    }

    @Override
    public void apply(Users user, boolean selected) {
        user.setChatDisabled(!selected);
    }
}
