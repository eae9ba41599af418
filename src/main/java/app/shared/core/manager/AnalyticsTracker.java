/*
 * A process-wide singleton: getInstance makes it once, and each logEvent writes the event name to
 * logcat before handing it, with or without parameters, to FirebaseAnalytics.
 */
package app.shared.core.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's analytics events to Firebase Analytics and logs each one.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;
    public final Context context;

    private AnalyticsTracker(Context context) {
        // Only the application context is held, so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public void logEvent(String event) {
        Log.d("AnalyticsTracker", event);
        FirebaseAnalytics.getInstance(context).logEvent(event, null);
    }

    public void logEvent(String event, Bundle params) {
        Log.d("AnalyticsTracker", event);
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }
}
