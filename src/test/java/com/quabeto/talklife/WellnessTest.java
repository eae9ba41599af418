/*
 * Robolectric tests that drive the wellness center, well-being experts, help and crisis screens,
 * moderator screens, helping tips and bouncer mode against a stub backend, checking both what each
 * screen shows and which screen it launches. setUp signs Ann in on the stub and stores her token,
 * user and app config in the shared AppConfigProvider before any activity starts, so every screen
 * finds a signed-in user and a config. Each test starts screens with start(), which runs the full
 * lifecycle, and then reads what a click launched with next(), which pops the queued intent and
 * checks its target class. Screens load from the backend asynchronously, so results are polled
 * with TestSupport.await. tearDown stops the stub and resets shared test state so the next test
 * begins empty.
 */
package com.quabeto.talklife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quabeto.talklife.model.AppConfig;
import com.quabeto.talklife.model.EventBusType;
import com.quabeto.talklife.model.SurveyProvider;
import com.quabeto.talklife.model.Users;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.shared.core.manager.AppConfigProvider;
import stubs.StubBackend;

/** Wellness center, well-being experts, help screens and moderators. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WellnessTest {

    /**
     * Stub server that each test fills with categories, users and flags; assertions read its
     * stores and request log.
     */
    private StubBackend backend;
    private TLApplication app;
    /**
     * Ann's JSON record as the stub holds it; the help test edits it in place and then expects the
     * app to pick up the new name.
     */
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        backend = TestSupport.backend(app);
        // The token is issued for this record's Id, so the stored token and the stored user always
        // belong to the same account.
        user = backend.accounts.addUser("ann@example.com", "secret1", "Ann");
        AppConfigProvider settings = AppConfigProvider.getInstance(app);
        settings.saveAuthToken(backend.accounts.signIn(user.get("Id").getAsString()));
        settings.saveUser(new Gson().fromJson(user, Users.class));
        // The config is the stub's "AppConfig" member converted to the app's model, as a real
        // launch would receive it.
        settings.setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
    }

    @After
    public void tearDown() throws Exception {
        // The stub stops first, then shared state is reset, so no test sees another's users or
        // requests.
        backend.stop();
        TestSupport.reset();
    }

    /** Hears the app's EventBus events. */
    public static class Events {
        /**
         * Collects events in posting order; only EventBusType events arrive because that is
         * onEvent's parameter type.
         */
        final List<Object> events = new ArrayList<>();

        /**
         * With EventBus's default posting thread mode, delivery happens on the posting thread, so
         * events are in the list as soon as post returns.
         */
        @Subscribe
        public void onEvent(EventBusType type) {
            events.add(type);
        }
    }

    /**
     * setup() runs create, start, postCreate, resume and makes the window visible, so the returned
     * activity is resumed.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Pops the next started intent from the shadow's queue, so successive calls read successive
     * launches; if nothing was started the intent is null and the check fails.
     */
    private Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void wellnessCenterListsCategoriesFollowsWithStatusAndOpensArticles() {
        backend.wellness.addCategory("Sleep", "Rest well", "<p>Sleep tips</p>", "");
        backend.wellness.addCategory("Stress", "Breathe", "<p>Stress tips</p>", "");
        WellnessCenterActivity center = start(WellnessCenterActivity.class, new Intent(app, WellnessCenterActivity.class));
        // Waiting also for exactly one recorded visit shows that opening the center reports a
        // visit once.
        TestSupport.await(() -> center.categories.size() == 2 && backend.wellness.wellnessVisits.size() == 1);
        RecyclerView list = center.findViewById(R.id.rv_data);
        // Measuring and laying out creates the RecyclerView's child views; without this getChildAt
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Tapping child 1 must open the articles at index 1, and the pager must show that same
        // page.
        list.getChildAt(1).performClick();
        Intent articles = next(center, WellnessArticleActivity.class);
        assertEquals(1, articles.getIntExtra("SELECTED_CATEGORY_INDEX", -1));
        WellnessArticleActivity article = start(WellnessArticleActivity.class, articles);
        assertEquals(1, article.viewPager.getCurrentItem());

        backend.wellness.addCategory("Food", "Eat well", "<p>Food</p>", "");
        // Refreshing is set first so the wait below can see loadCategories clear it once the third
        // category arrives.
        center.refreshLayout.setRefreshing(true);
        center.loadCategories();
        TestSupport.await(() -> center.categories.size() == 3 && !center.refreshLayout.isRefreshing());
    }

    @Test
    public void expertsShowTheNoticeThenOpenADetailWhoseBookingOpensTheLink() {
        WellBeingExpertsActivity experts = start(WellBeingExpertsActivity.class, new Intent(app, WellBeingExpertsActivity.class));
        // The notice dialog is up as soon as the screen starts; its positive button carries the
        // continue text.
        assertEquals(app.getString(R.string.popup_experts_continue),
                ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        RecyclerView list = experts.expertsList;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Five rows are expected without adding any experts in this test.
        assertEquals(5, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        Intent detailIntent = next(experts, WellBeingExpertsDetailActivity.class);
        WellBeingExpertsDetailActivity detail = start(WellBeingExpertsDetailActivity.class, detailIntent);
        // The detail screen's name field shows the expert's userName from its detail model.
        assertEquals(detail.expertDetail.userName, detail.user.getText().toString());
        // The first expert has a video: the player replaces the image.
        assertEquals(View.VISIBLE, detail.youtubeLayout.getVisibility());
        assertEquals(View.GONE, detail.image.getVisibility());
        detail.bookContainer.performClick();
        // Booking opens the expert's blogLink in the web view under the blog link extra.
        assertEquals(detail.expertDetail.blogLink, next(detail, BlogWebViewActivity.class).getStringExtra("talklife.intent.blog.link"));

        list.getChildAt(2).performClick();
        // An expert without a video never creates a player and keeps the image visible.
        WellBeingExpertsDetailActivity noVideo = start(WellBeingExpertsDetailActivity.class, next(experts, WellBeingExpertsDetailActivity.class));
        assertNull(noVideo.youtubePlayer);
        assertEquals(View.VISIBLE, noVideo.image.getVisibility());

        // Recreated, the screen keeps one notice, whose Leave still closes it.
        org.robolectric.android.controller.ActivityController<WellBeingExpertsActivity> again =
                Robolectric.buildActivity(WellBeingExpertsActivity.class, new Intent(app, WellBeingExpertsActivity.class)).setup().recreate();
        // Idling runs the pending fragment transactions before they are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly one popup fragment must remain; a second would mean the rebuilt screen added a
        // new notice beside the restored one.
        assertEquals(1, again.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.shared.core.fragments.PopupDialogFragment).count());
        androidx.fragment.app.DialogFragment notice = (androidx.fragment.app.DialogFragment) again.get()
                .getSupportFragmentManager().findFragmentByTag("WellbeingExpertPopup");
        ((androidx.appcompat.app.AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the Leave click handler run before finishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void helpScreensLoadTheUserAndOpenHelpLineChatAndCrisisSupport() {
        // The stub's record now has a new display name; the wait below passes only once the help
        // screen has reloaded the user and stored it.
        user.addProperty("DisplayName", "Ann B");
        INeedHelpActivity help = start(INeedHelpActivity.class, new Intent(app, INeedHelpActivity.class));
        TestSupport.await(() -> "Ann B".equals(AppConfigProvider.getInstance(app).getCurrentUser().getDisplayName()));
        help.findViewById(R.id.btnHelpLine).performClick();
        assertTrue(next(help, BlogWebViewActivity.class).hasExtra("talklife.intent.blog.link"));
        help.findViewById(R.id.btnChat).performClick();
        // The chat intent is checked by its data, which must end with a slash and Ann's Id, not by
        // a target class.
        Intent chat = shadowOf(help).getNextStartedActivity();
        assertTrue(chat.getDataString().endsWith("/" + user.get("Id").getAsString()));
        help.findViewById(R.id.tv_crisis_support).performClick();
        next(help, CrisisSupportActivity.class);

        // With crisis support off on the stub, the crisis screen hides its support text once its
        // check returns.
        backend.wellness.crisisSupportAvailable = false;
        NewCrisisActivity crisis = start(NewCrisisActivity.class, new Intent(app, NewCrisisActivity.class));
        TestSupport.await(() -> crisis.crisisSupportText.getVisibility() == View.GONE);
    }

    @Test
    public void closingTheCrisisFollowUpPostsTheSurveyEvent() {
        // Registered before the activity is built so the event posted during destroy is caught.
        Events subscriber = new Events();
        EventBus.getDefault().register(subscriber);
        Intent intent = new Intent(app, NewCrisisActivity.class).putExtra("HAS_SELFHARM_SURVEY", true)
                .putExtra("talklife.extra.survey.provider", SurveyProvider.Cornell.ordinal());
        // destroy() runs the screen's teardown, which posts the survey intro event for the
        // provider passed in the extra as its ordinal.
        Robolectric.buildActivity(NewCrisisActivity.class, intent).setup().destroy();
        assertEquals(EventBusType.NOTIFY_SHOW_SELF_HARM_SURVEY_INTRO_AFTER_20s, subscriber.events.get(0));
        // The provider travels on the enum constant itself as extra data, so the constant keeps it
        // after this test.
        assertEquals(SurveyProvider.Cornell, EventBusType.NOTIFY_SHOW_SELF_HARM_SURVEY_INTRO_AFTER_20s.getExtraData());
        EventBus.getDefault().unregister(subscriber);
    }

    @Test
    public void crisisSupportSendsTheTextShowsTheContactsAndTheOnceVariantRecordsTheDenial() {
        CrisisSupportActivity support = start(CrisisSupportActivity.class, new Intent(app, CrisisSupportActivity.class));
        support.sendSmsView.performClick();
        Intent sms = shadowOf(support).getNextStartedActivity();
        // Sending opens an sms: intent to the number the screen holds, with a body starting with
        // the keyword.
        assertEquals("sms:85258", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("TALKLIFE"));
        support.termView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Opening the terms dialog on the plain screen records no denial.
        assertTrue(backend.wellness.deniedCrisis.isEmpty());

        // The IS_SHOW_ONCE variant records Ann's Id in the stub's denied list on its own.
        start(CrisisSupportActivity.class, new Intent(app, CrisisSupportActivity.class).putExtra("IS_SHOW_ONCE", true));
        TestSupport.await(() -> backend.wellness.deniedCrisis.contains(user.get("Id").getAsString()));
    }

    @Test
    public void moderatorsOnlineListModeratorsThenBuddiesAndOpenTheirProfiles() {
        // The buddy is flagged by IsBuddy and the moderator by UserRole 1; Ann is neither.
        JsonObject buddy = backend.accounts.addUser("bo@example.com", "secret1", "Bo");
        buddy.addProperty("IsBuddy", true);
        JsonObject moderator = backend.accounts.addUser("mo@example.com", "secret1", "Mo");
        moderator.addProperty("UserRole", 1);
        ModeratorOnlineActivity online = start(ModeratorOnlineActivity.class, new Intent(app, ModeratorOnlineActivity.class));
        // Two entries: moderators begin at index 0 and buddies at index 1.
        TestSupport.await(() -> online.adapter.getCount() == 2);
        assertEquals(0, online.adapter.moderatorStartIndex);
        assertEquals(1, online.adapter.buddyStartIndex);
        ListView list = online.findViewById(R.id.listview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The avatar in the second visible child opens the moderator's profile.
        list.getChildAt(1).findViewById(R.id.ivAvatar).performClick();
        assertEquals(moderator.get("Id").getAsString(),
                next(online, ProfileActivity.class).getStringExtra("talklife.intent.profile_id"));

        // Refreshing is set first so the wait can see onRefresh clear it when the reload ends.
        online.swipeRefreshLayout.setRefreshing(true);
        online.onRefresh();
        TestSupport.await(() -> !online.swipeRefreshLayout.isRefreshing());
        // One request from opening plus one from the refresh gives two.
        assertEquals(2, backend.log.stream().filter("POST /api/moderators/online"::equals).count());
    }

    @Test
    public void moderatorIntroOpensEachDestination() {
        // Each click queues one launch and each next() pops one, so the clicks must be checked in
        // the order they are made.
        ModeratorIntroActivity intro = start(ModeratorIntroActivity.class, new Intent(app, ModeratorIntroActivity.class));
        intro.findViewById(R.id.dl_ModeratorOnline).performClick();
        next(intro, ModeratorOnlineActivity.class);
        intro.findViewById(R.id.dl_BecomeModerator).performClick();
        // Both become links come from string resources and open in the web view.
        assertEquals(app.getString(R.string.become_moderator_link),
                next(intro, BlogWebViewActivity.class).getStringExtra("talklife.intent.blog.link"));
        intro.findViewById(R.id.dl_BecomeBuddy).performClick();
        assertEquals(app.getString(R.string.become_buddy_link),
                next(intro, BlogWebViewActivity.class).getStringExtra("talklife.intent.blog.link"));
        intro.findViewById(R.id.dl_GiveFeedback).performClick();
        next(intro, FeedbackActivity.class);
        intro.findViewById(R.id.tv_guide).performClick();
        next(intro, BlogWebViewActivity.class);
    }

    @Test
    public void tipsTickedAreSavedForTheUserAndShownAgainButNotForAnother() {
        TipsHelpingIntroActivity tips = start(TipsHelpingIntroActivity.class, new Intent(app, TipsHelpingIntroActivity.class));
        tips.empathisingView.performClick();
        Intent tipIntent = next(tips, ActivityTipsHelpingOther.class);
        // The empathising tip is type 1 and opens with the keeping safe title.
        assertEquals(1, tipIntent.getIntExtra("tips_type", -1));
        ActivityTipsHelpingOther tip = start(ActivityTipsHelpingOther.class, tipIntent);
        assertEquals(app.getString(R.string.keeping_safe), tip.titleView.getText().toString());
        tip.findViewById(R.id.tvUnderstand).performClick();
        // Understand closes the tip with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(tip).getResultCode());
        // The result is handed back by calling onActivityResult directly with request code 1029,
        // since the two activities are not linked here.
        tips.onActivityResult(1029, Activity.RESULT_OK, null);

        TipsHelpingIntroActivity again = start(TipsHelpingIntroActivity.class, new Intent(app, TipsHelpingIntroActivity.class));
        // A new intro screen tags the ticked tip TRUE and leaves unticked ones without a tag.
        assertEquals(Boolean.TRUE, again.empathisingView.getTag());
        assertNull(again.listeningView.getTag());

        JsonObject other = backend.accounts.addUser("cy@example.com", "secret1", "Cy");
        // Saving Cy as current user shows that ticks are stored per user: Cy's screen has no tag.
        AppConfigProvider.getInstance(app).saveUser(new Gson().fromJson(other, Users.class));
        TipsHelpingIntroActivity otherTips = start(TipsHelpingIntroActivity.class, new Intent(app, TipsHelpingIntroActivity.class));
        assertNull(otherTips.empathisingView.getTag());
    }

    @Test
    public void bouncerModeShowsItsPage() {
        BouncerModeActivity bouncer = start(BouncerModeActivity.class, new Intent(app, BouncerModeActivity.class));
        // The bouncer page must show non-empty content text.
        assertFalse(((TextView) bouncer.findViewById(R.id.tv_content)).getText().toString().isEmpty());
        bouncer.backButton.performClick();
        assertTrue(bouncer.isFinishing());
    }

    @Test
    public void screensShowTheirContent() throws Exception {
        // One category is enough for the center and the article screen to render content.
        backend.wellness.addCategory("Sleep", "Rest well", "<p>Sleep tips</p>", "");
        WellnessCenterActivity center = start(WellnessCenterActivity.class, new Intent(app, WellnessCenterActivity.class));
        TestSupport.await(() -> center.categories.size() == 1);
        // The array is built first, starting all eleven screens, then each is captured; the
        // article screen gets the categories as an ArrayList extra and the tip screen type 2.
        for (Activity screen : new Activity[]{center,
                start(WellnessArticleActivity.class, new Intent(app, WellnessArticleActivity.class)
                        .putExtra("WELLNESS_CATEGORY", new ArrayList<>(center.categories))),
                start(WellBeingExpertsActivity.class, new Intent(app, WellBeingExpertsActivity.class)),
                start(INeedHelpActivity.class, new Intent(app, INeedHelpActivity.class)),
                start(NewCrisisActivity.class, new Intent(app, NewCrisisActivity.class)),
                start(CrisisSupportActivity.class, new Intent(app, CrisisSupportActivity.class)),
                start(ModeratorOnlineActivity.class, new Intent(app, ModeratorOnlineActivity.class)),
                start(ModeratorIntroActivity.class, new Intent(app, ModeratorIntroActivity.class)),
                start(TipsHelpingIntroActivity.class, new Intent(app, TipsHelpingIntroActivity.class)),
                start(ActivityTipsHelpingOther.class, new Intent(app, ActivityTipsHelpingOther.class).putExtra("tips_type", 2)),
                start(BouncerModeActivity.class, new Intent(app, BouncerModeActivity.class))}) {
            TestSupport.screenshot(screen);
        }
    }
}
