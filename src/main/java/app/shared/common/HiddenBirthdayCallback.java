/*
 * Saves the hide-birthday switch. SettingToggleCallback handles the server answer, and this class
 * only writes the accepted value into the hidden-birthday flag, which sits on the user itself
 * rather than on its extension.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Setting;
import com.quabeto.talklife.model.Users;

/** Hide your birthday, saved: the user's birthday is hidden or shown. */
public class HiddenBirthdayCallback extends SettingToggleCallback {

    public HiddenBirthdayCallback(SettingActivity activity, Context context, boolean showProgress, boolean selected, Setting setting) {
        super(activity, context, showProgress, selected, setting);
    }

    @Override
    public void apply(Users user, boolean selected) {
        user.setHiddenBirthday(selected);
    }
}
