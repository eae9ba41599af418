/*
 * Makes the page's view visible on resume and invisible on pause, and on pause runs pendingAction
 * once. The field is cleared before the action runs, so the action never runs twice and may queue
 * a new one.
 */
package app.shared.core.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import app.shared.core.fragments.PostFragment;

/**
 * A chat page of the main screen. Its view shows only while it is the page in view, so isVisible()
 * tells whether the user is on it; work put off while the user chats waits in pendingAction and
 * runs when the user leaves the page.
 */
public class ChatFragment extends PostFragment {

    public Runnable pendingAction;
    public Activity hostActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // requireView needs the view to exist, which holds between onCreateView and onDestroyView.
        requireView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        requireView().setVisibility(View.INVISIBLE);
        Runnable action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.run();
        }
    }
}
