/*
 * Shows the genders from its arguments as a tappable list and passes the picked string, not its
 * index, to the public listener field set by the caller.
 */
package app.shared.common.popup;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.shared.common.GenderSelectListener;

/** A titled list of genders to pick one from. */
public class GenderDialog extends DialogFragment {

    public GenderSelectListener genderSelectListener;

    public static GenderDialog newInstance(String title, String[] genders) {
        GenderDialog dialog = new GenderDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("genders", genders);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] genders = requireArguments().getStringArray("genders");
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setItems(genders, (dialog, which) -> {
                    if (genderSelectListener != null) {
                        // which indexes the same array the list was built from, so tapping the
                        // second row passes genders[1]. A list item tap also closes the dialog.
                        genderSelectListener.onGenderSelected(genders[which]);
                    }
                })
                .create();
    }
}
