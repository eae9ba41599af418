/*
 * Moves Delete All Posts from its explanatory popup to the final confirmation.
 */
package app.shared.common;

import com.quabeto.talklife.SettingActivity;

import app.shared.common.dialog.PopupDialog;

/** Delete All Posts, first step confirmed: the popup closes and the final "Are you sure?" shows. */
public class PopupListener {

    private final SettingActivity activity;
    private final PopupDialog popupDialog;

    public PopupListener(SettingActivity activity, PopupDialog popupDialog) {
        this.activity = activity;
        this.popupDialog = popupDialog;
    }

    public void onConfirm() {
        // The popup is closed first, so it is gone before the confirmation dialog opens.
        popupDialog.dismiss();
        SettingActivity.showConfirmDialog(activity);
    }
}
