package app.shared.core.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quabeto.talklife.R;

/**
 * A yes/no popup of the main screen: the warning to a user who has not posted, or the rating
 * prompt. The listener gets the answer.
 */
public class PopupDialogFragment extends DialogFragment {

    public enum Type {
        WARNING_NO_POST, RATING
    }

    /** Gets the user's answer. */
    public interface Listener {
        void onAnswer(boolean positive);
    }

    public Listener listener;

    public static PopupDialogFragment newInstance(Type type) {
        PopupDialogFragment fragment = new PopupDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean rating = Type.values()[requireArguments().getInt("type")] == Type.RATING;
        return new AlertDialog.Builder(requireContext())
                .setTitle(rating ? R.string.popup_rating_title : R.string.popup_no_post_title)
                .setMessage(rating ? R.string.popup_rating_message : R.string.popup_no_post_message)
                .setPositiveButton(rating ? R.string.popup_rate_now : R.string.popup_write_post, (d, w) -> answer(true))
                .setNegativeButton(R.string.popup_not_now, (d, w) -> answer(false))
                .create();
    }

    private void answer(boolean positive) {
        // A popup restored after a configuration change has no listener.
        if (listener != null) {
            listener.onAnswer(positive);
        }
    }
}
