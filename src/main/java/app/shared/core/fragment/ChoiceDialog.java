/*
 * Shows a dialog of items from an array resource, either as a plain list or with one item marked
 * as checked, and reports the tapped index to a listener before closing itself. newInstance stores
 * the title, array and checked index in the arguments, and onCreateDialog reads them back to
 * choose the list style. onDismiss tells the listener whenever the dialog closes, whether after a
 * choice or not.
 */
package app.shared.core.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A titled list of choices from an array resource; the listener gets the one tapped.
 */
public class ChoiceDialog extends DialogFragment {

    public interface Listener {
        void onChoice(int which);

        void onDismiss();
    }

    /**
     * Set by the caller after newInstance and not kept in the arguments, so a dialog the system
     * recreates starts with it null, and both callbacks then do nothing.
     */
    public Listener listener;

    /** checked is the choice shown as selected, or -1 for a plain list. */
    public static ChoiceDialog newInstance(String title, int arrayRes, int checked) {
        ChoiceDialog dialog = new ChoiceDialog();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putInt("ARRAY", arrayRes);
        args.putInt("CHECKED", checked);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both list styles share this handler: the index is reported first, then dismiss() closes
        // the dialog, which leads on to onDismiss, so the listener sees onChoice before onDismiss.
        DialogInterface.OnClickListener choose = (d, which) -> {
            if (listener != null) {
                listener.onChoice(which);
            }
            dismiss();
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(getArguments().getString("TITLE"));
        int checked = getArguments().getInt("CHECKED");
        // Any negative value gives the plain list, not just -1; 0 or more marks that index, e.g. 2
        // checks the third item.
        if (checked >= 0) {
            builder.setSingleChoiceItems(getArguments().getInt("ARRAY"), checked, choose);
        } else {
            builder.setItems(getArguments().getInt("ARRAY"), choose);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
