/*
 * Handles a pick from the gender list by comparing the chosen label with the custom-gender string
 * and with the gender the user already has.
 */
package app.shared.common;

import com.quabeto.talklife.R;
import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Setting;

/** A choice in the gender list: the custom choice asks for free text, any other new gender is saved. */
public class GenderSelectListener {

    private final SettingActivity activity;
    private final Setting setting;
    private final String currentGender;

    public GenderSelectListener(SettingActivity activity, Setting setting, String currentGender) {
        this.activity = activity;
        this.setting = setting;
        this.currentGender = currentGender;
    }

    public void onGenderSelected(String gender) {
        // The custom label opens the free-text dialog instead of being saved as the gender itself.
        if (gender.equals(activity.getString(R.string.gender_custom))) {
            SettingActivity.showEditGenderDialog(activity, setting);
        } else if (!gender.equals(currentGender)) {
            SettingActivity.setGender(activity, gender, setting);
        }
    }
}
