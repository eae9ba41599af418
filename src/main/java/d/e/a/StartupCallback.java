/*
 * Receives the SDK start notice and only logs it, naming this app's package.
 */
package d.e.a;

import android.content.Context;
import android.util.Log;

import d.a.a.b.m_2;

/**
 * Listens for the end of the SDK start that TLApplication runs on its own thread.
 */
public class StartupCallback implements m_2.Listener {

    private final Context context;

    public StartupCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onStarted(String apiKey, boolean testMode) {
        // Uses the context only for the package name in the log line. apiKey and testMode are not
        // read.
        Log.d("StartupCallback", "SDK started for " + context.getPackageName());
    }
}
