/*
 * Saves the following-only messaging switch. When the server accepts, the inherited
 * SettingToggleCallback flow calls apply, and the value goes unchanged into the user extension's
 * message-following mode.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Setting;
import com.quabeto.talklife.model.Users;

/** Following Only Mode, saved: only people the user follows may message them. */
public class MessageEnabledCallback extends SettingToggleCallback {

    public MessageEnabledCallback(SettingActivity activity, Context context, boolean showProgress, boolean selected, Setting setting) {
        super(activity, context, showProgress, selected, setting);
    }

    @Override
    public void apply(Users user, boolean selected) {
        user.getUserExtension().setEnabledMessageFollowingMode(selected);
    }
}
