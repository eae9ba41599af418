/*
 * Bottom sheet for choosing how long a break lasts. Three buttons carry the fixed day counts 1, 3
 * and 7, and Cancel only closes the sheet.
 */
package app.shared.common.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quabeto.talklife.R;

import app.shared.common.ForceBreakCallback;

/** Take A Break: offers a break of one day, three days or a week; the listener hears the choice. */
public class ForceBreakDialog extends BottomSheetDialogFragment {

    /**
     * Set before the sheet is shown. While it is null, a choice closes the sheet without starting
     * a break.
     */
    public ForceBreakCallback listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_force_break, container, false);
        choice(view, R.id.btn_break_day, 1);
        choice(view, R.id.btn_break_three_days, 3);
        choice(view, R.id.btn_break_week, 7);
        view.findViewById(R.id.btn_break_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    private void choice(View view, int buttonId, int days) {
        view.findViewById(buttonId).setOnClickListener(v -> {
            // The sheet is dismissed first in every case, so a choice closes it even when no
            // listener is set.
            dismiss();
            if (listener != null) {
                listener.onBreakSelected(days);
            }
        });
    }
}
