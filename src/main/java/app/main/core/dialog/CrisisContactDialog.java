/*
 * A plain dialog built from one layout. onCreate drops the title bar before setting the content,
 * because window features must be requested before the content view is added.
 */
package app.main.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.quabeto.talklife.R;

/**
 * Tells who answers the crisis text line and how the conversation is handled; Close dismisses it.
 */
public class CrisisContactDialog extends Dialog {

    public CrisisContactDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_crisis_contact);
        findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
    }
}
