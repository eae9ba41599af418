package com.quabeto.talklife;

import static org.junit.Assert.*;
import static com.quabeto.talklife.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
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
import app.shared.core.manager.AppConfigProvider;
import stubs.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class WritePostTest {

    StubBackend backend;
    TLApplication app = ApplicationProvider.getApplicationContext();
    JsonObject me;
    long now = System.currentTimeMillis();
    static final long DAY = 86400000L;
    public EventBusType event;

    /** Signs Ann in and gives the app its config, as the splash and login do. */
    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend(app);
        me = backend.accounts.addUser("ann@example.com", "secret1", "Ann");
        AppConfigProvider p = AppConfigProvider.getInstance(app);
        p.saveAuthToken(backend.accounts.signIn(id(me)));
        p.saveUser(new Gson().fromJson(me, Users.class));
        p.setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        TestSupport.reset();
    }

    String id(JsonObject o) {
        return o.get("Id").getAsString();
    }

    /** The write screen as the main feed's write button starts it. */
    WritePostActivity open(boolean quick) {
        return start(WritePostActivity.class, new Intent(app, WritePostActivity.class)
                .putExtra("talklife.extra.is.talklife.random", false).putExtra("IS_QUICK_FLOW", quick));
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    Object step(WritePostActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    void pick(Activity a, int group, int child) {
        ((ViewGroup) a.findViewById(group)).getChildAt(child).performClick();
    }

    void awaitCategories(WritePostActivity a) {
        await(() -> step(a) instanceof CategoryListFragment);
    }

    /** The normal flow up to the post button: a mood, a category from the stub (none if -1), the text. */
    void writeSteps(WritePostActivity a, int category, String text) {
        pick(a, R.id.fl_moods, 2);
        click(a, R.id.btn_next);
        awaitCategories(a);
        if (category >= 0) {
            pick(a, R.id.rg_categories, category);
        }
        click(a, R.id.btn_next);
        ((EditText) a.findViewById(R.id.et_content)).setText(text);
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    WritePostActivity post(WritePostActivity a) {
        click(a, R.id.btn_post);
        await(a::isFinishing);
        return a;
    }

    @Test
    public void writesPostWithMoodCategoryTextAndGalleryPhoto() throws Exception {
        WritePostActivity a = open(false);
        assertTrue(step(a) instanceof StartStepFragment);
        writeSteps(a, 1, "A long day at school");
        click(a, R.id.btn_gallery);
        a.onRequestPermissionsResult(2, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[]{0});
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(FeedType.PHOTO, a.feedType);
        post(a);
        JsonObject p = backend.writing.posts.get(0);
        assertEquals("A long day at school", p.get("Content").getAsString());
        assertEquals("Afraid", p.get("NewMood").getAsString());
        assertEquals("Relationships", p.getAsJsonObject("Category").get("Name").getAsString());
        assertArrayEquals(a.imageBytes, backend.writing.images.get(id(p)));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The categories are cached: the next post doesn't ask for them.
        writeSteps(open(false), 0, "x");
        assertEquals(1, backend.log.stream().filter("POST /api/categories"::equals).count());
    }

    @Test
    public void noCategoryShowsMessageAndSendsNothing() {
        WritePostActivity a = open(false);
        writeSteps(a, -1, "No category");
        click(a, R.id.btn_post);
        assertEquals(app.getString(R.string.msg_please_choose_category), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        assertFalse(backend.served("POST /api/posts/create") || a.isFinishing());
    }

    @Test
    public void quickFlowWritesFirstThenMoodThenCategoryAndPosts() {
        WritePostActivity a = open(true);
        assertTrue(step(a) instanceof WritePostFragment);
        assertEquals(app.getString(R.string.write_next), text(a, R.id.btn_post));
        ((EditText) a.findViewById(R.id.et_content)).setText("Quick one");
        click(a, R.id.btn_post);
        assertTrue(step(a) instanceof StartStepFragment);
        click(a, R.id.btn_next);
        awaitCategories(a);
        assertEquals(app.getString(R.string.write_post), text(a, R.id.btn_next));
        pick(a, R.id.rg_categories, 2);
        click(a, R.id.btn_next);
        await(a::isFinishing);
        JsonObject p = backend.writing.posts.get(0);
        assertEquals("Quick one", p.get("Content").getAsString());
        assertEquals("School", p.getAsJsonObject("Category").get("Name").getAsString());
        assertTrue(p.get("IsNoneStatus").getAsBoolean());
    }

    /** The author edits a post from its options, opened from Previous posts. */
    @Test
    public void ownPostEditedFromItsOptionsSendsOnlyTheContent() {
        JsonObject stored = add("Frist version", false, now);
        JsonObject[] sent = new JsonObject[1];
        StubBackend.Route edit = backend.routes.get("POST /api/posts/edit");
        backend.routes.put("POST /api/posts/edit", r -> {
            sent[0] = r.body;
            return edit.handle(r);
        });
        PreviousPostActivity list = previousPosts();
        await(() -> list.items.size() == 2);
        PostDetailActivity detail = firstPost(list);
        TestSupport.postOption(detail, 0);
        IntentForResult writer = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(5, writer.requestCode);
        WritePostActivity a = start(WritePostActivity.class, writer.intent);
        EditText input = a.findViewById(R.id.et_content);
        assertEquals("Frist version", input.getText().toString());
        input.setText("First version");
        assertEquals(Activity.RESULT_OK, shadowOf(post(a)).getResultCode());
        assertEquals("{\"Content\":\"First version\"}", sent[0].toString());
        assertEquals("First version", stored.get("Content").getAsString());
        shadowOf(detail).receiveResult(writer.intent, Activity.RESULT_OK, new Intent());
        await(() -> "First version".equals(detail.question.getContent()));
        list.reloadFromStart(); // pulled to refresh
        await(() -> list.items.size() == 2 && "First version".equals(((QuestionDTO) list.items.get(1)).getContent()));
    }

    /** The author deletes a post from its options, opened from Previous posts, whose refresh no longer lists it. */
    @Test
    public void ownPostDeletedFromItsOptionsLeavesPreviousPosts() {
        add("Kept", false, now - 1);
        add("Deleted", false, now);
        PreviousPostActivity list = previousPosts();
        await(() -> list.items.size() == 3);
        PostDetailActivity detail = firstPost(list);
        TestSupport.postOption(detail, 1);
        await(detail::isFinishing);
        list.reloadFromStart(); // pulled to refresh
        await(() -> list.items.size() == 2 && "Kept".equals(((QuestionDTO) list.items.get(1)).getContent()));
    }

    /** The post screen of Previous posts' first row, as its tap opens it. */
    PostDetailActivity firstPost(PreviousPostActivity list) {
        row(list.recyclerView, 1, R.id.ll_content).performClick();
        return start(PostDetailActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
    }

    @Subscribe
    public void onEvent(EventBusType type) {
        event = type;
    }

    @Test
    public void triggerWordOpensCrisisOtherwiseSurveyFollowUp() {
        WritePostActivity a = open(false);
        await(() -> a.triggerWords != null);
        writeSteps(a, 0, "I want to kill myself");
        assertEquals(NewCrisisActivity.class.getName(), next(post(a)));
        backend.writing.selfHarmSurvey = true;
        EventBus.getDefault().register(this);
        WritePostActivity b = open(false);
        await(() -> b.triggerWords != null);
        writeSteps(b, 0, "Just a calm evening");
        assertNull(shadowOf(post(b)).getNextStartedActivity());
        assertEquals(EventBusType.NOTIFY_SHOW_SELF_HARM_SURVEY_INTRO_AFTER_20s, event);
    }

    JsonObject add(String text, boolean diary, long at) {
        return backend.writing.addPost(me, text, diary, at);
    }

    /** n posts of Ann, one every three days back from now. */
    void posts(String text, int n, boolean diary) {
        for (int i = 0; i < n; i++) {
            add(text + " " + i, diary, now - i * 3 * DAY);
        }
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent).setup().get();
    }

    PreviousPostActivity previousPosts() {
        return start(PreviousPostActivity.class, new Intent(app, PreviousPostActivity.class)
                .putExtra("talklife.intent.profile_id", id(me)));
    }

    SearchKeywordActivity keyword(String keyword) {
        return start(SearchKeywordActivity.class, new Intent(app, SearchKeywordActivity.class).putExtra("KEYWORD", keyword));
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    void scroll(RecyclerView list) {
        list.scrollBy(0, 100000);
        idle();
    }

    View row(RecyclerView list, int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    void search(SearchKeywordActivity s, String text) {
        s.searchInput.setText(text);
        s.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    long served(String path) {
        return backend.log.stream().filter(path::equals).count();
    }

    @Test
    public void previousPostsComePageByPageWithoutPrivateOrAnonymousAndOpen() {
        posts("Mine", 22, false);
        add("Secret", true, now - 1);
        add("Unnamed", false, now - 2).addProperty("IsAnonymous", true);
        PreviousPostActivity a = previousPosts();
        await(() -> a.items.size() - a.headerCount == 20);
        assertTrue(a.headerCount >= 2);
        row(a.recyclerView, 1, R.id.ll_content).performClick();
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("talklife.intent.post_detail_id"));
        scroll(a.recyclerView);
        await(() -> a.items.size() - a.headerCount == 22);
        scroll(a.recyclerView);
        assertEquals(2, served("GET /api/posts/user"));
    }

    @Test
    public void diaryListsEntriesByMonthOpensOneAndSearchesThem() {
        add("Walk in the park", true, now - 40 * DAY);
        add("Rainy walk home", true, now);
        add("A public walk", false, now);
        PrivateDiaryActivity a = start(PrivateDiaryActivity.class, null);
        await(() -> a.items.size() == 4);
        assertEquals(2, a.headerCount);
        row(a.recyclerView, 1, R.id.ll_content).performClick();
        IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10211, open.requestCode);
        assertEquals("2", open.intent.getStringExtra("talklife.intent.post_detail_id"));
        a.findViewById(R.id.ib_search).performClick();
        SearchKeywordActivity s = start(SearchKeywordActivity.class, shadowOf(a).getNextStartedActivity());
        search(s, "walk");
        await(() -> s.results.size() == 2);
    }

    @Test
    public void newDiaryEntryIsAPrivatePostThatTheDiaryShows() {
        PrivateDiaryActivity a = start(PrivateDiaryActivity.class, null);
        await(() -> a.emptyView.getVisibility() == View.VISIBLE);
        a.findViewById(R.id.ib_new).performClick();
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult write = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(5, write.requestCode);
        WritePostActivity w = start(WritePostActivity.class, write.intent);
        writeSteps(w, 0, "Dear diary");
        assertEquals(View.GONE, w.findViewById(R.id.cb_anonymous).getVisibility());
        post(w);
        assertTrue(backend.writing.posts.get(0).get("IsPrivate").getAsBoolean());
        shadowOf(a).receiveResult(write.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
        await(() -> a.items.size() == 2 && a.emptyView.getVisibility() == View.GONE);
    }

    @Test
    public void swipingAnEntryShowsShareWhichAsksThenShares() {
        JsonObject entry = add("Share me", true, now);
        PrivateDiaryActivity a = start(PrivateDiaryActivity.class, null);
        await(() -> a.items.size() == 2);
        swipe(a.recyclerView);
        assertTrue(row(a.recyclerView, 1, R.id.ll_content).getTranslationX() < 0);
        row(a.recyclerView, 1, R.id.btn_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ((QuestionDTO) a.items.get(1)).isShared());
        assertTrue(entry.get("IsShared").getAsBoolean());
        idle();
        assertEquals(View.VISIBLE, row(a.recyclerView, 1, R.id.tv_shared).getVisibility());
    }

    /** Drags the list's second row to the left. */
    void swipe(RecyclerView list) {
        View row = list.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() - 20, y = row.getY() + row.getHeight() / 2f;
        for (int i = 0; i < 4; i++) { // down, move, move, up
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? 0 : i == 3 ? 1 : 2, x - i * 150, y, 0));
        }
        idle();
    }

    @Test
    public void searchSavesTheKeywordWhoseHistoryReopensIt() {
        add("Rain again today", false, now);
        String grey = id(add("Grey skies", false, now - 1));
        backend.posts.addComment(grey, id(me), "More rain here");
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup();
        SearchActivity a = c.get();
        a.searchText.performClick();
        SearchKeywordActivity s = start(SearchKeywordActivity.class, shadowOf(a).getNextStartedActivity());
        search(s, "rain");
        await(() -> s.results.size() == 2);
        idle();
        s.recyclerView.getChildAt(1).performClick(); // the comment opens its post
        Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(grey, open.getStringExtra("talklife.intent.post_detail_id"));
        await(() -> backend.writing.keywordsByUser.containsKey(id(me)));
        c.pause().resume();
        await(() -> a.keywordLayout.getChildCount() == 1);
        a.keywordLayout.getChildAt(0).performClick();
        SearchKeywordActivity k = start(SearchKeywordActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("rain", k.searchInput.getText().toString());
        await(() -> k.results.size() == 2);
    }

    @Test
    public void searchResultsComePageByPageToTheEnd() {
        posts("Sunny", 25, false);
        SearchKeywordActivity s = keyword("sunny");
        await(() -> s.results.size() == 20);
        scroll(s.recyclerView);
        await(() -> s.results.size() == 25);
        scroll(s.recyclerView);
        assertTrue(s.endReached);
        assertEquals(2, served("POST /api/search"));
    }

    @Test
    public void emptySearchShowsViewedProfiles() {
        JsonObject bob = backend.accounts.addUser("bob@example.com", "secret2", "Bob");
        ProfileActivity profile = start(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("talklife.intent.profile_id", id(bob)));
        await(() -> text(profile, R.id.tv_name).equals("Bob"));
        SearchKeywordActivity s = start(SearchKeywordActivity.class, null);
        await(() -> s.results.size() == 1 && s.results.get(0).getType() == eSearchDTOType.VIEWER_PROFILE);
        search(s, "bob");
        await(() -> s.results.get(0).getType() == eSearchDTOType.USER);
        s.findViewById(R.id.iv_close).performClick();
        await(() -> s.results.get(0).getType() == eSearchDTOType.VIEWER_PROFILE);
        assertEquals(1, served("POST /api/profiles/viewed"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screens() throws Exception {
        WritePostActivity w = open(true);
        ((EditText) w.findViewById(R.id.et_content)).setText("A long day at school, but the evening was calm.");
        png(w, "WritePostActivity-1-text");
        click(w, R.id.btn_post);
        pick(w, R.id.fl_moods, 4);
        png(w, "WritePostActivity-2-mood");
        click(w, R.id.btn_next);
        awaitCategories(w);
        pick(w, R.id.rg_categories, 2);
        png(w, "WritePostActivity-3-category");
        posts("Rain on the window", 8, true);
        posts("Sunny walk", 8, false);
        PrivateDiaryActivity d = start(PrivateDiaryActivity.class, null);
        await(() -> d.items.size() > 8);
        swipe(d.recyclerView);
        png(d, "PrivateDiaryActivity");
        PreviousPostActivity p = previousPosts();
        await(() -> p.items.size() > 8);
        png(p, "PreviousPostActivity");
        backend.writing.keywordsByUser.put(id(me), new LinkedList<>(List.of("walk", "rain")));
        SearchActivity a = start(SearchActivity.class, null);
        await(() -> a.keywordLayout.getChildCount() == 2);
        png(a, "SearchActivity");
        SearchKeywordActivity s = keyword("walk");
        await(() -> s.results.size() == 8);
        png(s, "SearchKeywordActivity");
    }

    void png(Activity a, String name) throws Exception {
        idle();
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
