/*
 * Routes settings-row events from the adapter to static SettingActivity handlers by matching the
 * row's string id. onClick serves tappable text rows, whose ids start with ct_, and onToggle
 * serves switch rows, whose ids start with tt_. An unknown id in either method does nothing. Every
 * handler gets the activity, and those that change a row in place also get its Setting.
 */
package app.shared.common;

import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Setting;

/** Sends each settings row, by its id, to the SettingActivity handler that does its job. */
public class SettingClickListener {

    private final SettingActivity activity;

    public SettingClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Only for text rows: the adapter turns a tap on a switch row into a switch click, so a switch
     * row never reaches this method.
     */
    public void onClick(Setting setting) {
        switch (setting.getId()) {
            case "ct_name":
                SettingActivity.showEditNameDialog(activity, setting);
                break;
            // This and most of the following handlers take only the activity, not the row.
            case "ct_pass":
                SettingActivity.showChangePasswordDialog(activity);
                break;
            case "ct_birthday":
                SettingActivity.showBirthdayPicker(activity, setting);
                break;
            case "ct_gender":
                SettingActivity.showGenderDialog(activity, setting);
                break;
            case "ct_notification_setting":
                SettingActivity.openNotificationSettings(activity);
                break;
            case "ct_muted_keywords":
                SettingActivity.openMutedKeywords(activity);
                break;
            case "ct_hidden":
                SettingActivity.openHiddenUsers(activity);
                break;
            case "ct_block":
                SettingActivity.openBlockedUsers(activity);
                break;
            case "ct_restore_purchase":
                SettingActivity.restoreAllPurchases(activity);
                break;
            case "ct_force_break":
                SettingActivity.showForceBreakDialog(activity);
                break;
            case "ct_delete_post":
                SettingActivity.deleteAllPost(activity);
                break;
            case "ct_delete_account":
                SettingActivity.showDeleteAccountDialog(activity);
                break;
            case "ct_log_out":
                SettingActivity.showSignOutDialog(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Called with the switch state after the flip, so selected is the value the user wants saved.
     * The save callbacks then either set the row or redraw it back on failure.
     */
    public void onToggle(Setting setting, boolean selected) {
        switch (setting.getId()) {
            case "tt_birthday":
                SettingActivity.updateHiddenBirthday(activity, selected, setting);
                break;
            // The passcode row ignores selected and opens a dialog instead of saving a value
            // directly.
            case "tt_passcode":
                SettingActivity.showPasscodeDialog(activity, setting);
                break;
            case "tt_gradient":
                SettingActivity.toggleGradient(activity, selected, setting);
                break;
            case "tt_turn_off_trigger":
                SettingActivity.onUpdateRemoveTriggeringPosts(activity, selected, setting);
                break;
            case "tt_disable_trigger":
                SettingActivity.onUpdateHideTriggering(activity, selected, setting);
                break;
            case "tt_hide_boosted_post":
                SettingActivity.updateHiddenMode(activity, selected, setting);
                break;
            case "tt_off_achievement":
                SettingActivity.updateAchievementsDisabled(activity, selected, setting);
                break;
            case "tt_off_message":
                SettingActivity.updateChatEnabled(activity, selected, setting);
                break;
            case "tt_follow_mode":
                SettingActivity.updateEnabled(activity, selected, setting);
                break;
            case "tt_new_conversation":
                SettingActivity.updateNewConversationMode(activity, selected, setting);
                break;
            case "tt_enter_to_send":
                SettingActivity.updateEnterToSend(activity, selected, setting);
                break;
            default:
                break;
        }
    }
}
