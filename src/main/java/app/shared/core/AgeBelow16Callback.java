/*
 * Only a constructor forwarding to AgeOver16Callback, so success saves the returned user and
 * finishes the given activity, and an error shows the server message or the fallback text.
 */
package app.shared.core;

import android.content.Context;

import app.shared.core.base.BaseActivity;

/**
 * The answer to the under-16 notice, handled as the over-16 one: the user as the server now has it
 * (not allowed to use the app's features) is kept and the notice closes; a failure is shown.
 */
public class AgeBelow16Callback extends AgeOver16Callback {

    public AgeBelow16Callback(BaseActivity activity, Context context, boolean showProgress) {
        super(activity, context, showProgress);
    }
}
