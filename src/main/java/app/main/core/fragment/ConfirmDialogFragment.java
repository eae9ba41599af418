/*
 * Asks a yes/no question with four caller-given texts kept in the fragment's arguments, so a
 * dialog re-created by the system keeps them. The listener is a plain field and is lost on such
 * re-creation until it is set again.
 */
package app.main.core.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A yes/no question; the positive answer goes to the listener.
 */
public class ConfirmDialogFragment extends DialogFragment {

    /** Hears the positive answer. */
    public interface Listener {
        void onConfirm();
    }

    public Listener listener;

    public static ConfirmDialogFragment newInstance(String title, String message, String negative, String positive) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("negative", negative);
        args.putString("positive", positive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must come from newInstance, because the arguments are read here without a
        // null check.
        Bundle args = getArguments();
        // The negative button has no handler and only closes the dialog; the positive one also
        // calls the listener when one is set.
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setNegativeButton(args.getString("negative"), null)
                .setPositiveButton(args.getString("positive"), (dialog, which) -> {
                    if (listener != null) listener.onConfirm();
                })
                .create();
    }
}
