/*
 * Robolectric tests of MainFeedActivity against a StubBackend, covering the feed tabs, paging,
 * refresh, hiding a post, bottom navigation, drawer menus, badges, the version check and
 * AppService scheduling, question pop-ups, the age gate, surveys, gift cards and deep links, the
 * crisis offer, the back key and rendered screens. setUp starts WorkManager afresh and creates an
 * adult, age-confirmed user in the stub. It also stores the app config and turns the tutorial off.
 * Tests change the user's JSON before calling open, which signs in and saves the user as it stands
 * then, so later changes need another saveUser. Views are read only after TestSupport.await or
 * after idling the main looper, because loads are asynchronous.
 */
package com.quabeto.talklife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quabeto.talklife.model.AppConfig;
import com.quabeto.talklife.model.EventBusType;
import com.quabeto.talklife.model.Users;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.shared.core.fragments.FeedFragment;
import app.shared.core.fragments.PageFragment;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.managers.QuestionCache;
import stubs.Chat;
import stubs.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MainFeedTest {

    private TLApplication app;
    private StubBackend backend;
    private JsonObject user;
    /**
     * The controller of the last opened screen, kept so a test can drive its lifecycle (pause,
     * resume).
     */
    private ActivityController<MainFeedActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        startWorkManager(app);
        TestSupport.processLifecycle(app);
        backend = TestSupport.backend(app);
        user = backend.accounts.addUser("ann@example.com", "secret1", "Ann");
        // Age "20" with the 16-or-over confirmation keeps the age gate from starting a notice;
        // ageGateOpensTheNoticeForEachAge flips both.
        user.addProperty("Age", "20");
        user.addProperty("Is16OrOverConfirmed", true);
        settings().setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
        // The tutorial flag is stored false in the "TALKLIFE_DEFAULT_SETTING" store, so opening
        // the feed does not show the tutorial.
        settings().saveBoolean("IS_NEED_TO_SHOW_TUTORIAL", false, "TALKLIFE_DEFAULT_SETTING");
    }

    @After
    public void tearDown() throws Exception {
        // Work is cancelled before the backend stops, while the instance still exists.
        stopWorkManager(app);
        backend.stop();
        TestSupport.reset();
    }

    /** Initialises WorkManager as the app's startup provider would (Robolectric creates providers lazily). */
    static void startWorkManager(Context context) throws Exception {
        // Clears any instance left from an earlier test first, because initialize throws when one
        // is already set.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        WorkManager.initialize(context, new Configuration.Builder().setDefaultProcessName(context.getPackageName()).build());
    }

    /** Its instance outlives the test's application: the work is cancelled and the instance dropped. */
    static void stopWorkManager(Context context) throws Exception {
        // Waiting on the Operation's result makes the cancellation complete before the instance is
        // dropped.
        WorkManager.getInstance(context).cancelAllWork().getResult().get();
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private AppConfigProvider settings() {
        return AppConfigProvider.getInstance(app);
    }

    private MainFeedActivity open(Intent intent) {
        // Every open signs in with a fresh token and saves the user JSON as it is now, so edits
        // made before open take effect.
        settings().saveAuthToken(backend.accounts.signIn(user.get("Id").getAsString()));
        settings().saveUser(new Gson().fromJson(user, Users.class));
        // The intent's class is set here, so callers can pass an empty Intent or a VIEW intent
        // with a link.
        screen = Robolectric.buildActivity(MainFeedActivity.class, intent.setClass(app, MainFeedActivity.class)).setup();
        return screen.get();
    }

    private JsonObject post(String content) {
        return post(content, user);
    }

    private JsonObject post(String content, JsonObject author) {
        JsonObject post = new JsonObject();
        post.addProperty("Content", content);
        JsonObject by = new JsonObject();
        by.add("Id", author.get("Id"));
        by.add("DisplayName", author.get("DisplayName"));
        // Only the author's Id and DisplayName go into CreatedBy.
        post.add("CreatedBy", by);
        // The returned object is the one the stub serves: later edits such as Receiver or
        // GiftCardUrl, and flags the stub sets such as IsCardViewed, show up through it.
        return backend.feed.addPost(post);
    }

    private static FeedFragment feed(MainFeedActivity activity, int type) {
        // The feed fragment for a tab index, taken from the feed page's registry; index 0 is the
        // "Most Recent" tab.
        return activity.pagerAdapter.getFeedPage().registry.fragments.get(type).get();
    }

    private static List<String> shown(FeedFragment feed) {
        // Reads only the rows currently laid out as children, in screen order, not every item of
        // the presenter.
        RecyclerView list = feed.getView().findViewById(R.id.rv_feed);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
        }
        return texts;
    }

    private long served(String request) {
        // Counts exact matches in the stub's request log, so each repeat of a request counts.
        return backend.log.stream().filter(request::equals).count();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; null comes back only when no dialog has been
        // shown.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void feedListsPostsNewestFirstRefreshesAndOpensAPost() throws Exception {
        String first = post("first").get("Id").getAsString();
        backend.posts.addComment(first, "1", "Hang in there");
        // The heart comes from user "1", so the older post shows one comment and one heart.
        backend.posts.hearts.put(first, java.util.Set.of("1"));
        post("second");
        MainFeedActivity activity = open(new Intent());
        TabLayout tabs = activity.findViewById(R.id.tl_feed);
        assertEquals("Most Recent", tabs.getTabAt(0).getText());
        assertEquals("Random", tabs.getTabAt(4).getText());
        FeedFragment feed = feed(activity, 0);
        TestSupport.await(() -> feed.presenter.items.size() == 2);
        // Newest first: "second" before "first".
        assertEquals(List.of("second", "first"), shown(feed));
        assertEquals("1 comments · 1 hearts", ((TextView) ((RecyclerView) feed.getView().findViewById(R.id.rv_feed))
                .getChildAt(1).findViewById(R.id.tv_counts)).getText().toString());

        post("third");
        refresh(feed);
        TestSupport.await(() -> feed.presenter.items.size() == 3 && !feed.presenter.loading);
        assertEquals("third", shown(feed).get(0));

        ((RecyclerView) feed.getView().findViewById(R.id.rv_feed)).getChildAt(1).findViewById(R.id.ll_content).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("talklife.intent.post_detail_id"));
    }

    /** A post hidden from its options, opened from the feed, leaves the feed at its next refresh. */
    @Test
    public void postHiddenFromItsOptionsLeavesTheFeed() throws Exception {
        // Bob's post is older, so it is row 1 below Ann's "mine".
        post("not for me", backend.accounts.addUser("bob@example.com", "secret1", "Bob"));
        post("mine");
        MainFeedActivity activity = open(new Intent());
        FeedFragment feed = feed(activity, 0);
        TestSupport.await(() -> feed.presenter.items.size() == 2);
        ((RecyclerView) feed.getView().findViewById(R.id.rv_feed)).getChildAt(1).findViewById(R.id.ll_content).performClick();
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Option 0 of the post's menu hides it, and the detail screen then finishes.
        TestSupport.postOption(detail, 0);
        TestSupport.await(detail::isFinishing);
        refresh(feed);
        TestSupport.await(() -> feed.presenter.items.size() == 1 && !feed.presenter.loading);
        assertEquals(List.of("mine"), shown(feed));
    }

    private static void refresh(FeedFragment feed) throws Exception {
        // Calls the SwipeRefreshLayout's private mListener by reflection, as a pull gesture would,
        // without simulating a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(feed.refreshLayout)).onRefresh();
    }

    @Test
    public void scrollingLoadsPagesUntilTheLastAndAnEmptyFeedSaysSo() {
        // 25 posts: a first page of 20 and a last page of 5.
        for (int i = 1; i <= 25; i++) {
            post("post " + i);
        }
        MainFeedActivity activity = open(new Intent());
        FeedFragment feed = feed(activity, 0);
        TestSupport.await(() -> feed.presenter.items.size() == 20 && !feed.presenter.loading);
        RecyclerView list = feed.getView().findViewById(R.id.rv_feed);
        // A scroll far past the end reaches the last row, which asks for the next page.
        list.scrollBy(0, 100000);
        TestSupport.await(() -> feed.presenter.items.size() == 25 && feed.presenter.lastPage);
        long requests = served("POST /api/posts/feed");
        // Once lastPage is set, another scroll to the end must not send a feed request; a second
        // of idling gives any such request time to appear.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(requests, served("POST /api/posts/feed"));
        assertEquals(View.GONE, feed.emptyView.getVisibility());

        // Tab 3 has no posts in the stub, so its empty view shows once loading ends.
        activity.pagerAdapter.getFeedPage().viewPager.setCurrentItem(3, false);
        FeedFragment empty = feed(activity, 3);
        TestSupport.await(() -> empty.emptyView.getVisibility() == View.VISIBLE && !empty.presenter.loading);
    }

    @Test
    public void withoutTokenFinishesAndWithoutUserAsksToSignIn() {
        // setUp stores no token or user, so the screen finishes at once without a dialog.
        MainFeedActivity activity = Robolectric.buildActivity(MainFeedActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // With a token but no saved user, it finishes and asks the user to sign in.
        settings().saveAuthToken(backend.accounts.signIn(user.get("Id").getAsString()));
        activity = Robolectric.buildActivity(MainFeedActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.base_login_required), dialogText());
    }

    @Test
    public void bottomNavigationOpensPagesWithItsChecks() {
        backend.feed.addNotification(user.get("Id").getAsString(), "Bob hearted your post", null);
        MainFeedActivity activity = open(new Intent());
        activity.findViewById(R.id.ni_notification).performClick();
        // Bottom navigation maps notifications to page 2, messaging to 1 and the feed to 0.
        assertEquals(2, activity.mainPager.getCurrentItem());
        TestSupport.await(() -> activity.findViewById(R.id.lv_notifications) != null
                && ((ViewGroup) activity.findViewById(R.id.lv_notifications)).getChildCount() == 1);
        ViewGroup list = activity.findViewById(R.id.lv_notifications);
        assertEquals("Bob hearted your post", ((TextView) list.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
        activity.findViewById(R.id.ni_messaging).performClick();
        assertEquals(1, activity.mainPager.getCurrentItem());
        activity.findViewById(R.id.ni_feed).performClick();
        assertEquals(0, activity.mainPager.getCurrentItem());
        activity.findViewById(R.id.ni_right_menu).performClick();
        // The drawer opens through an animation, so frames are drawn before checking it.
        frames(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.END));

        // An account not allowed to use the app gets the restricted dialog; after clearUserData
        // the login-required dialog shows instead and the pager stays on page 0.
        user.addProperty("IsAllowToUseApp", false);
        settings().saveUser(new Gson().fromJson(user, Users.class));
        activity.findViewById(R.id.ni_messaging).performClick();
        assertEquals(app.getString(R.string.base_account_restricted), dialogText());
        settings().clearUserData();
        activity.findViewById(R.id.ni_messaging).performClick();
        assertEquals(app.getString(R.string.base_login_required), dialogText());
        assertEquals(0, activity.mainPager.getCurrentItem());
    }

    @Test
    public void newPostChecksTheSessionOpensWritePostAndItsResultMovesTheFeed() {
        MainFeedActivity activity = open(new Intent());
        activity.newPostIcon.performClick();
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The new-post button checks the session with the stub before starting WritePostActivity
        // with request code 5.
        assertTrue(backend.served("POST /api/session/check"));
        org.robolectric.shadows.ShadowActivity.IntentForResult write = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WritePostActivity.class.getName(), write.intent.getComponent().getClassName());
        assertEquals(5, write.requestCode);

        long loads = served("POST /api/posts/feed");
        // A result carrying the random-filter extra moves the feed pager to tab 4 ("Random") and
        // loads it again.
        shadowOf(activity).receiveResult(write.intent, Activity.RESULT_OK,
                new Intent().putExtra("talklife.intent.is.tlRandom.filter", true));
        assertEquals(4, activity.pagerAdapter.getFeedPage().viewPager.getCurrentItem());
        TestSupport.await(() -> served("POST /api/posts/feed") > loads);

        // A suspended user gets the suspended dialog and no second session check, so the count
        // stays at 1.
        user.addProperty("IsSuspended", true);
        settings().saveUser(new Gson().fromJson(user, Users.class));
        activity.newPostIcon.performClick();
        assertEquals(app.getString(R.string.base_account_suspended), dialogText());
        assertEquals(1, served("POST /api/session/check"));
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        MainFeedActivity activity = open(new Intent());
        List<String> opened = new ArrayList<>();
        // Clicks every item of the left and then the right drawer menu in order; each started
        // intent is taken, so the next click's intent is the next one read.
        for (ViewGroup menu : new ViewGroup[]{activity.leftMenuFragment.items, activity.rightMenuFragment.items}) {
            for (int i = 0; i < menu.getChildCount(); i++) {
                menu.getChildAt(i).performClick();
                // getShortClassName starts with "." for classes in the app's package; substring(1)
                // drops it.
                opened.add(shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().substring(1));
            }
        }
        assertEquals("ProfileActivity PreviousPostActivity PrivateDiaryActivity StoryActivity GalleryActivity "
                + "AchievementsActivity SearchActivity WellnessCenterActivity WellBeingExpertsActivity "
                + "INeedHelpActivity ModeratorOnlineActivity ModeratorIntroActivity TipsHelpingIntroActivity "
                + "BouncerModeActivity GuideLinesActivity SurveyWelcomeActivity SettingActivity AboutActivity", String.join(" ", opened));
    }

    @Test
    public void badgesFollowTheSyncAndResumeRefreshesThem() {
        String id = user.get("Id").getAsString();
        backend.feed.addNotification(id, "Bob replied", null);
        Chat.Conversation chat = new Chat.Conversation();
        // A conversation holding one message from user "2" that Ann has not read, so the message
        // badge shows next to the unread notification's badge.
        chat.id = "1_2";
        chat.members.addAll(List.of("1", "2"));
        JsonObject message = new JsonObject();
        message.addProperty("Id", 1);
        message.addProperty("SenderId", "2");
        chat.messages.add(message);
        backend.chat.conversations.put(chat.id, chat);
        MainFeedActivity activity = open(new Intent());
        TestSupport.await(() -> activity.newNotificationIcon.getVisibility() == View.VISIBLE
                && activity.newMessageIcon.getVisibility() == View.VISIBLE);
        backend.feed.notifications.get(id).get(0).addProperty("IsRead", true);
        // Marks Ann as having read up to message Id 1, the only message in the conversation.
        chat.read.put(id, 1L);
        // pause then resume refetches both counts, and the badges go away.
        screen.pause().resume();
        TestSupport.await(() -> activity.newNotificationIcon.getVisibility() == View.GONE
                && activity.newMessageIcon.getVisibility() == View.GONE);
    }

    @Test
    public void startChecksTheVersionAndEnqueuesTheAppService() throws Exception {
        // A newer version in the stub makes the start-up check show the new-version dialog.
        backend.feed.latestVersion = "9.0";
        open(new Intent());
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.main_new_version), dialogText());
        TestSupport.await(() -> {
            try {
                // The feed enqueues AppService as unique work "tl-app-service"; get() on the
                // future throws checked exceptions, which are rethrown as AssertionError inside
                // the lambda.
                return WorkManager.getInstance(app).getWorkInfosForUniqueWork("tl-app-service").get().size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void questionsPopUpOneAtATimeTenSecondsApartSkippingSeenOnes() {
        String[] names = {"a", "b", "c"};
        for (String name : names) {
            // Each post is made a question for Ann by setting Receiver on the stub's own object.
            post(name).add("Receiver", user);
        }
        // Post "b" (id "2") counts as seen and is never shown.
        QuestionCache.getInstance().seenIds.add("2");
        open(new Intent());
        TestSupport.await(() -> served("POST /api/app/version") == 1 && !QuestionCache.getInstance().questions.isEmpty());
        // Nothing shows in the first nine seconds.
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each ten-second step shows at most one question; it is dismissed so the next step's
            // isShowing check sees only a new dialog. Three steps give "c", then "a", then
            // nothing.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                shown.add(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
                dialog.dismiss();
            }
        }
        assertEquals(List.of("c", "a"), shown);
    }

    @Test
    public void ageGateOpensTheNoticeForEachAge() {
        // With the confirmation off and Age "20", the over-16 notice starts during setup, with no
        // wait needed.
        user.addProperty("Is16OrOverConfirmed", false);
        MainFeedActivity over16 = open(new Intent());
        assertEquals(AgeNoticeOver16Activity.class.getName(), shadowOf(over16).getNextStartedActivity().getComponent().getClassName());
        // At Age "14", the below-16 notice starts only after the login-info request, so the test
        // waits for it.
        user.addProperty("Age", "14");
        MainFeedActivity under16 = open(new Intent());
        TestSupport.await(() -> shadowOf(under16).peekNextStartedActivity() != null);
        assertTrue(backend.served("POST /api/users/login-info"));
        assertEquals(AgeNoticeBelow16Activity.class.getName(), shadowOf(under16).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailySurveyInItsSlotAndSurveyEventsOpenTheSurvey() {
        user.addProperty("IsSurveyOptIn", true);
        // The opt-in and time slot make the survey start on open; the survey event posted below
        // starts it again, with questions containing "calm".
        user.addProperty("SurveyTimeId", TestSupport.surveySlot() + 1);
        MainFeedActivity activity = open(new Intent());
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SurveyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        EventBus.getDefault().post(EventBusType.NOTIFY_SHOW_SCREEN_SURVEY);
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("talklife.intent.survey_questions").contains("calm"));
    }

    @Test
    public void giftCardExtraAndEventShowTheCardAndDeepLinksOpenTheirScreen() {
        JsonObject card = post("A card for you");
        card.add("Receiver", user);
        card.addProperty("GiftCardUrl", backend.url() + "card.png");
        // Links resolve as the host resolves them: post and profile links to this screen, others to the splash.
        PackageManager packages = app.getPackageManager();
        // Links resolve by the manifest's filters: post and profile links go to MainFeedActivity,
        // other links to the splash.
        assertEquals(SplashActivity.class.getName(), new Intent(Intent.ACTION_VIEW, Uri.parse("talklife://open?hash=a1"))
                .resolveActivity(packages).getClassName());
        assertEquals(MainFeedActivity.class.getName(), new Intent(Intent.ACTION_VIEW, Uri.parse("talklife://profile/1"))
                .resolveActivity(packages).getClassName());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("talklife://post/1"));
        assertEquals(MainFeedActivity.class.getName(), link.resolveActivity(packages).getClassName());
        // The gift-card extra "1" together with the post link makes the feed start the post's
        // detail and show the card dialog, and the stub marks the card as viewed.
        MainFeedActivity activity = open(link.putExtra("talklife.extra.question.gift.card.id", "1"));
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("talklife.intent.post_detail_id"));
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A card for you", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(card.get("IsCardViewed").getAsBoolean());
        dialog.dismiss();

        // The event is dropped for a card already seen unless it came from a notification.
        EventBusType.NOTIFY_SHOW_GIFT_CARD.setExtraData("1");
        EventBus.getDefault().post(EventBusType.NOTIFY_SHOW_GIFT_CARD);
        // The second gift-card request is made, but the latest dialog is still the first one, so
        // no new card dialog showed.
        TestSupport.await(() -> served("POST /api/posts/gift-card") == 2);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void flaggedUserIsOfferedCrisisSupportOnce() {
        user.addProperty("ShowCrisisSupportOnce", true);
        // The flagged user is sent to CrisisSupportActivity with IS_SHOW_ONCE, and the stub
        // records the offer as denied for "1".
        CrisisSupportActivity offer = GiftTest.next(open(new Intent()), CrisisSupportActivity.class);
        assertTrue(offer.getIntent().getBooleanExtra("IS_SHOW_ONCE", false));
        TestSupport.await(() -> backend.wellness.deniedCrisis.contains("1"));
        MainFeedActivity again = open(new Intent());
        // The second open is waited for through its version check; a further second of idling lets
        // any started activity appear.
        TestSupport.await(() -> served("POST /api/app/version") == 2);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Drains every intent the second screen started; none may be the crisis offer.
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertNotEquals(CrisisSupportActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void backClosesTheDrawersThenGoesToTheFeedThenSignsOut() {
        MainFeedActivity activity = open(new Intent());
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        // The first back press only closes the open drawer.
        activity.onBackPressed();
        frames(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.mainPager.setCurrentItem(2, false);
        // From another page, back returns to the feed page; from the feed page it finishes and
        // clears the auth token.
        activity.onBackPressed();
        assertEquals(0, activity.mainPager.getCurrentItem());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(settings().getAuthToken());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rendersTheMainScreen() throws Exception {
        String id = post("I passed my driving test today!").get("Id").getAsString();
        for (String comment : new String[]{"Well done!", "Congrats", "Amazing"}) {
            backend.posts.addComment(id, "1", comment);
        }
        post("Feeling a bit lonely tonight, anyone around to talk?");
        MainFeedActivity activity = open(new Intent());
        TestSupport.await(() -> shown(feed(activity, 0)).size() == 2);
        png(activity, "MainFeedActivity");
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        png(activity, "MainFeedActivity_left");
        activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        activity.drawerLayout.openDrawer(GravityCompat.END, false);
        png(activity, "MainFeedActivity_right");
    }

    // Draws frames as the host does while animations (the drawers') run.
    private static void frames(Activity activity) {
        // Sixty steps of 16 ms, about one second, each drawn into an off-screen canvas so the
        // drawer animations advance and end.
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out window size; createBitmap throws on a zero width or
        // height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    private static void png(Activity activity, String name) throws Exception {
        // Half a second of idling first, so pending loads and layout finish before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality argument has no effect; the file goes to
            // target/screens/<name>.png.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
