/*
 * Saves the hide-boosted-posts switch. After the server accepts, SettingToggleCallback calls apply
 * with the new value, which lands in the user extension's hide-boosted-post mode.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Setting;
import com.quabeto.talklife.model.Users;

/** Hide Boosted Posts, saved: boosted posts are hidden from the user. */
public class HiddenModeCallback extends SettingToggleCallback {

    public HiddenModeCallback(SettingActivity activity, Context context, boolean showProgress, boolean selected, Setting setting) {
        super(activity, context, showProgress, selected, setting);
    }

    @Override
    public void apply(Users user, boolean selected) {
        user.getUserExtension().setHideBoostedPostMode(selected);
    }
}
