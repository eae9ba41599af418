/*
 * Robolectric tests that drive the sign-in, account creation, verification, onboarding, tutorial,
 * terms, age notice and sign-out screens against a StubBackend. Each test checks three things:
 * which activity a screen starts next, which requests the stub served, and what the shared
 * AppConfigProvider holds afterwards. Every test gets a fresh stub in setUp, with the stub's
 * AppConfig JSON already pushed into the provider. The helpers start a screen and run the main
 * looper, type into the login's current fragment and click, and wait for the next started
 * activity. signedIn writes a user and token straight into the provider, so screens that need a
 * session skip the sign-in UI.
 */
package com.quabeto.talklife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.quabeto.talklife.model.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

import app.client.core.fragment.*;
import app.shared.core.manager.AppConfigProvider;
import stubs.StubBackend;

/**
 * Native graphics mode makes the screens in rendersTheScreens actually draw, rather than rendering
 * as blank views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    private final TLApplication app = ApplicationProvider.getApplicationContext();
    /**
     * The provider comes from getInstance with the test application, so anything the helpers save
     * here is what the assertions read back.
     */
    private final AppConfigProvider settings = AppConfigProvider.getInstance(app);
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend(app);
        // The config is loaded before any screen starts, as if the splash had already fetched it;
        // onboardingSkip... later clears it to test the path that goes through the splash.
        settings.setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
    }

    /**
     * JUnit runs this even when a test fails, so the stub is always stopped and the TestSupport
     * state is reset before the next test.
     */
    @After
    public void tearDown() throws Exception {
        backend.stop();
        TestSupport.reset();
    }

    private <T extends Activity> T start(Class<T> type, String termUrl) {
        // setup() takes the activity through create, start and resume. termUrl is null for every
        // screen except TermPopupActivity, where an empty string is also tried.
        T activity = Robolectric.buildActivity(type, new Intent(app, type).putExtra("talklife.intent.term.url", termUrl)).setup().get();
        idle();
        return activity;
    }

    private LoginActivity login() {
        return start(LoginActivity.class, null);
    }

    private static void idle() {
        // Advances the main looper clock by one second, which runs posted and delayed tasks such
        // as fragment transactions and screen transitions.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private String signedIn() {
        // addUser returns the stub's JSON record, which is parsed into Users; the token comes from
        // the stub's own signIn, so the backend recognises this session.
        Users user = new Gson().fromJson(backend.accounts.addUser("ann@example.com", "secret1", "Ann"), Users.class);
        settings.saveAuthToken(backend.accounts.signIn(user.getId()));
        settings.saveUser(user);
        return user.getId();
    }

    /** Types the texts into the current sign-in step's fields (id, text, ...) and clicks the button. */
    private static void fill(LoginActivity login, int button, Object... fields) {
        // The view is taken from whichever fragment is current, so the caller must let any
        // fragment switch commit first, as createAccount does with idle().
        View step = login.getCurrentFragment().getView();
        // The fields alternate between an EditText id and its text. For example, (et_email, "a",
        // et_password, "b") sets two fields; an odd count throws at fields[i + 1], and no fields
        // means the button is simply clicked.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) step.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        step.findViewById(button).performClick();
    }

    private static void signIn(LoginActivity login, String email, String password) {
        fill(login, R.id.btn_sign_in, R.id.et_email, email, R.id.et_password, password);
    }

    private static void opened(Activity activity, Class<?> screen) {
        // getNextStartedActivity consumes the start it checks, so a second opened call on the same
        // activity waits for a new start.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void awaitToast(String text) {
        // Polls because toasts that come from a server reply appear only after the asynchronous
        // call returns.
        TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private LoginActivity createAccount() {
        LoginActivity login = login();
        fill(login, R.id.btn_create_account);
        // Lets the switch to the create-account fragment commit before fill looks up its fields.
        idle();
        fill(login, R.id.btn_create, R.id.et_display_name, "Bo", R.id.et_email, "bo@example.com", R.id.et_password, "pass123",
                R.id.et_birthday, "1990-04-02");
        // Account creation is complete once the verification step is showing and waiting for a
        // code, which means the stub has issued one.
        TestSupport.await(() -> login.getCurrentFragment() instanceof VerificationFragment
                && ((VerificationFragment) login.getCurrentFragment()).state == VerificationFragment.State.PENDING);
        idle();
        return login;
    }

    @Test
    public void signInKeepsUserAndSessionAndOpensMainFeed() {
        String id = backend.accounts.addUser("ann@example.com", "secret1", "Ann").get("Id").getAsString();
        LoginActivity login = login();
        signIn(login, "ann@example.com", "secret1");
        opened(login, MainFeedActivity.class);
        assertEquals("Ann", settings.getCurrentUser().getDisplayName());
        // The token saved on the device must map to Ann's id in the stub, which proves the stored
        // session is the one the server issued.
        assertEquals(id, backend.accounts.userIdByToken.get(settings.getAuthToken()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsMessageAndStays() {
        backend.accounts.addUser("ann@example.com", "secret1", "Ann");
        LoginActivity login = login();
        signIn(login, "ann@example.com", "");
        // Read without waiting, because the empty field is caught on the device; the next line
        // confirms that no sign-in request reached the stub.
        assertEquals(app.getString(R.string.login_empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.served("POST /api/users/signin"));
        signIn(login, "ann@example.com", "wrong");
        // The wrong-password text comes back from the stub, so it is awaited.
        awaitToast("The password is not right.");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed sign-in must neither finish the screen nor leave a token behind.
        assertFalse(login.isFinishing() || settings.getAuthToken() != null);
    }

    @Test
    public void createdAccountIsVerifiedThenSignsIn() {
        LoginActivity login = createAccount();
        assertEquals(app.getString(R.string.verification_code_sent, "bo@example.com"),
                ((TextView) login.findViewById(R.id.tv_code_sent)).getText().toString());
        // The code is the one the stub recorded under key "1" for the account just created.
        fill(login, R.id.btn_verify, R.id.et_code, backend.accounts.codes.get("1"));
        awaitToast(app.getString(R.string.verification_done));
        idle();
        // A successful verification returns the flow to the sign-in home, where the new
        // credentials are then used.
        assertTrue(login.getCurrentFragment() instanceof LoginHomeFragment);
        signIn(login, "bo@example.com", "pass123");
        opened(login, MainFeedActivity.class);
        assertEquals("Bo", settings.getCurrentUser().getDisplayName());
        // The stub works out the adult's age from the date of birth given at sign-up.
        GiftTest.next(GiftTest.open(MainFeedActivity.class, new Intent(app, MainFeedActivity.class)), AgeNoticeOver16Activity.class);
    }

    @Test
    public void backOnPendingVerificationFromWriteStatePopsToSignInHome() {
        LoginActivity login = createAccount();
        login.onBackPressed();
        idle();
        assertTrue(login.getCurrentFragment() instanceof LoginHomeFragment);
    }

    @Test
    public void backOnSignInHomeOpensOnboardingOnceThenMainFeed() {
        LoginActivity login = login();
        // The first back press from the sign-in home shows onboarding and clears the
        // shouldShowOnBoarding flag.
        login.onBackPressed();
        opened(login, OnBoardingActivity.class);
        assertFalse(settings.shouldShowOnBoarding());
        assertTrue(login.isFinishing());
        LoginActivity again = login();
        // With that flag now false, a fresh sign-in screen's back press goes straight to the main
        // feed.
        again.onBackPressed();
        opened(again, MainFeedActivity.class);
    }

    @Test
    public void onboardingSkipOpensSignInAndNextThroughPagesOpensMainFeed() {
        OnBoardingActivity intro = start(OnBoardingActivity.class, null);
        intro.skipView.performClick();
        opened(intro, LoginActivity.class);
        assertTrue(intro.isFinishing());
        // With no app config loaded yet, back goes through the splash, which loads it.
        settings.setAppConfig(null);
        intro = start(OnBoardingActivity.class, null);
        intro.onBackPressed();
        opened(intro, SplashActivity.class);
        // A session is saved before the last run, and the final next click then leads to the main
        // feed.
        signedIn();
        intro = start(OnBoardingActivity.class, null);
        // Five clicks move through the pages to the last one, where skip is hidden; the sixth
        // click, further down, leaves the screen.
        for (int page = 1; page < 6; page++) {
            intro.findViewById(R.id.dl_next).performClick();
            idle();
        }
        assertEquals(View.INVISIBLE, intro.skipView.getVisibility());
        intro.findViewById(R.id.dl_next).performClick();
        opened(intro, MainFeedActivity.class);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void tutorialStepsWithNextThenSavesFlagAndCloses() {
        TutorialActivity tutorial = start(TutorialActivity.class, null);
        // Four clicks move from step 1 to step 5, where the button reads "get started"; the fifth
        // click saves the flag and closes the screen.
        for (int step = 2; step <= 5; step++) {
            tutorial.nextLayout.performClick();
        }
        assertEquals(app.getString(R.string.tutorial_get_started), tutorial.nextText.getText().toString());
        tutorial.nextLayout.performClick();
        // DEFAULT_SETTINGS names the preferences file, the same one StartTest reads the status bar
        // height from.
        assertFalse(settings.getBoolean("IS_NEED_TO_SHOW_TUTORIAL", AppConfigProvider.DEFAULT_SETTINGS));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void termsLoadTheGivenUrlAndAnEmptyOneCloses() {
        String url = backend.url() + "terms";
        TermPopupActivity terms = start(TermPopupActivity.class, url);
        assertEquals(url, shadowOf((WebView) terms.findViewById(R.id.webViewContent)).getLastLoadedUrl());
        assertFalse(terms.isFinishing());
        // An empty URL makes the screen finish as soon as setup completes.
        assertTrue(start(TermPopupActivity.class, "").isFinishing());
    }

    @Test
    public void over16AcceptSendsConfirmationOnlyWithTheBoxTicked() {
        String id = signedIn();
        AgeNoticeOver16Activity notice = start(AgeNoticeOver16Activity.class, null);
        notice.acceptButton.performClick();
        idle();
        // Without the box ticked, accept sends no request and the screen stays open.
        assertFalse(backend.served("POST /api/users/age") || notice.isFinishing());
        notice.confirmCheckBox.performClick();
        notice.acceptButton.performClick();
        // Waits because the confirmation is sent before the screen finishes.
        TestSupport.await(notice::isFinishing);
        assertTrue(backend.accounts.usersById.get(id).get("Is16OrOverConfirmed").getAsBoolean());
        // The confirmation must appear both in the stub's record and in the user stored on the
        // device.
        assertTrue(settings.getCurrentUser().isIs16OrOverConfirmed() && settings.getCurrentUser().isAllowToUseApp());
    }

    @Test
    public void under16CloseSendsRefusalAndKeepsUserNotAllowed() {
        String id = signedIn();
        AgeNoticeBelow16Activity notice = start(AgeNoticeBelow16Activity.class, null);
        notice.closeButton.performClick();
        TestSupport.await(notice::isFinishing);
        assertFalse(backend.accounts.usersById.get(id).get("Is16OrOverConfirmed").getAsBoolean());
        assertFalse(settings.getCurrentUser().isAllowToUseApp());
    }

    @Test
    public void signOutClearsSessionAndUserAndReturnsToSignIn() {
        signedIn();
        SettingActivity screen = start(SettingActivity.class, null);
        // The sign-out dialog is opened directly, and its positive button confirms.
        SettingActivity.showSignOutDialog(screen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(settings.getAuthToken());
        assertNull(settings.getCurrentUser());
        opened(screen, LoginActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rendersTheScreens() throws Exception {
        TestSupport.screenshot(login());
        TestSupport.screenshot(start(TermPopupActivity.class, backend.url() + "terms"));
        // The remaining screens are captured with a session in place, as the age and onboarding
        // tests also start them with one.
        signedIn();
        for (Class<? extends Activity> type : new Class[]{OnBoardingActivity.class, TutorialActivity.class,
                AgeNoticeOver16Activity.class, AgeNoticeBelow16Activity.class}) {
            TestSupport.screenshot(start(type, null));
        }
    }
}
