/*
 * Walks the app's screens from launch, one activity at a time. Each activity is set up, recorded,
 * then polled for the intent it starts, and that intent builds the next activity. The walk ends
 * after ten screens, or when a screen starts nothing within about ten seconds of real time.
 */
package com.quabeto.talklife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

import stubs.StubBackend;

/**
 * The host's part in starting the app: starts the stub backend on loopback, points the app's config
 * setting at it, launches SplashActivity as the launcher does and follows the activities that
 * start, printing each one's name and writing a PNG of it under target/screens/.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TLApplication app = ApplicationProvider.getApplicationContext();
        StubBackend backend = TestSupport.backend(app);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        // setup drives the activity through create, start and resume, as a launch would.
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // activity becomes null when a screen started nothing, which ends the walk early.
        for (int screen = 0; activity != null && screen < 10; screen++) {
            System.out.println(activity.getClass().getSimpleName());
            TestSupport.screenshot(activity);
            Intent next = null;
            // Each round idles the main looper by 100 ms of virtual time, so delayed posts can
            // run, while the 20 ms real sleep gives background threads and the stub server time to
            // answer.
            for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(20);
            }
            // The next activity's class comes from the started intent's component, and it is built
            // with that intent, so it gets the same extras.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Stops the stub server once the walk ends.
        backend.stop();
    }
}
