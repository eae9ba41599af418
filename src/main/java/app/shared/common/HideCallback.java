/*
 * Saves the trigger-filter switch. Once the server accepts, the inherited save flow calls apply,
 * which copies the value straight into the user's hide-trigger flag.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Setting;
import com.quabeto.talklife.model.Users;

/** Disable Trigger Filters, saved: the user's trigger filters are off. */
public class HideCallback extends SettingToggleCallback {

    public HideCallback(SettingActivity activity, Context context, boolean showProgress, boolean selected, Setting setting) {
        super(activity, context, showProgress, selected, setting);
    }

    @Override
    public void apply(Users user, boolean selected) {
        user.setHideTrigger(selected);
    }
}
