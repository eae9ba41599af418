/*
 * Stores or clears a per-user passcode through AppConfigProvider, keyed by the current user id. In
 * CREATE mode the Done button runs a two-step state machine held in firstEntry: the first
 * 4-character code is remembered, the second must match it, and a mismatch starts over. In REMOVE
 * mode one matching entry clears the stored code. The field is emptied after every press.
 */
package app.shared.common.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quabeto.talklife.R;

import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AppConfigProvider;

/**
 * Creates the user's 4-digit passcode on this device (typed twice), or removes it once the current
 * one is typed. The listener hears when the dialog closes, so the screen can show what is stored.
 */
public class PasscodeDialog extends BottomSheetDialogFragment {

    public Runnable passcodeUpdatedListener;
    private final BaseActivity.PasscodeMode mode;
    /**
     * Null until the first acceptable code is entered in CREATE mode; it then holds that code
     * while the confirmation is typed.
     */
    private String firstEntry;

    public PasscodeDialog(BaseActivity.PasscodeMode mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_passcode, container, false);
        TextView title = view.findViewById(R.id.tv_passcode_title);
        EditText input = view.findViewById(R.id.et_passcode);
        Button done = view.findViewById(R.id.btn_passcode);
        title.setText(mode == BaseActivity.PasscodeMode.CREATE ? R.string.passcode_create : R.string.passcode_remove);
        done.setOnClickListener(v -> {
            String code = input.getText().toString();
            // Cleared at once, so each press starts from an empty field whether the entry passed
            // or not.
            input.setText("");
            // Only the length is checked here. For example, 1234 passes, while 123 or 12345 is
            // rejected with a hint and changes no state.
            if (code.length() != 4) {
                toast(R.string.passcode_four_digits);
                return;
            }
            AppConfigProvider provider = AppConfigProvider.getInstance(requireContext());
            String userId = provider.getUserId();
            if (mode == BaseActivity.PasscodeMode.REMOVE) {
                if (!code.equals(provider.getPasscode(userId))) {
                    toast(R.string.passcode_wrong);
                    return;
                }
                // Saving null clears the passcode for this user.
                provider.savePasscode(userId, null);
                dismiss();
            } else if (firstEntry == null) {
                firstEntry = code;
                title.setText(R.string.passcode_confirm);
            } else if (!firstEntry.equals(code)) {
                // A mismatch, such as 1234 then 4321, drops the first entry, so the next press is
                // treated as a fresh first code.
                firstEntry = null;
                title.setText(R.string.passcode_create);
                toast(R.string.passcode_not_match);
            } else {
                provider.savePasscode(userId, code);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs however the sheet closed, including a swipe away with nothing saved, so the screen
        // re-reads the stored state rather than assuming a change.
        if (passcodeUpdatedListener != null) {
            passcodeUpdatedListener.run();
        }
    }

    private void toast(int message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }
}
