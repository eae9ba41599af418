/*
 * Keeps its title and options in the fragment arguments, either as a string array or as a
 * string-array resource id, and builds an AlertDialog list from them. A tap passes the position
 * and the option text to the listener field.
 */
package app.shared.core.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A titled list of options; the picked one goes to the listener with its position.
 */
public class OptionListDialog extends DialogFragment {

    public interface Listener {
        void onOptionSelected(int index, String option);
    }

    public Listener listener;

    /**
     * Stores only the resource id; the strings are read when the dialog is built.
     */
    public static OptionListDialog newInstance(String title, int optionsRes) {
        OptionListDialog dialog = new OptionListDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("optionsRes", optionsRes);
        dialog.setArguments(args);
        return dialog;
    }

    public static OptionListDialog newInstance(String title, String[] options) {
        OptionListDialog dialog = new OptionListDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("options", options);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // An options array wins if both keys exist; otherwise optionsRes must name a string-array
        // resource.
        String[] options = args.containsKey("options") ? args.getStringArray("options")
                : getResources().getStringArray(args.getInt("optionsRes"));
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setItems(options, (d, which) -> {
                    // With no listener set, a tap only closes the list.
                    if (listener != null) {
                        listener.onOptionSelected(which, options[which]);
                    }
                })
                .create();
    }
}
