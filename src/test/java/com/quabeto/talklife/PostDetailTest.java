/*
 * Robolectric tests that open PostDetailActivity the way the feed does, then check its views
 * against what the backend object records. setUp must run first: it creates the backend, signs in
 * Ann and then Bob, so Bob is the current user, and stores post p1 by Ann. Each test builds JSON
 * with post, comment and signIn, starts the screen through open, and then drives it with tap,
 * type, pick and pull. It waits with await and idle until the views and the backend agree. The
 * screen field is shared state: find, row, tap and position always search the activity that was
 * opened most recently.
 */
package com.quabeto.talklife;

import static com.quabeto.talklife.TestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.*;
import com.quabeto.talklife.model.*;

import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.websocket.WebSocketConnection;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.PusherConnectionListener;
import app.shared.core.manager.PusherManager;
import stubs.StubBackend;

/** The post screen as the feed opens it, against the stub backend's posts and its Pusher stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    /**
     * The application context, used to read string resources and to get the AppConfigProvider that
     * signIn writes into.
     */
    private final TLApplication app = ApplicationProvider.getApplicationContext();
    private static final String PHOTO = "drawable://" + R.drawable.mood_1;
    private StubBackend backend;
    /**
     * Replaced on every open, so after a second open the earlier activity is no longer searched by
     * find or row.
     */
    private ActivityController<PostDetailActivity> screen;
    private JsonObject post;
    /**
     * Ann's user id, used as the author of p1 and most comments; me is Bob's id, and Bob is the
     * viewer until a later signIn replaces him.
     */
    private String ann;
    private String me;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend(app);
        // The order matters: signIn saves each user as the current one, so the last call decides
        // who views the screen.
        ann = signIn("Ann", null);
        me = signIn("Bob", null);
        // The hashtag in this content is the span that the keyword search test clicks.
        post = post("p1", ann, "{Content:'Rough day #tired'}");
    }

    @After
    public void tearDown() throws Exception {
        // The backend is stopped before TestSupport.reset, and this runs after every test,
        // including failed ones.
        backend.stop();
        TestSupport.reset();
    }

    @Test
    public void opensPostAtOnceThenReloadsItAndItsCommentsAndPullToRefreshReloads() throws Exception {
        // The heart is seeded before the screen opens, so the count of 1 can only come from the
        // reload, not from the intent's post.
        backend.posts.hearts.put("p1", new HashSet<>(Set.of(ann)));
        comment(ann, "Hang in there");
        // Built directly instead of through open, so the header can be checked before any load
        // finishes; its text comes from the intent's QuestionDTO.
        screen = Robolectric.buildActivity(PostDetailActivity.class, intent(post)).setup();
        assertEquals("Rough day #tired", text(screen.get().headerContainer.findViewById(R.id.tv_post_content)));
        PostDetailActivity detail = loaded(screen.get());
        assertEquals("1", text(detail.heartCountView));
        assertNotNull(find("Hang in there"));
        assertEquals("Most Recent - 1 Comment", text(detail.commentCountView));
        // This changes only what the next reload returns; the screen shows 2 only after pull
        // triggers a refresh.
        backend.posts.hearts.get("p1").add(me);
        pull(detail);
        await(() -> text(detail.heartCountView).equals("2"));
    }

    private static void pull(PostDetailActivity detail) throws Exception {
        // Reads SwipeRefreshLayout's private mListener and calls onRefresh directly, running the
        // same callback a swipe would, without a gesture or animation. This breaks if the androidx
        // field is renamed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(detail.swipeRefresh)).onRefresh();
    }

    @Test
    public void repliesLoadBehindLoadThenHideAndOpen() {
        String commentId = comment(ann, "Hang in there");
        // Twelve replies by Bob under Ann's comment, which is more than one page of replies.
        for (int i = 1; i <= 12; i++) {
            backend.posts.addReply(commentId, me, "reply " + i);
        }
        open(post);
        // The first page takes 10 of the 12 replies, which is why the row then reads "View 2 more
        // replies" (12 − 10 = 2).
        tap("View 12 more replies", 0);
        await(() -> find("View 2 more replies") != null);
        assertNotNull(find("reply 12"));
        tap("View 2 more replies", 0);
        // Reply 12 came in the first page, so the remaining two, ending with reply 1, arrive in
        // the second.
        await(() -> find("reply 1") != null);
        tap("Hide replies", 0);
        assertNull(find("reply 12"));
        // Checked right after tap's short idle with no await, so showing the 12 hidden replies
        // must not wait on a new request.
        tap("Show 12 replies", 0);
        assertNotNull(find("reply 12"));
        assertNotNull(find("Hide replies"));
    }

    @Test
    public void commentsLoadInPagesOf20UntilTheEnd() {
        // Twenty-five comments, so one full page of 20 plus a second page of 5.
        for (int i = 1; i <= 25; i++) {
            comment(ann, "comment " + i);
        }
        PostDetailActivity detail = open(post);
        // Only MainComment entries are counted, because items also holds the header and other
        // rows.
        assertEquals(20, detail.items.stream().filter(item -> item instanceof MainComment).count());
        detail.recyclerView.scrollToPosition(detail.items.size() - 1);
        await(() -> detail.items.stream().filter(item -> item instanceof MainComment).count() == 25);
        // Scrolling to the end a second time, after all 25 are in, must not send a third page
        // request; served then stays at 2.
        detail.recyclerView.scrollToPosition(detail.items.size() - 1);
        idle();
        assertEquals(2, served("GET /api/posts/comments"));
    }

    @Test
    public void writesCommentWithMentionAndTheCountRises() throws Exception {
        PostDetailActivity detail = open(post);
        // The empty-list placeholder text is shown while the post has no comments.
        assertNotNull(find(app.getString(R.string.comment_empty)));
        detail.commentFab.performClick();
        // Typing "@An" opens the mention suggestions for names that start that way.
        type(detail, "Thanks @An");
        // The popup is a private field of mentionSuggestions, read through reflection so the test
        // can wait for it and click its first entry.
        Field field = detail.mentionSuggestions.getClass().getDeclaredField("popup");
        field.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) field.get(detail.mentionSuggestions);
        await(popup::isShowing);
        popup.performItemClick(0);
        type(detail, "hello");
        detail.sendButton.performClick();
        await(() -> find("Thanks @Ann hello") != null);
        // The stored text encodes the mention as "@+" followed by JSON with the user's Id and
        // Name, while the screen shows only "@Ann".
        assertEquals("Thanks @+{\"Id\":\"" + ann + "\",\"Name\":\"@Ann\"} hello", stored(0));
        assertEquals("Most Recent - 1 Comment", text(detail.commentCountView));
        assertNull(find(app.getString(R.string.comment_empty)));
    }

    @Test
    public void blankSendsNothingAndRefusedTextAsksHoldUp() {
        PostDetailActivity detail = open(post);
        detail.commentFab.performClick();
        // Whitespace alone leaves send disabled, so the click below reaches no check request.
        type(detail, "   ");
        assertFalse(detail.sendButton.isEnabled());
        detail.sendButton.performClick();
        idle();
        assertEquals(0, served("POST /api/comments/check"));
        // setText replaces the field's text, unlike type, which appends.
        detail.commentInput.setText("you idiot");
        detail.sendButton.performClick();
        // The backend's check refuses this text, so the Hold Up dialog opens and nothing is stored
        // yet.
        await(() -> dialog() != null);
        assertEquals("Hold Up!", text(dialog().findViewById(androidx.appcompat.R.id.alertTitle)));
        // The negative button keeps the text in the input and stores nothing.
        dialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("you idiot", text(detail.commentInput));
        assertTrue(backend.posts.commentsByPost.get("p1").isEmpty());
        detail.sendButton.performClick();
        await(() -> dialog() != null);
        assertEquals("Post It", text(dialog().getButton(Dialog.BUTTON_POSITIVE)));
        // On the second try, "Post It" sends the refused text anyway, and it becomes the first
        // stored comment.
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        await(() -> find("you idiot") != null);
        assertEquals("you idiot", stored(0));
    }

    @Test
    public void repliesEditsOwnCommentWithinTheWindowAndDeletesIt() {
        String commentId = comment(ann, "Hang in there");
        // Backdated by 20 minutes (20 × 60000 = 1,200,000 ms) through _t, which puts "Old one"
        // outside the edit window; "Me too" stays fresh.
        backend.posts.itemsById.get(comment(me, "Old one")).addProperty("_t", System.currentTimeMillis() - 20 * 60000);
        comment(me, "Me too");
        PostDetailActivity detail = open(post);
        tap("Hang in there", R.id.tv_comment_reply);
        // The reply prefill appears after a delay, so the clock is moved 700 ms forward before the
        // input is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("@Ann  ", text(detail.commentInput));
        type(detail, "you got this");
        detail.sendButton.performClick();
        await(() -> find("@Ann you got this") != null);
        // The reply is stored under Ann's comment, and its _by is Bob's id.
        assertEquals(me, backend.posts.repliesByComment.get(commentId).get(0).get("_by").getAsString());

        tap("Old one", R.id.ib_comment_options);
        // An old comment of one's own offers no Edit option.
        assertFalse(options().contains("Edit"));
        dialog().dismiss();
        tap("Me too", R.id.ib_comment_options);
        pick("Edit");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("Me too", text(detail.commentInput));
        detail.commentInput.setText("Me too, truly");
        detail.sendButton.performClick();
        await(() -> find("Me too, truly") != null);
        // Index 2 because the stored order is "Hang in there", "Old one", "Me too", and editing
        // changes the content in place.
        assertEquals("Me too, truly", stored(2));

        tap("Me too, truly", R.id.ib_comment_options);
        pick("Delete");
        // Deleting leaves the two other comments, and the row must also disappear from the list.
        await(() -> backend.posts.commentsByPost.get("p1").size() == 2 && find("Me too, truly") == null);
    }

    @Test
    public void likesCommentAndReplyAndFlagsComment() {
        String commentId = comment(ann, "Hang in there");
        String replyId = backend.posts.addReply(commentId, ann, "Thanks all").get("Id").getAsString();
        open(post);
        // The reply row is opened first, so its like button exists to be tapped.
        tap("View 1 more reply", 0);
        tap("Hang in there", R.id.ib_comment_like);
        tap("Thanks all", R.id.ib_comment_like);
        // The comment's like count rises on screen, while the reply's like is checked only on the
        // backend.
        await(() -> text(row("Hang in there").findViewById(R.id.tv_comment_like_count)).equals("1"));
        await(() -> backend.posts.likes.containsKey(replyId));
        assertEquals(Set.of(me), backend.posts.likes.get(commentId));
        assertEquals(Set.of(me), backend.posts.likes.get(replyId));

        tap("Hang in there", R.id.ib_comment_options);
        pick("Flag this comment");
        assertEquals(app.getString(R.string.msg_flagging_or_post_successful_notify), message());
        // Each flag is recorded as "userId commentId".
        assertEquals(List.of(me + " " + commentId), backend.posts.flags);
    }

    @Test
    public void adminPinsCommentButJuniorModeratorCannot() {
        String commentId = comment(ann, "Hang in there");
        // A user with IsABC and UserRole 1 sees only Delete and Flag in the mod tools, with no Pin
        // option.
        signIn("Jo", "{IsABC:true,UserRole:1}");
        open(post);
        tap("Hang in there", R.id.ib_comment_mod_tools);
        assertEquals(List.of("Delete", "Flag this comment"), options());
        // An admin gets Pin comment; the row then shows "Pinned", and the backend's comment has
        // IsPinned set.
        signIn("Max", "{IsAdmin:true}");
        open(post);
        tap("Hang in there", R.id.ib_comment_mod_tools);
        pick("Pin comment");
        await(() -> find("Pinned") != null);
        assertTrue(backend.posts.itemsById.get(commentId).get("IsPinned").getAsBoolean());
    }

    @Test
    public void sortsCommentsByBest() {
        String commentId = comment(ann, "Liked one");
        // "Liked one" is a minute older but has one like, so the default newest-first order and
        // Best order disagree about which comes first.
        backend.posts.itemsById.get(commentId).addProperty("_t", System.currentTimeMillis() - 60000);
        backend.posts.likes.put(commentId, new HashSet<>(Set.of(me)));
        comment(ann, "Newest one");
        PostDetailActivity detail = open(post);
        assertTrue(position("Newest one") < position("Liked one"));
        detail.commentCountView.performClick();
        pick("Best Comments");
        await(() -> position("Liked one") < position("Newest one"));
        // The header names the chosen sort and uses the plural for two comments.
        assertEquals("Best Comments - 2 Comments", text(detail.commentCountView));
    }

    @Test
    public void heartsAndStarsRollsBackOnErrorAndAuthorCannotHeart() {
        PostDetailActivity detail = open(post);
        detail.heartLayout.performClick();
        // The count rises at once, with no await, before the request returns.
        assertEquals("1", text(detail.heartCountView));
        detail.headerContainer.findViewById(R.id.ib_post_star).performClick();
        await(() -> backend.posts.hearts.containsKey("p1") && Set.of(me).equals(backend.posts.stars.get("p1")));
        // With p1 removed from the backend, the next react request fails.
        backend.posts.postsById.remove("p1");
        detail.heartLayout.performClick();
        // The un-heart shows 0 at once, then rolls back to 1 when the request fails, and the
        // backend still lists Bob.
        assertEquals("0", text(detail.heartCountView));
        await(() -> text(detail.heartCountView).equals("1"));
        assertEquals(Set.of(me), backend.posts.hearts.get("p1"));

        PostDetailActivity own = open(post("p2", me, "{Content:'My day'}"));
        own.heartLayout.performClick();
        idle();
        // The author's own heart tap leaves the count at 0.
        assertEquals("0", text(own.heartCountView));
        // Counts react requests from both screens together.
        assertEquals(3, served("POST /api/posts/react"));
    }

    @Test
    public void menuOpensGiftChatAndInputOrShowsLockSuspendedAndNotAllowed() {
        PostDetailActivity detail = open(post);
        detail.menuFab.performClick();
        // The menu fab shows the arc that holds the gift, message and comment buttons.
        assertEquals(View.VISIBLE, detail.menuArcLayout.getVisibility());
        detail.giftFab.performClick();
        assertEquals("p1", next(detail, GiftActivity.class).getStringExtra("talklife.intent.talklife_question_id"));
        detail.messageFab.performClick();
        // The chat is opened with the post's author, Ann, as its peer.
        assertEquals(ann, next(detail, ChatActivity.class).getStringExtra("talklife.extra.message.peerid"));
        detail.commentFab.performClick();
        assertEquals(View.VISIBLE, detail.commentLayout.getVisibility());

        // A post with IsLockComment shows the lock message instead of the comment input.
        open(post("p2", ann, "{IsLockComment:true}")).commentFab.performClick();
        assertEquals(app.getString(R.string.msg_lock_comment), message());
        // A suspended viewer gets the suspended message from the comment button.
        signIn("Sam", "{IsSuspended:true}");
        open(post).commentFab.performClick();
        assertEquals(app.getString(R.string.base_account_suspended), message());
        // A viewer with IsAllowToUseApp false is stopped at the gift button with the restricted
        // message.
        signIn("Nia", "{IsAllowToUseApp:false}");
        open(post).giftFab.performClick();
        assertEquals(app.getString(R.string.base_account_restricted), message());
    }

    @Test
    public void postOptionsHideOrDeleteGoBackToTheFeedWith101() {
        PostDetailActivity detail = open(post);
        detail.headerContainer.findViewById(R.id.ib_post_options).performClick();
        // A viewer who is not the author gets these four options, with no delete option.
        assertEquals(List.of("Hide Post", "Report Post", "Block User", "Mute User"), options());
        pick("Hide Post");
        await(detail::isFinishing);
        // Hiding finishes the screen with result code 101, and the backend records p1 under Bob's
        // hidden posts.
        assertEquals(101, shadowOf(detail).getResultCode());
        assertEquals(Set.of("p1"), backend.posts.hiddenPosts.get(me));

        PostDetailActivity own = open(post("p2", me, "{Content:'My day'}"));
        own.headerContainer.findViewById(R.id.ib_post_options).performClick();
        pick("Delete Post");
        await(own::isFinishing);
        assertEquals(101, shadowOf(own).getResultCode());
        // Deleting marks the post IsDeleted; the backend keeps its entry.
        assertTrue(backend.posts.postsById.get("p2").get("IsDeleted").getAsBoolean());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void commentOfAnotherUserArrivesLiveOrBehindTheBanner() throws Exception {
        PostDetailActivity detail = open(post);
        // Waits for the screen to subscribe to channel post-p1, so the new comment's event has a
        // listener.
        await(() -> backend.posts.pusher.subscribers("post-p1") == 1);
        comment(ann, "Thinking of you");
        // Under Most Recent, another user's comment is inserted into the list live, and the count
        // rises.
        await(() -> find("Thinking of you") != null);
        assertEquals("Most Recent - 1 Comment", text(detail.commentCountView));
        detail.commentCountView.performClick();
        pick("Most Relevant");
        loaded(detail);
        comment(ann, "Sending hugs");
        // Under Most Relevant, the same kind of event shows the new-comment banner instead, and
        // the list changes only after the banner is tapped.
        await(() -> detail.newCommentLayout.getVisibility() == View.VISIBLE);
        detail.newCommentLayout.performClick();
        await(() -> find("Sending hugs") != null);
        // Each load connects the shared client again; its connection keeps the one listener.
        Field listeners = WebSocketConnection.class.getDeclaredField("eventListeners");
        listeners.setAccessible(true);
        // The pusher client's connection keeps listeners in a private map keyed by connection
        // state; only PusherConnectionListener entries under ConnectionState.ALL are counted.
        Map<?, Set<?>> bound = (Map<?, Set<?>>) listeners.get(PusherManager.pusher.getConnection());
        assertEquals(1, bound.get(ConnectionState.ALL).stream().filter(listener -> listener instanceof PusherConnectionListener).count());
    }

    @Test
    public void leavingWithTextSavesDraftAndComingBackRestoresIt() throws Exception {
        PostDetailActivity detail = open(post);
        detail.commentFab.performClick();
        type(detail, "Half a thought");
        // Taking the activity through its full teardown is what saves the draft.
        screen.pause().stop().destroy();
        PostDetailActivity again = open(post);
        // The restored draft is not shown until the comment input is opened.
        assertEquals("", text(again.commentInput));
        again.commentFab.performClick();
        assertEquals("Half a thought", text(again.commentInput));
        // A pull to refresh keeps the draft too.
        pull(again);
        loaded(again);
        again.commentFab.performClick();
        assertEquals("Half a thought", text(again.commentInput));
    }

    @Test
    public void headerImageOpensViewerAndKeywordOpensSearch() {
        // A post with a photo; tapping the photo starts ViewImageActivity with the same URL.
        PostDetailActivity detail = open(post("p2", ann, "{PhotoFeedUrl:'" + PHOTO + "'}"));
        detail.headerContainer.findViewById(R.id.iv_post_photo).performClick();
        Intent next = next(detail, ViewImageActivity.class);
        assertEquals(PHOTO, next.getStringExtra("URL"));
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, next).setup().get();
        await(() -> ((ImageView) viewer.findViewById(R.id.ivPhoto)).getDrawable() != null);

        // open replaces screen, so screen.get() below is this new activity; the only hashtag,
        // #tired, is the first clickable span.
        TextView content = open(post).headerContainer.findViewById(R.id.tv_post_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        assertEquals("#tired", next(screen.get(), SearchKeywordActivity.class).getStringExtra("KEYWORD"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rendersPostWithCommentsAndInput() throws Exception {
        // One comment by Ann with Bob's reply under it, plus one comment by Bob, so both kinds of
        // row appear in the image.
        backend.posts.addReply(comment(ann, "Hang in there, it gets lighter."), me, "Thank you, truly.");
        comment(me, "Sending a hug.");
        PostDetailActivity detail = open(post);
        detail.commentFab.performClick();
        type(detail, "You are not alone");
        // Writes an image and asserts nothing.
        png(detail);
    }

    private String signIn(String name, String flags) {
        // Each user gets an address from the name and a fixed password.
        JsonObject user = backend.accounts.addUser(name + "@example.com", "secret1", name);
        if (flags != null) {
            // flags is a JSON object string (unquoted keys, as the tests pass it); each key is
            // copied onto the user, which adds a field or replaces an existing one.
            JsonParser.parseString(flags).getAsJsonObject().entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
        }
        AppConfigProvider settings = AppConfigProvider.getInstance(app);
        // The token, user and app config are all saved, so the next screen opened acts as this
        // user.
        settings.saveAuthToken(backend.accounts.signIn(user.get("Id").getAsString()));
        settings.saveUser(new Gson().fromJson(user, Users.class));
        settings.setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
        return user.get("Id").getAsString();
    }

    // A post as the feed has it; the stub stores it too.
    private JsonObject post(String id, String author, String json) {
        JsonObject post = JsonParser.parseString(json).getAsJsonObject();
        post.addProperty("Id", id);
        // A deep copy, so the post's CreatedBy object is separate from the backend's user entry.
        post.add("CreatedBy", backend.accounts.usersById.get(author).deepCopy());
        backend.posts.addPost(post);
        return post;
    }

    private String comment(String by, String text) {
        // Every comment goes on p1, whatever post the test is viewing.
        return backend.posts.addComment("p1", by, text).get("Id").getAsString();
    }

    private String stored(int index) {
        // The index follows insertion order in the backend's list for p1.
        return backend.posts.commentsByPost.get("p1").get(index).get("Content").getAsString();
    }

    private long served(String path) {
        // Log entries must equal the "METHOD path" string exactly.
        return backend.log.stream().filter(path::equals).count();
    }

    // The feed's intent for a tapped post, and the screen it opens once its comments are in.
    private Intent intent(JsonObject post) {
        // The feed passes both the post id and a QuestionDTO made from the same JSON, which is why
        // the header can render before any load.
        return new Intent(app, PostDetailActivity.class).putExtra("talklife.intent.post_detail_id", post.get("Id").getAsString())
                .putExtra("talklife.intent.question.dto", new Gson().fromJson(post, QuestionDTO.class));
    }

    private PostDetailActivity open(JsonObject post) {
        screen = Robolectric.buildActivity(PostDetailActivity.class, intent(post)).setup();
        return loaded(screen.get());
    }

    private PostDetailActivity loaded(PostDetailActivity detail) {
        // Waits until a comments request has been served, loading has stopped, and the list holds
        // more than one item. The no-comment test shows this is met even when there are zero
        // comments.
        await(() -> served("GET /api/posts/comments") > 0 && !detail.isLoading && detail.items.size() > 1);
        // One more idle lets the loaded rows lay out before a test searches them.
        idle();
        return detail;
    }

    private static void png(PostDetailActivity activity) throws Exception {
        idle();
        new File("target/screens").mkdirs();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must be laid out by then; the idle
        // above runs pending work first.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screens/PostDetailActivity.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Intent next(Activity from, Class<?> screen) {
        // The shadow returns the next activity started from this one and takes it off the queue,
        // so each intent can be checked only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void type(PostDetailActivity detail, String text) {
        // Appends to any text already there, such as a reply prefill or a restored draft.
        detail.commentInput.getText().append(text);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        // Moves the main looper's clock 100 ms forward and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // The shown text view with this text, scrolling the list through when it is not on screen.
    private View find(String text) {
        // The visible window is searched first; the list is scrolled only when that fails.
        idle();
        View found = find(screen.get().getWindow().getDecorView(), text);
        // Steps through the list two positions at a time, putting each one at the top, and stops
        // at the first match or past the last item.
        for (int i = 0; found == null && i < screen.get().items.size(); i += 2) {
            ((LinearLayoutManager) screen.get().recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            idle();
            found = find(screen.get().getWindow().getDecorView(), text);
        }
        return found;
    }

    private static View find(View view, String text) {
        // Matches only TextViews that are shown and whose text is exactly equal. The search is
        // depth-first and returns the first match in child order.
        if (view instanceof TextView && view.isShown() && text.equals(text(view))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // The list row that shows this text, and a tap on it or one of its views.
    private View row(String text) {
        await(() -> find(text) != null);
        View view = find(text);
        // Climbs parents up to the list's direct child, which is the row; the text must be inside
        // the list.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void tap(String text, int id) {
        View row = row(text);
        (id == 0 ? row : row.findViewById(id)).performClick();
        idle();
    }

    private int position(String text) {
        // The row's adapter position, so the tests can compare the order of two rows.
        return screen.get().recyclerView.getChildAdapterPosition(row(text));
    }

    // The newest message or option dialog still showing.
    private static AlertDialog dialog() {
        // reduce keeps the last element, so the newest dialog that is still showing wins; the
        // result is null when none is showing.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing())
                .reduce((older, newer) -> newer).orElse(null);
    }

    private static String message() {
        await(() -> dialog() != null);
        // Waits for a dialog first, because messages often appear after a request returns.
        return text(dialog().findViewById(android.R.id.message));
    }

    private static List<String> options() {
        idle();
        ListView list = dialog().getListView();
        List<String> options = new ArrayList<>();
        // Options are read from the list adapter's items through toString, so they match the
        // labels as shown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            options.add(list.getAdapter().getItem(i).toString());
        }
        return options;
    }

    private static void pick(String option) {
        int index = options().indexOf(option);
        // The option's name is the failure message, so a missing option says which one was
        // expected.
        assertTrue(option, index >= 0);
        // A click with a null view and index passed as both position and id, as the dialog's click
        // listener receives them.
        dialog().getListView().performItemClick(null, index, index);
        idle();
    }
}
