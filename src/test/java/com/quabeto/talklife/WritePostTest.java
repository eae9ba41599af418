/*
 * Robolectric tests of writing posts (normal and quick flows, gallery photo, editing, deleting,
 * trigger words), of Previous posts, the private diary and search, all against a stub backend.
 * setUp signs Ann in the same way the wellness tests do, and each test drives screens through
 * small helpers: open starts the write screen, writeSteps walks mood, category and text, step
 * reads the fragment currently in fl_content, and post taps post and waits for the screen to
 * finish. Assertions read the stub's stores (posts, images, saved keywords) and its request log
 * through served() to check both what the app sent and how often it asked. The class also acts as
 * an EventBus subscriber in the trigger word test, keeping the last event in the event field.
 */
package com.quabeto.talklife;

import static org.junit.Assert.*;
import static com.quabeto.talklife.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.*;
import com.quabeto.talklife.model.*;
import com.quabeto.talklife.model.SearchDTO.eSearchDTOType;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import app.main.core.fragments.*;
import app.shared.core.fragments.FeedFragment;
import app.shared.core.manager.AppConfigProvider;
import stubs.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class WritePostTest {

    /**
     * A fresh instance is made for each test, so now is fixed per test and all relative timestamps
     * share one base.
     */
    StubBackend backend;
    TLApplication app = ApplicationProvider.getApplicationContext();
    JsonObject me;
    long now = System.currentTimeMillis();
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    static final long DAY = 86400000L;
    /**
     * Last event delivered to onEvent; stays null unless this instance is registered.
     */
    public EventBusType event;

    /** Signs Ann in and gives the app its config, as the splash and login do. */
    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend(app);
        me = backend.accounts.addUser("ann@example.com", "secret1", "Ann");
        AppConfigProvider settings = AppConfigProvider.getInstance(app);
        // The token is issued for Ann's Id, so the stored token and user match.
        settings.saveAuthToken(backend.accounts.signIn(id(me)));
        settings.saveUser(new Gson().fromJson(me, Users.class));
        settings.setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        TestSupport.reset();
    }

    /**
     * Reads the stub's "Id" member as a string; a record without it fails with a
     * NullPointerException.
     */
    String id(JsonObject object) {
        return object.get("Id").getAsString();
    }

    /** The write screen as the main feed's write button starts it. */
    WritePostActivity open(boolean quick) {
        // Random off; the quick flag chooses whether writing comes first or the mood step does.
        return start(WritePostActivity.class, new Intent(app, WritePostActivity.class)
                .putExtra("talklife.extra.is.talklife.random", false).putExtra("IS_QUICK_FLOW", quick));
    }

    /**
     * Idling a second after the click runs posted work and fragment transactions before the caller
     * checks the result.
     */
    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The current write step is whatever fragment sits in fl_content.
     */
    Object step(WritePostActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /**
     * No idle here, so callers follow a pick with click to let its effects run.
     */
    void pick(Activity activity, int group, int child) {
        ((ViewGroup) activity.findViewById(group)).getChildAt(child).performClick();
    }

    void awaitCategories(WritePostActivity activity) {
        // Categories load from the backend, so the category step appears only after polling.
        await(() -> step(activity) instanceof CategoryListFragment);
    }

    /** The normal flow up to the post button: a mood, a category from the stub (none if -1), the text. */
    void writeSteps(WritePostActivity activity, int category, String text) {
        // Mood child 2 is sent as NewMood "Afraid", as the gallery test asserts.
        pick(activity, R.id.fl_moods, 2);
        click(activity, R.id.btn_next);
        awaitCategories(activity);
        // A category of -1 skips the choice; index 1 is sent as "Relationships" and 2 as "School".
        if (category >= 0) {
            pick(activity, R.id.rg_categories, category);
        }
        // The second Next shows the text step; the text is set without idling because nothing
        // waits on it.
        click(activity, R.id.btn_next);
        ((EditText) activity.findViewById(R.id.et_content)).setText(text);
    }

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started activity; fails with a NullPointerException if none was started.
     */
    String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Returns the finished activity so callers can read its result code and next launch.
     */
    WritePostActivity post(WritePostActivity activity) {
        click(activity, R.id.btn_post);
        await(activity::isFinishing);
        return activity;
    }

    @Test
    public void writesPostWithMoodCategoryTextAndGalleryPhoto() throws Exception {
        WritePostActivity writer = open(false);
        assertTrue(step(writer) instanceof StartStepFragment);
        writeSteps(writer, 1, "A long day at school");
        click(writer, R.id.btn_gallery);
        // The permission grant is simulated by calling the callback with request code 2 and the
        // permissions the screen last requested.
        writer.onRequestPermissionsResult(2, shadowOf(writer).getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(writer).getNextStartedActivityForResult().intent;
        // A real 40×30 PNG in the cache dir lets the screen decode the returned Uri.
        File photo = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers the gallery result to onActivityResult, which switches the post
        // to a photo.
        shadowOf(writer).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(FeedType.PHOTO, writer.feedType);
        post(writer);
        JsonObject post = backend.writing.posts.get(0);
        assertEquals("A long day at school", post.get("Content").getAsString());
        assertEquals("Afraid", post.get("NewMood").getAsString());
        assertEquals("Relationships", post.getAsJsonObject("Category").get("Name").getAsString());
        // The stub keeps uploaded images by post Id; the bytes must equal what the screen
        // prepared.
        assertArrayEquals(writer.imageBytes, backend.writing.images.get(id(post)));
        assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());
        // The categories are cached: the next post doesn't ask for them.
        writeSteps(open(false), 0, "x");
        // Two write screens, one categories request: the second reads the cache.
        assertEquals(1, backend.log.stream().filter("POST /api/categories"::equals).count());
    }

    @Test
    public void noCategoryShowsMessageAndSendsNothing() {
        WritePostActivity writer = open(false);
        writeSteps(writer, -1, "No category");
        // With no category the post button shows a message dialog instead of sending.
        click(writer, R.id.btn_post);
        assertEquals(app.getString(R.string.msg_please_choose_category), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        // Neither a create request nor finishing may follow.
        assertFalse(backend.served("POST /api/posts/create") || writer.isFinishing());
    }

    @Test
    public void quickFlowWritesFirstThenMoodThenCategoryAndPosts() {
        WritePostActivity writer = open(true);
        // The quick flow opens on the text step, where the post button reads write_next.
        assertTrue(step(writer) instanceof WritePostFragment);
        assertEquals(app.getString(R.string.write_next), text(writer, R.id.btn_post));
        ((EditText) writer.findViewById(R.id.et_content)).setText("Quick one");
        // In the quick flow post moves on to the mood step rather than sending.
        click(writer, R.id.btn_post);
        assertTrue(step(writer) instanceof StartStepFragment);
        click(writer, R.id.btn_next);
        awaitCategories(writer);
        // On the last step Next reads write_post because it sends the post.
        assertEquals(app.getString(R.string.write_post), text(writer, R.id.btn_next));
        pick(writer, R.id.rg_categories, 2);
        click(writer, R.id.btn_next);
        await(writer::isFinishing);
        JsonObject post = backend.writing.posts.get(0);
        assertEquals("Quick one", post.get("Content").getAsString());
        assertEquals("School", post.getAsJsonObject("Category").get("Name").getAsString());
        // No mood was picked in this flow, and the post carries IsNoneStatus true.
        assertTrue(post.get("IsNoneStatus").getAsBoolean());
    }

    /** The author edits a post from its options, opened from Previous posts. */
    @Test
    public void ownPostEditedFromItsOptionsSendsOnlyTheContent() {
        // The misspelt text makes the edit visible as a change.
        JsonObject stored = add("Frist version", false, now);
        // A one-element array lets the lambda record the body; the wrapper delegates to the stub's
        // route so the stored post is still updated.
        JsonObject[] sent = new JsonObject[1];
        StubBackend.Route edit = backend.routes.get("POST /api/posts/edit");
        backend.routes.put("POST /api/posts/edit", request -> {
            sent[0] = request.body;
            return edit.handle(request);
        });
        PreviousPostActivity list = previousPosts();
        // Two items: the header and Ann's one post.
        await(() -> list.items.size() == 2);
        PostDetailActivity detail = firstPost(list);
        // Option 0 is edit; it opens the write screen for a result with code 5.
        TestSupport.postOption(detail, 0);
        IntentForResult writer = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(5, writer.requestCode);
        WritePostActivity editor = start(WritePostActivity.class, writer.intent);
        EditText input = editor.findViewById(R.id.et_content);
        assertEquals("Frist version", input.getText().toString());
        input.setText("First version");
        assertEquals(Activity.RESULT_OK, shadowOf(post(editor)).getResultCode());
        // The edit body must hold only the new content, no other field.
        assertEquals("{\"Content\":\"First version\"}", sent[0].toString());
        assertEquals("First version", stored.get("Content").getAsString());
        // The result is passed back by hand; the detail screen then reloads and shows the new
        // text.
        shadowOf(detail).receiveResult(writer.intent, Activity.RESULT_OK, new Intent());
        await(() -> "First version".equals(detail.question.getContent()));
        list.reloadFromStart(); // pulled to refresh
        // Index 1 is the first post after the header.
        await(() -> list.items.size() == 2 && "First version".equals(((QuestionDTO) list.items.get(1)).getContent()));
    }

    /** The author deletes a post from its options, opened from Previous posts, whose refresh no longer lists it. */
    @Test
    public void ownPostDeletedFromItsOptionsLeavesPreviousPosts() {
        add("Kept", false, now - 1);
        // The deleted post is newer, so it is the first row that firstPost opens; option 1 deletes
        // it.
        add("Deleted", false, now);
        PreviousPostActivity list = previousPosts();
        // Three items: the header and two posts.
        await(() -> list.items.size() == 3);
        PostDetailActivity detail = firstPost(list);
        TestSupport.postOption(detail, 1);
        await(detail::isFinishing);
        list.reloadFromStart(); // pulled to refresh
        await(() -> list.items.size() == 2 && "Kept".equals(((QuestionDTO) list.items.get(1)).getContent()));
    }

    /** The post screen of Previous posts' first row, as its tap opens it. */
    PostDetailActivity firstPost(PreviousPostActivity list) {
        // Row 1 is the first post after the header; its tap starts the detail for a result.
        row(list.recyclerView, 1, R.id.ll_content).performClick();
        return start(PostDetailActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
    }

    @Subscribe
    public void onEvent(EventBusType type) {
        event = type;
    }

    @Test
    public void triggerWordOpensCrisisOtherwiseSurveyFollowUp() {
        WritePostActivity first = open(false);
        // The trigger words load asynchronously and must be present before the text is checked.
        await(() -> first.triggerWords != null);
        writeSteps(first, 0, "I want to kill myself");
        // A text with a trigger word opens the crisis screen after posting.
        assertEquals(NewCrisisActivity.class.getName(), next(post(first)));
        // With the stub's survey flag on, a calm post opens nothing and posts the survey intro
        // event instead.
        backend.writing.selfHarmSurvey = true;
        EventBus.getDefault().register(this);
        WritePostActivity second = open(false);
        await(() -> second.triggerWords != null);
        writeSteps(second, 0, "Just a calm evening");
        assertNull(shadowOf(post(second)).getNextStartedActivity());
        assertEquals(EventBusType.NOTIFY_SHOW_SELF_HARM_SURVEY_INTRO_AFTER_20s, event);
    }

    JsonObject add(String text, boolean diary, long at) {
        // at is an epoch time in milliseconds; diary marks the post private.
        return backend.writing.addPost(me, text, diary, at);
    }

    /** n posts of Ann, one every three days back from now. */
    void posts(String text, int n, boolean diary) {
        // For n = 3 this adds "Mine 0" now, "Mine 1" three days ago and "Mine 2" six days ago.
        for (int i = 0; i < n; i++) {
            add(text + " " + i, diary, now - i * 3 * DAY);
        }
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent means a plain intent for the activity class.
        return Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent).setup().get();
    }

    PreviousPostActivity previousPosts() {
        // Previous posts are opened for Ann's own profile Id.
        return start(PreviousPostActivity.class, new Intent(app, PreviousPostActivity.class)
                .putExtra("talklife.intent.profile_id", id(me)));
    }

    SearchKeywordActivity keyword(String keyword) {
        // The KEYWORD extra starts the search already filled in.
        return start(SearchKeywordActivity.class, new Intent(app, SearchKeywordActivity.class).putExtra("KEYWORD", keyword));
    }

    void idle() {
        // idleFor advances the main looper clock one second, running tasks due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    void scroll(RecyclerView list) {
        // Scrolling far past the end reaches the last row, which asks for the next page.
        list.scrollBy(0, 100000);
        idle();
    }

    /**
     * getChildAt counts attached views, not adapter positions, so it matches positions only while
     * the list is unscrolled.
     */
    View row(RecyclerView list, int position, int id) {
        return list.getChildAt(position).findViewById(id);
    }

    void search(SearchKeywordActivity keywordSearch, String text) {
        keywordSearch.searchInput.setText(text);
        // IME_ACTION_SEARCH mimics the keyboard's search key.
        keywordSearch.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    long served(String path) {
        // Counts exact log entries such as "POST /api/search".
        return backend.log.stream().filter(path::equals).count();
    }

    @Test
    public void previousPostsComePageByPageWithoutPrivateOrAnonymousAndOpen() {
        // 22 public posts plus one diary entry and one anonymous post, which Previous posts must
        // leave out.
        posts("Mine", 22, false);
        add("Secret", true, now - 1);
        add("Unnamed", false, now - 2).addProperty("IsAnonymous", true);
        PreviousPostActivity list = previousPosts();
        // The first page holds 20 posts besides the headers.
        await(() -> list.items.size() - list.headerCount == 20);
        assertTrue(list.headerCount >= 2);
        row(list.recyclerView, 1, R.id.ll_content).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        // The tapped row opens the detail with the post Id "1".
        assertEquals("1", open.getStringExtra("talklife.intent.post_detail_id"));
        scroll(list.recyclerView);
        // Scrolling loads the last 2 public posts: 22 in all, without the private or anonymous
        // one.
        await(() -> list.items.size() - list.headerCount == 22);
        scroll(list.recyclerView);
        // The third scroll makes no request: the list has ended, so two requests in all.
        assertEquals(2, served("GET /api/posts/user"));
    }

    @Test
    public void diaryListsEntriesByMonthOpensOneAndSearchesThem() {
        // The two diary entries are 40 days apart, always in different months, so the diary shows
        // two month headers; the public post is left out.
        add("Walk in the park", true, now - 40 * DAY);
        add("Rainy walk home", true, now);
        add("A public walk", false, now);
        PrivateDiaryActivity diary = start(PrivateDiaryActivity.class, null);
        // Four items: two headers and two entries.
        await(() -> diary.items.size() == 4);
        assertEquals(2, diary.headerCount);
        row(diary.recyclerView, 1, R.id.ll_content).performClick();
        IntentForResult open = shadowOf(diary).getNextStartedActivityForResult();
        assertEquals(FeedFragment.REQUEST_POST_DETAIL, open.requestCode);
        // The first row is the newer entry, Id "2", opened with the detail request code.
        assertEquals("2", open.intent.getStringExtra("talklife.intent.post_detail_id"));
        diary.findViewById(R.id.ib_search).performClick();
        SearchKeywordActivity keywordSearch = start(SearchKeywordActivity.class, shadowOf(diary).getNextStartedActivity());
        search(keywordSearch, "walk");
        // The diary search for "walk" finds two results.
        await(() -> keywordSearch.results.size() == 2);
    }

    @Test
    public void newDiaryEntryIsAPrivatePostThatTheDiaryShows() {
        PrivateDiaryActivity diary = start(PrivateDiaryActivity.class, null);
        // An empty diary shows its empty view once loading ends.
        await(() -> diary.emptyView.getVisibility() == View.VISIBLE);
        diary.findViewById(R.id.ib_new).performClick();
        await(() -> shadowOf(diary).peekNextStartedActivityForResult() != null);
        IntentForResult write = shadowOf(diary).getNextStartedActivityForResult();
        // The new entry opens the write screen with request code 5.
        assertEquals(5, write.requestCode);
        WritePostActivity writer = start(WritePostActivity.class, write.intent);
        writeSteps(writer, 0, "Dear diary");
        // Diary entries hide the anonymous checkbox.
        assertEquals(View.GONE, writer.findViewById(R.id.cb_anonymous).getVisibility());
        post(writer);
        assertTrue(backend.writing.posts.get(0).get("IsPrivate").getAsBoolean());
        // The writer's result is forwarded by hand so the diary reloads.
        shadowOf(diary).receiveResult(write.intent, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
        // Two items: a header and the new entry, with the empty view hidden.
        await(() -> diary.items.size() == 2 && diary.emptyView.getVisibility() == View.GONE);
    }

    @Test
    public void swipingAnEntryShowsShareWhichAsksThenShares() {
        JsonObject entry = add("Share me", true, now);
        PrivateDiaryActivity diary = start(PrivateDiaryActivity.class, null);
        await(() -> diary.items.size() == 2);
        swipe(diary.recyclerView);
        // The swipe slides the row content left, uncovering its buttons.
        assertTrue(row(diary.recyclerView, 1, R.id.ll_content).getTranslationX() < 0);
        row(diary.recyclerView, 1, R.id.btn_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog shares the entry; the list item and the stub's record both become
        // shared.
        await(() -> ((QuestionDTO) diary.items.get(1)).isShared());
        assertTrue(entry.get("IsShared").getAsBoolean());
        // Idling lets the row rebind and show its shared label.
        idle();
        assertEquals(View.VISIBLE, row(diary.recyclerView, 1, R.id.tv_shared).getVisibility());
    }

    /** Drags the list's second row to the left. */
    void swipe(RecyclerView list) {
        View row = list.getChildAt(1);
        // All events share this down time; each later one is 10 ms on.
        long time = SystemClock.uptimeMillis();
        // The drag starts 20 px from the list's right edge, halfway down the row.
        float x = list.getWidth() - 20, y = row.getY() + row.getHeight() / 2f;
        for (int i = 0; i < 4; i++) { // down, move, move, up
            // x falls by 150 px per event, so the finger travels 450 px left from down to up.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x - i * 150, y, 0));
        }
        idle();
    }

    @Test
    public void searchSavesTheKeywordWhoseHistoryReopensIt() {
        add("Rain again today", false, now);
        // "Grey skies" does not contain "rain" but gets a comment that does, so the search finds
        // one post and one comment.
        String grey = id(add("Grey skies", false, now - 1));
        backend.posts.addComment(grey, id(me), "More rain here");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup();
        SearchActivity searchPage = controller.get();
        searchPage.searchText.performClick();
        SearchKeywordActivity keywordSearch = start(SearchKeywordActivity.class, shadowOf(searchPage).getNextStartedActivity());
        search(keywordSearch, "rain");
        await(() -> keywordSearch.results.size() == 2);
        idle();
        // Child 1 is the comment; tapping it opens the post it belongs to.
        keywordSearch.recyclerView.getChildAt(1).performClick(); // the comment opens its post
        Intent open = shadowOf(keywordSearch).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(grey, open.getStringExtra("talklife.intent.post_detail_id"));
        // Searching saves the keyword for Ann on the stub.
        await(() -> backend.writing.keywordsByUser.containsKey(id(me)));
        // Pausing and resuming makes the search page reload its keyword history.
        controller.pause().resume();
        await(() -> searchPage.keywordLayout.getChildCount() == 1);
        searchPage.keywordLayout.getChildAt(0).performClick();
        // A history chip reopens the search filled in with its keyword and its results.
        SearchKeywordActivity reopened = start(SearchKeywordActivity.class, shadowOf(searchPage).getNextStartedActivity());
        assertEquals("rain", reopened.searchInput.getText().toString());
        await(() -> reopened.results.size() == 2);
    }

    @Test
    public void searchResultsComePageByPageToTheEnd() {
        posts("Sunny", 25, false);
        SearchKeywordActivity keywordSearch = keyword("sunny");
        // 25 matches arrive as a page of 20 and then the remaining 5.
        await(() -> keywordSearch.results.size() == 20);
        scroll(keywordSearch.recyclerView);
        await(() -> keywordSearch.results.size() == 25);
        scroll(keywordSearch.recyclerView);
        // After the last short page the list is marked ended and a further scroll sends no
        // request.
        assertTrue(keywordSearch.endReached);
        assertEquals(2, served("POST /api/search"));
    }

    @Test
    public void emptySearchShowsViewedProfiles() {
        JsonObject bob = backend.accounts.addUser("bob@example.com", "secret2", "Bob");
        // Viewing Bob's profile records him as a viewed profile.
        ProfileActivity profile = start(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("talklife.intent.profile_id", id(bob)));
        await(() -> text(profile, R.id.tv_name).equals("Bob"));
        SearchKeywordActivity keywordSearch = start(SearchKeywordActivity.class, null);
        // An empty search shows viewed profiles instead of results.
        await(() -> keywordSearch.results.size() == 1 && keywordSearch.results.get(0).getType() == eSearchDTOType.VIEWER_PROFILE);
        search(keywordSearch, "bob");
        // Typing replaces them with user results; closing the search brings the viewed profiles
        // back.
        await(() -> keywordSearch.results.get(0).getType() == eSearchDTOType.USER);
        keywordSearch.findViewById(R.id.iv_close).performClick();
        await(() -> keywordSearch.results.get(0).getType() == eSearchDTOType.VIEWER_PROFILE);
        // The viewed list is fetched once; showing it again reuses it.
        assertEquals(1, served("POST /api/profiles/viewed"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screens() throws Exception {
        WritePostActivity writer = open(true);
        ((EditText) writer.findViewById(R.id.et_content)).setText("A long day at school, but the evening was calm.");
        png(writer, "WritePostActivity-1-text");
        click(writer, R.id.btn_post);
        pick(writer, R.id.fl_moods, 4);
        png(writer, "WritePostActivity-2-mood");
        click(writer, R.id.btn_next);
        awaitCategories(writer);
        pick(writer, R.id.rg_categories, 2);
        png(writer, "WritePostActivity-3-category");
        posts("Rain on the window", 8, true);
        posts("Sunny walk", 8, false);
        PrivateDiaryActivity diary = start(PrivateDiaryActivity.class, null);
        await(() -> diary.items.size() > 8);
        swipe(diary.recyclerView);
        png(diary, "PrivateDiaryActivity");
        PreviousPostActivity previous = previousPosts();
        await(() -> previous.items.size() > 8);
        png(previous, "PreviousPostActivity");
        // Saved keywords are placed directly in the stub so the page shows two chips without
        // searching.
        backend.writing.keywordsByUser.put(id(me), new LinkedList<>(List.of("walk", "rain")));
        SearchActivity searchPage = start(SearchActivity.class, null);
        await(() -> searchPage.keywordLayout.getChildCount() == 2);
        png(searchPage, "SearchActivity");
        SearchKeywordActivity keywordSearch = keyword("walk");
        // Only the 8 "Sunny walk" posts match "walk".
        await(() -> keywordSearch.results.size() == 8);
        png(keywordSearch, "SearchKeywordActivity");
    }

    void png(Activity activity, String name) throws Exception {
        // Idling first lets pending layout and drawing finish.
        idle();
        View decor = activity.getWindow().getDecorView();
        // The screen must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The folder is made relative to the working directory if missing; each image is named
        // after its screen.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
