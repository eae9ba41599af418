/*
 * Calls setupToolbar from onPostCreate, which runs after onCreate has set the content view, so the
 * layout's toolbar exists by then.
 */
package app.shared.core.base;

import android.os.Bundle;

/**
 * A screen with a toolbar: once its content is set, the layout's toolbar becomes the action bar.
 */
public abstract class BaseToolbarActivity extends BaseActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupToolbar();
    }
}
