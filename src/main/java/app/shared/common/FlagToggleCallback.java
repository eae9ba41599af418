/*
 * Saves the Enter-to-send switch. SettingToggleCallback does the saving and redrawing once the
 * server accepts; this class only names the user field that takes the value.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Setting;
import com.quabeto.talklife.model.Users;

/** Enter To Send, saved: the Enter key sends a chat message. */
public class FlagToggleCallback extends SettingToggleCallback {

    public FlagToggleCallback(SettingActivity activity, Context context, boolean showProgress, boolean selected, Setting setting) {
        super(activity, context, showProgress, selected, setting);
    }

    @Override
    public void apply(Users user, boolean selected) {
        // The value lands on the user extension, not on the user itself.
        user.getUserExtension().setEnabledEnterToSendMode(selected);
    }
}
