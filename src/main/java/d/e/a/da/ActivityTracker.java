/*
 * Tracks the activity now in front through Application lifecycle callbacks, for code that needs it
 * without holding a reference of its own. It works only after it is registered with the
 * Application.
 */
package d.e.a.da;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the activity that is in front, registered once by TLApplication.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * A static slot for the tracker. It is null until someone assigns it.
     */
    public static ActivityTracker instance;

    /**
     * The last resumed activity. It stays set while that activity is paused or stopped, and is
     * cleared only when it is destroyed. It can be null before the first resume and after that
     * activity ends.
     */
    public Activity currentActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set on resume rather than on create, so it holds the activity the user actually sees.
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only if the destroyed activity is still the one held. A new activity that
        // resumed first stays in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
