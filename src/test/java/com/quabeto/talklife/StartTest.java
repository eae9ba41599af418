/*
 * Robolectric tests of how SplashActivity routes a launch: to sign-in with no session, or to the
 * main feed with a saved token and user. The splash starts nothing when the config cannot be
 * fetched, posts a link's hash, and finishes at once when it is not the task root. It also keeps
 * the status bar inset. Each test gets a fresh StubBackend, which tearDown stops.
 */
package com.quabeto.talklife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowInsets;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.quabeto.talklife.model.Users;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import app.client.core.fragment.LoginHomeFragment;
import app.shared.core.manager.AppConfigProvider;
import stubs.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final TLApplication app = ApplicationProvider.getApplicationContext();
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend(app);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        TestSupport.reset();
    }

    private SplashActivity splash(Intent intent) {
        // A null intent means the normal launcher start; the deep-link test passes its own VIEW
        // intent.
        return Robolectric.buildActivity(SplashActivity.class, intent != null ? intent : new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class)).setup().get();
    }

    private static void opened(Activity activity, Class<?> screen) {
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoUserSplashOpensSignInOptions() {
        SplashActivity splash = splash(null);
        opened(splash, LoginActivity.class);
        // Two seconds of looper time run before the splash is checked as finishing.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        // Robolectric does not launch the started activity, so the sign-in screen is built
        // separately to check what it shows first.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.getCurrentFragment() instanceof LoginHomeFragment);
        assertTrue(login.findViewById(R.id.btn_sign_in).isShown() && login.findViewById(R.id.btn_create_account).isShown());
    }

    @Test
    public void withSavedUserSplashOpensMainFeed() {
        Users user = new Gson().fromJson(backend.accounts.addUser("ann@example.com", "secret1", "Ann"), Users.class);
        AppConfigProvider.getInstance(app).saveAuthToken(backend.accounts.signIn(user.getId()));
        AppConfigProvider.getInstance(app).saveUser(user);
        opened(splash(null), MainFeedActivity.class);
    }

    @Test
    public void unreachableConfigFinishesAndOpensNothing() {
        // Stopping the stub before launch makes the config fetch fail.
        backend.stop();
        SplashActivity splash = splash(null);
        TestSupport.await(splash::isFinishing);
        // Runs three more seconds to show that no delayed start fires after the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void linkHashIsPostedAndRecorded() {
        splash(new Intent(Intent.ACTION_VIEW, Uri.parse("talklife://open?hash=a1b2c3")).setClass(app, SplashActivity.class));
        TestSupport.await(() -> backend.served("POST /api/users/hash") && !backend.accounts.hashes.isEmpty());
        // The list's text form "[a1b2c3]" shows that exactly one hash was recorded, taken from the
        // link's hash parameter.
        assertEquals("[a1b2c3]", backend.accounts.hashes.toString());
    }

    @Test
    public void secondLauncherStartFinishesAtOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The task-root flag is set on the not-yet-created activity, so onCreate already sees it;
        // only create is run, not full setup.
        shadowOf(controller.get()).setIsTaskRoot(false);
        assertTrue(controller.create().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Finishing at once also means the config is never requested.
        assertFalse(backend.served("GET /config/production-config.json"));
    }

    @Test
    public void statusBarHeightIsKeptInMemoryAndSettings() {
        // A top inset of 63 is dispatched to the decor view; it must reach both the provider's
        // field and the STATUSBAR_HEIGHT preference.
        splash(null).getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 63, 0, 0)).build());
        assertEquals(63, AppConfigProvider.getInstance(app).statusBarHeight);
        assertEquals(63, app.getSharedPreferences(AppConfigProvider.DEFAULT_SETTINGS, Context.MODE_PRIVATE)
                .getInt("STATUSBAR_HEIGHT", 0));
    }
}
