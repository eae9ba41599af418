package d.a.a.b;

import android.content.Context;

/**
 * Stand-in for the keyed SDK that TLApplication starts on a background thread. The SDK can't be
 * identified from the code, so this only takes the start call and answers its listener.
 */
public final class m_2 {

    /** The SDK's entry point, as the app reaches it. */
    public static final m_2 e_3 = new m_2();

    /** What the SDK tells its caller when a start has been handled. */
    public interface Listener {
        void onStarted(String apiKey, boolean testMode);
    }

    public void a(Context context, String apiKey, boolean testMode, Listener listener) {
        listener.onStarted(apiKey, testMode);
    }
}
