/*
 * Builds a two-button AlertDialog whose four texts come from a table row picked by the popup's
 * type, and forwards the button pressed to a listener set by the caller.
 */
package app.shared.core.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quabeto.talklife.R;

/**
 * A yes/no popup: the main screen's warning to a user who has not posted and its rating prompt,
 * and the well-being experts' notice (shown when no type is given). The listener gets the answer.
 */
public class PopupDialogFragment extends DialogFragment {

    public enum Type {
        WARNING_NO_POST, RATING, EXPERTS
    }

    /**
     * One row per Type, in the enum's order, since rows are picked by ordinal; the columns are
     * title, message, positive button and negative button.
     */
    private static final int[][] TEXTS = {
            {R.string.popup_no_post_title, R.string.popup_no_post_message, R.string.popup_write_post, R.string.popup_not_now},
            {R.string.popup_rating_title, R.string.popup_rating_message, R.string.popup_rate_now, R.string.popup_not_now},
            {R.string.popup_experts_title, R.string.popup_experts_message, R.string.popup_experts_continue, R.string.popup_experts_close}};

    /** Gets the user's answer. */
    public interface Listener {
        void onAnswer(boolean positive);
    }

    public Listener listener;

    public static PopupDialogFragment newInstance(Type type) {
        PopupDialogFragment fragment = new PopupDialogFragment();
        Bundle args = new Bundle();
        // The type is stored as its ordinal in the arguments, so it survives the fragment being
        // recreated.
        args.putInt("type", type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments without a type fall back to the EXPERTS row; a fragment with no arguments at
        // all makes requireArguments throw.
        int[] texts = TEXTS[requireArguments().getInt("type", Type.EXPERTS.ordinal())];
        return new AlertDialog.Builder(requireContext())
                .setTitle(texts[0])
                .setMessage(texts[1])
                .setPositiveButton(texts[2], (d, w) -> answer(true))
                .setNegativeButton(texts[3], (d, w) -> answer(false))
                .create();
    }

    private void answer(boolean positive) {
        // A popup restored after a configuration change has no listener.
        if (listener != null) {
            listener.onAnswer(positive);
        }
    }
}
