package app.shared.core.manager;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.quabeto.talklife.R;

/**
 * Dialogs that several screens show.
 */
public class DialogManager {

    public interface ConfirmListener {
        void onConfirm(DialogInterface dialog);
    }

    private static final DialogManager instance = new DialogManager();

    public static DialogManager getInstance() {
        return instance;
    }

    /** Tells the user the item is no longer available; confirming hands the dialog to the listener. */
    public void showConfirm(Activity activity, ConfirmListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_item_unavailable)
                .setPositiveButton(R.string.str_ok, (dialog, which) -> listener.onConfirm(dialog))
                .show();
    }
}
