/*
 * Static helpers that join a test's application to the stub backend and undo the state the app
 * keeps in statics, which outlives each Robolectric application within one run. Tests call backend
 * in setUp, then stop the stub and call reset in tearDown. processLifecycle is needed only by
 * tests that depend on foreground and background events. await and the looper idles advance the
 * main looper's clock while the stub's threads answer, so asynchronous work completes within a
 * test.
 */
package com.quabeto.talklife;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.shared.core.manager.AppConfigProvider;
import stubs.StubBackend;

/**
 * Joins the app to the stub backend for a test, and waits for the app's asynchronous work.
 */
public final class TestSupport {

    /**
     * Only static helpers; never instantiated.
     */
    private TestSupport() {
    }

    /** Starts a stub backend and points the app's config and live-comment settings at it. */
    public static StubBackend backend(android.content.Context context) throws Exception {
        StubBackend backend = new StubBackend().start();
        AppConfigProvider settings = AppConfigProvider.getInstance(context);
        // Stored in the default settings, so the app fetches its config from the stub.
        settings.saveString("CONFIG_URL", backend.configUrl(), AppConfigProvider.DEFAULT_SETTINGS);
        settings.saveString("PUSHER_HOST", backend.posts.pusher.host(), AppConfigProvider.DEFAULT_SETTINGS);
        return backend;
    }

    /**
     * Does what the startup provider does when the host starts the process: attaches the process
     * lifecycle to this test's application. ProcessLifecycleOwner outlives an application in one
     * test run, so the observers that earlier tests' applications added are dropped first.
     */
    @SuppressWarnings("unchecked")
    public static void processLifecycle(android.app.Application app) throws Exception {
        // The process owner's lifecycle is a LifecycleRegistry, whose observers are held in a
        // private map.
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        Field map = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        map.setAccessible(true);
        List<LifecycleObserver> observers = new ArrayList<>();
        // The map iterates in the order the observers were added.
        for (Map.Entry<LifecycleObserver, ?> entry : (Iterable<Map.Entry<LifecycleObserver, ?>>) map.get(registry)) {
            observers.add(entry.getKey());
        }
        // Keeps only the last observer added and removes the rest; with one observer or none,
        // nothing is removed.
        for (int i = 0; i < observers.size() - 1; i++) {
            registry.removeObserver(observers.get(i));
        }
        // Activities of earlier tests were never stopped: the counts start again as in a new process.
        for (String name : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field count = ProcessLifecycleOwner.class.getDeclaredField(name);
            count.setAccessible(true);
            // With both counters at zero and both sent flags true, the next started activity
            // counts as the process's first start and dispatches ON_START.
            count.set(ProcessLifecycleOwner.get(), name.endsWith("Sent") ? (Object) true : (Object) 0);
        }
        Method init = ProcessLifecycleOwner.class.getDeclaredMethod("init", android.content.Context.class);
        init.setAccessible(true);
        // init is static, so it is invoked with no receiver.
        init.invoke(null, app);
    }

    /**
     * The app's singletons outlive an application in one test run: after a test they are dropped,
     * so the next test's application makes its own (chat polling and live comments stopped first).
     */
    public static void reset() throws Exception {
        Class<?>[] singletons = {app.shared.core.api.ApiClient.class, app.shared.core.api.ApiClientProvider.class,
                AppConfigProvider.class, app.shared.core.manager.AnalyticsTracker.class,
                app.shared.core.manager.ChatManager.class, app.shared.core.manager.IapManager.class,
                app.shared.common.manager.BillingManager.class, app.shared.core.managers.QuestionCache.class,
                app.shared.core.managers.SurveyManager.class, app.shared.core.managers.PushNotificationHandler.class,
                app.shared.core.chat.client.connection.ChatConnection.class,
                app.shared.core.chat.heads.helpers.ChatKeyboardHelper.class,
                app.main.core.helper.NavigationHelper.class, d.e.a.da.ActivityTracker.class};
        for (Class<?> type : singletons) {
            // Each listed class keeps its singleton in a static field named instance; a class
            // without one makes getDeclaredField throw and fails the teardown.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            Object instance = field.get(null);
            // ChatManager is stopped before it is dropped, so its polling does not run on into the
            // next test.
            if (instance instanceof app.shared.core.manager.ChatManager) {
                ((app.shared.core.manager.ChatManager) instance).stop();
            }
            field.set(null, null);
        }
        // The live-comment client is held in a separate static, so it is disconnected and cleared
        // on its own.
        if (app.shared.core.manager.PusherManager.pusher != null) {
            app.shared.core.manager.PusherManager.pusher.disconnect();
            app.shared.core.manager.PusherManager.pusher = null;
        }
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
        // Clearing the default bus makes the next getDefault build a new one with no subscribers
        // from earlier tests.
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // A null default makes the time zone fall back to the system's, undoing surveySlot.
        TimeZone.setDefault(null);
        com.quabeto.talklife.services.TLAppService.connectionReceiver = null;
        // Night mode goes back to what the application's start sets, which the startup test
        // asserts.
        nightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES);
    }

    /**
     * Sets the app's night mode as the settings' dark mode switch does, for the screens opened next.
     * AppCompatDelegate.setDefaultNightMode would also recreate every activity that earlier tests
     * left behind, so the mode is set in its place.
     */
    public static void nightMode(int mode) throws Exception {
        // Writes the static field directly, so no activity is recreated.
        Field field = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
        field.setAccessible(true);
        field.set(null, mode);
    }

    /**
     * The survey slot (0-7) of now, as the app reads the hour from Calendar: the default time zone
     * is set (reset() restores it) so that now is an hour into the slot, and a test ends before it.
     */
    public static int surveySlot() {
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Shifts the zone so the local hour is one past a multiple of 3; e.g. UTC hour 11 gives (4
        // - 2) % 3 = 2, GMT+2, local 13, slot 4 (12 to 15), an hour in. UTC hour 9 gives GMT+1,
        // local 10, slot 3.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (4 - hour % 3) % 3));
        // Uses the new default zone, as the app's Calendar does.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 3;
    }

    /** Draws the activity's window into target/screens/<name>.png (under GraphicsMode NATIVE). */
    public static void screenshot(android.app.Activity activity) throws Exception {
        // Half a second of looper time lets pending layout and posts finish before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        android.view.View decor = activity.getWindow().getDecorView();
        // A window not yet laid out has zero size; 1080 by 1920 is used then.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // Resolved against the working directory.
        java.io.File dir = new java.io.File("target/screens");
        dir.mkdirs();
        // Named after the activity class, so a second screenshot of the same class overwrites the
        // first.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the post screen's options once its post is in, and picks the option at this index. */
    public static void postOption(PostDetailActivity detail, int index) {
        // The options button acts only once the post is loaded and no load is running.
        await(() -> detail.question != null && !detail.isLoading);
        detail.findViewById(R.id.ib_post_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A comment load that ends now may show its progress dialog over the options.
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Takes the last AlertDialog shown; get throws if none is shown.
        android.app.Dialog options = shown.stream().filter(d -> d instanceof androidx.appcompat.app.AlertDialog).reduce((a, b) -> b).get();
        ((androidx.appcompat.app.AlertDialog) options).getListView().performItemClick(null, index, index);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, while each spin also moves the looper's clock by 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                // The real sleep gives the stub's and the app's background threads time to answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
