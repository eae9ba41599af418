/*
 * A plain dialog with no title bar for the first Delete All Posts step. Delete hands off to the
 * PopupListener, which closes this dialog and opens the next confirmation, and Cancel only closes.
 */
package app.shared.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.quabeto.talklife.R;

import app.shared.common.PopupListener;

/** Explains Delete All Posts before asking: Delete goes on to the listener, Cancel closes. */
public class PopupDialog extends Dialog {

    public PopupListener listener;

    public PopupDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android accepts window features only before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_popup);
        findViewById(R.id.btn_popup_confirm).setOnClickListener(v -> {
            // Without a listener, Delete does nothing and the dialog stays open.
            if (listener != null) {
                listener.onConfirm();
            }
        });
        findViewById(R.id.btn_popup_cancel).setOnClickListener(v -> dismiss());
    }
}
