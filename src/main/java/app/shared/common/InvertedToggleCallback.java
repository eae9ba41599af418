/*
 * Saves the new-conversations switch, whose meaning is the reverse of the stored flag. The row
 * shows selected while the user extension stores the negation.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Setting;
import com.quabeto.talklife.model.Users;

/** New Conversations, saved: the switch is on while new conversations are not disabled. */
public class InvertedToggleCallback extends SettingToggleCallback {

    public InvertedToggleCallback(SettingActivity activity, Context context, boolean showProgress, boolean selected, Setting setting) {
        super(activity, context, showProgress, selected, setting);
    }

    @Override
    public void apply(Users user, boolean selected) {
        // Negated: switch on (true) stores disabled = false.
        user.getUserExtension().setDisabledNewConversationMode(!selected);
    }
}
