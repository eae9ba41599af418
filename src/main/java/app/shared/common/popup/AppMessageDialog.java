/*
 * Builds a two-button alert from four strings kept in the fragment's arguments, so the texts
 * survive a recreation of the fragment. A tap on either button is forwarded to the public listener
 * field, which the caller sets after newInstance.
 */
package app.shared.common.popup;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.shared.common.AppMessageListener;

/** A message with a negative and a positive answer; the listener hears which one was tapped. */
public class AppMessageDialog extends DialogFragment {

    /**
     * Not kept in the arguments, so after the fragment is recreated this field is null until set
     * again, and taps are then ignored.
     */
    public AppMessageListener listener;

    public static AppMessageDialog newInstance(String title, String message, String negative, String positive) {
        AppMessageDialog dialog = new AppMessageDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("negative", negative);
        args.putString("positive", positive);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setNegativeButton(args.getString("negative"), (dialog, which) -> {
                    // With no listener, the button only closes the dialog.
                    if (listener != null) {
                        listener.onNegative();
                    }
                })
                .setPositiveButton(args.getString("positive"), (dialog, which) -> {
                    if (listener != null) {
                        listener.onPositive();
                    }
                })
                .create();
    }
}
