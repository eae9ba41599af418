/*
 * Checks what the application sets up when it starts, and how it reacts as the process goes to the
 * foreground and the background. The second test attaches the process lifecycle to this test's
 * application and then starts and stops a single activity. This drives the app's foreground and
 * background handling, its user refresh and the delayed stop of chat, with the main looper's clock
 * advanced by hand.
 */
package com.quabeto.talklife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabeto.talklife.model.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import app.shared.core.api.ApiClient;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.ChatManager;
import d.e.a.da.ActivityTracker;
import stubs.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class TLApplicationTest {

    /**
     * Stays null in the startup test, which needs no stub; tearDown checks for that.
     */
    private StubBackend backend;

    @After
    public void tearDown() throws Exception {
        if (backend != null) {
            backend.stop();
        }
        TestSupport.reset();
    }

    @Test
    public void startSetsUpSingletonsImageLoaderAndNightMode() {
        assertTrue(ApplicationProvider.getApplicationContext() instanceof TLApplication);
        assertNotNull(ActivityTracker.instance);
        assertNotNull(ApiClient.instance);
        assertNotNull(AppConfigProvider.appContext);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The startup callback logs once, asynchronously.
        TestSupport.await(() -> ShadowLog.getLogsForTag("StartupCallback").size() == 1);
    }

    @Test
    public void backgroundStopsChatAfterThreeMinutesAndForegroundRefreshesUser() throws Exception {
        TLApplication app = ApplicationProvider.getApplicationContext();
        backend = TestSupport.backend(app);
        JsonObject user = backend.accounts.addUser("ann@example.com", "secret1", "Ann");
        AppConfigProvider provider = AppConfigProvider.getInstance(app);
        // A signed-in user and the stub's config must be in place before the first foreground
        // event.
        provider.saveAuthToken(backend.accounts.signIn(user.get("Id").getAsString()));
        provider.setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
        // Without this, starting and stopping activities would send no process lifecycle events to
        // this application.
        TestSupport.processLifecycle(app);
        ChatManager chat = ChatManager.getInstance(app);

        // Starting the only activity brings the process to the foreground, which refreshes the
        // user, logs app open and starts chat.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(AppConfigProvider.AppState.FORCEGROUND, provider.appState);
        TestSupport.await(() -> provider.getCurrentUser() != null);
        assertEquals("Ann", provider.getCurrentUser().getDisplayName());
        assertEquals(1, ShadowLog.getLogsForTag("AnalyticsTracker").stream()
                .filter(log -> log.msg.equals(app.getString(R.string.event_app_open))).count());
        assertTrue(chat.started && chat.connected && chat.active);

        screen.pause().stop();
        // The process lifecycle reports the background only after a short delay, so a second
        // passes first.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(AppConfigProvider.AppState.BACKGROUND, provider.appState);
        // With the first background at about 1 s, the three-minute chat stop falls due near 181 s;
        // the second background comes near 102 s, moving it to about 282 s.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.SECONDS);
        screen.restart();
        screen.stop();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(2, ShadowLog.getLogsForTag("AnalyticsTracker").size());
        // Each foreground refreshes the user with one POST.
        TestSupport.await(() -> backend.log.stream().filter("POST /api/users/me"::equals).count() == 2);

        // The stop from the first background event was replaced by the second one.
        shadowOf(Looper.getMainLooper()).idleFor(80, TimeUnit.SECONDS);
        assertTrue(chat.started);
        // At about 283 s the second deadline has passed and chat is fully stopped.
        shadowOf(Looper.getMainLooper()).idleFor(101, TimeUnit.SECONDS);
        assertFalse(chat.started || chat.connected || chat.active);
    }
}
