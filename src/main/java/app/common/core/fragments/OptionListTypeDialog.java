/*
 * Builds a titled list dialog from values kept in its arguments bundle, so the title and array
 * resource survive the fragment being recreated. newInstance fills the bundle and onCreateDialog
 * reads it back. Each tap reports its zero-based position to listener when one is set.
 */
package app.common.core.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog listing the options of a string array; the listener hears the index tapped.
 */
public class OptionListTypeDialog extends DialogFragment {

    public interface Listener {
        void onOptionSelected(int index);
    }

    /**
     * Not kept in the arguments, so a recreated dialog starts with no listener and its taps do
     * nothing.
     */
    public Listener listener;

    public static OptionListTypeDialog newInstance(String title, int arrayRes) {
        OptionListTypeDialog dialog = new OptionListTypeDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("options", arrayRes);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setItems(requireArguments().getInt("options"), (dialog, which) -> {
                    if (listener != null) {
                        listener.onOptionSelected(which);
                    }
                })
                .create();
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
