/*
 * Robolectric tests that drive the gift screens against a StubBackend: a paged list of given
 * gifts, a card sent from a comment that ends in a failed purchase, a gift given on a post, stored
 * pending purchases resubmitted through WorkManager, and screenshots. Each test signs a user in by
 * writing the token, the user and the app config straight into AppConfigProvider. It then opens
 * activities with Robolectric and polls with TestSupport.await until the stub's records or the
 * views settle. tearDown stops the backend, resets TestSupport and clears the WorkManager
 * singletons, so the next test's application starts without them. The package-visible static
 * helpers are also used by MainFeedTest.
 */
package com.quabeto.talklife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.*;
import androidx.work.impl.WorkManagerImpl;

import com.android.billingclient.api.Purchase;
import com.google.gson.*;
import com.quabeto.talklife.model.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.*;

import app.main.core.fragment.CardListFragment;
import app.shared.core.manager.AppConfigProvider;
import stubs.StubBackend;

/** Gifts on a post, given gifts, cards bought unpaid and the pending purchases TLAppService resubmits, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    private TLApplication app;
    private StubBackend backend;
    /**
     * The same AppConfigProvider instance that signIn writes to, so assertions on stored purchases
     * read what the app itself saved.
     */
    private AppConfigProvider settings;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        backend = TestSupport.backend(app);
        settings = AppConfigProvider.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        TestSupport.reset();
        // Cleared last, so both static fields are null before the next setUp;
        // WorkManager.initialize throws when an instance is already set.
        dropWorkManager();
    }

    /** WorkManager outlives an application in one test run: it is dropped as the app's singletons are. */
    private static void dropWorkManager() throws Exception {
        // Both static fields of WorkManagerImpl are nulled by reflection; a null target is allowed
        // because the fields are static.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Signs the user in as the login leaves things, with the splash's config. */
    static JsonObject signIn(StubBackend backend, JsonObject user) {
        AppConfigProvider settings = AppConfigProvider.getInstance(ApplicationProvider.getApplicationContext());
        // The token comes from the stub for the user's "Id", so the stub accepts later requests as
        // this user.
        settings.saveAuthToken(backend.accounts.signIn(user.get("Id").getAsString()));
        settings.saveUser(new Gson().fromJson(user, Users.class));
        // The app config is the "AppConfig" member of the stub's config, the same object the
        // splash would store.
        settings.setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
        // Returns the same JSON it was given, so callers can chain .get("Id").
        return user;
    }

    static JsonObject user(StubBackend backend, String name) {
        // The email is built from the name and the password is fixed; the returned JSON carries
        // the "Id" that signIn reads.
        return backend.accounts.addUser(name + "@example.com", "secret1", name);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, post-create, resume and visible before
        // it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the screen starts one of this type (passing over others) and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // One-element array, because the lambda may only capture effectively final locals.
        Intent[] found = {null};
        TestSupport.await(() -> {
            // getNextStartedActivity removes each intent it returns, so started activities of
            // other types are used up and dropped while polling.
            found[0] = shadowOf(from).getNextStartedActivity();
            return found[0] != null && found[0].getComponent().getClassName().equals(type.getName());
        });
        return open(type, found[0]);
    }

    /** The alert showing last, or null. */
    static androidx.appcompat.app.AlertDialog alert() {
        androidx.appcompat.app.AlertDialog alert = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps the last dialog that is an AppCompat AlertDialog and still showing; dismissed
            // dialogs and other dialog types never replace it, so the result is null when none
            // qualify.
            alert = d instanceof androidx.appcompat.app.AlertDialog && d.isShowing() ? (androidx.appcompat.app.AlertDialog) d : alert;
        }
        return alert;
    }

    static String alertText() {
        // Throws a NullPointerException when no alert is showing, since alert() then returns null.
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    private static void tap(GridView grid, int position) {
        // Builds a fresh item view from the adapter and passes the position as both position and
        // id, so the grid's click listener sees the same values a real tap would give.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void givenGiftsPageByPageAndEmptyText() {
        signIn(backend, user(backend, "Ann"));
        List<JsonObject> given = new ArrayList<>();
        // 25 gifts: one first page of 20, then 5 more on the next request.
        for (int i = 0; i < 25; i++) {
            given.add(JsonParser.parseString("{GiftName: 'Gift " + i + "'}").getAsJsonObject());
        }
        backend.gifts.givenByQuestion.put("7", given);
        Intent intent = new Intent(app, GivenGiftActivity.class).putExtra("talklife.intent.talklife_question_id", "7");
        GivenGiftActivity list = open(GivenGiftActivity.class, intent);
        TestSupport.await(() -> list.adapter.getCount() == 20);
        // Selecting row 19, the last loaded row, is what asks for the next page; the count then
        // reaches 25.
        list.listView.setSelection(19);
        TestSupport.await(() -> list.adapter.getCount() == 25);
        assertEquals("Gift 24", list.adapter.items.get(24).getGiftName());

        // putExtra changes the same intent, so question "8", which has no gifts in the stub, is
        // opened with otherwise identical extras.
        GivenGiftActivity empty = open(GivenGiftActivity.class, intent.putExtra("talklife.intent.talklife_question_id", "8"));
        TestSupport.await(() -> empty.emptyText.getVisibility() == View.VISIBLE);
        assertEquals("Go ahead and give someone a gift", empty.emptyText.getText().toString());
    }

    @Test
    public void cardSentFromACommentPreloadsAndBuyingEndsUnpaid() {
        JsonObject post = new JsonObject();
        post.addProperty("Id", "5");
        post.add("CreatedBy", user(backend, "Bob"));
        String bob = post.getAsJsonObject("CreatedBy").get("Id").getAsString();
        backend.posts.addPost(post);
        backend.posts.addComment("5", bob, "Hang in there");
        signIn(backend, user(backend, "Ann"));
        PostDetailActivity detail = open(PostDetailActivity.class,
                new Intent(app, PostDetailActivity.class).putExtra("talklife.intent.post_detail_id", "5"));
        // Two items: the post and its one comment; the wait also requires loading to have ended.
        TestSupport.await(() -> detail.items.size() == 2 && !detail.isLoading);
        ((LinearLayoutManager) detail.recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
        // Scrolling to the comment and then idling lets the RecyclerView lay out row 1, so
        // findViewByPosition(1) is not null.
        shadowOf(Looper.getMainLooper()).idle();
        detail.recyclerView.getLayoutManager().findViewByPosition(1).findViewById(R.id.ib_comment_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = alert().getListView();
        // The option's index is looked up by its text in the string array, so the test follows the
        // array's order.
        int send = Arrays.asList(app.getResources().getStringArray(R.array.flag_comment_option)).indexOf("Send card");
        options.performItemClick(null, send, send);
        // peek leaves the intent in place, so next() below can still take it.
        assertEquals(105, shadowOf(detail).peekNextStartedActivityForResult().requestCode);
        CreateXmasCardActivity screen = next(detail, CreateXmasCardActivity.class);
        assertEquals(bob, screen.user.getId());
        assertEquals("Bob", screen.getIntent().getStringExtra("talklife.intent.user_name"));
        CardListFragment cards = (CardListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // The card fragment loads four cards; the tap at index 1 picks "Warm wishes", and the wait
        // confirms its image was fetched from the stub.
        TestSupport.await(() -> cards.cards.size() == 4);
        tap(cards.grid, 1);
        assertEquals("Warm wishes", screen.card.getName());
        TestSupport.await(() -> backend.served("GET /api/cards/image"));

        cards.getView().findViewById(R.id.ftv_send).performClick();
        TestSupport.await(() -> alert() != null);
        // The purchase fails at the store step: the stub logged a transaction for
        // "talklife_card_2", yet nothing was submitted and no purchased item was stored.
        assertEquals(app.getString(R.string.iap_error_purchase), alertText());
        // JsonElement.toString keeps the JSON quotes, hence the escaped quotes in the expected
        // value.
        assertEquals("\"talklife_card_2\"", backend.gifts.transactions.get(0).get("ProductId").toString());
        assertTrue(backend.gifts.submissions.isEmpty());
        assertNull(settings.getPurchasedItems());
    }

    /** Gives a gift on a post; a second gift tapped while the first is sent gives none. */
    @Test
    public void givesOneGiftOnAPost() {
        JsonObject post = new JsonObject();
        post.add("CreatedBy", user(backend, "Bob"));
        String id = backend.feed.addPost(post).get("Id").getAsString(); // as the stub names its posts
        signIn(backend, user(backend, "Ann"));
        PostDetailActivity detail = open(PostDetailActivity.class,
                new Intent(app, PostDetailActivity.class).putExtra("talklife.intent.post_detail_id", id));
        // The gift button is used only after the post has loaded and the button is enabled.
        TestSupport.await(() -> detail.question != null && detail.giftFab.isEnabled());

        detail.giftFab.performClick();
        // Peeked before next() takes it, so the same intent can later be handed back in
        // receiveResult.
        Intent giftIntent = shadowOf(detail).peekNextStartedActivity();
        GiftActivity gifts = next(detail, GiftActivity.class);
        TestSupport.await(() -> gifts.giftAdapter != null);
        assertEquals(6, gifts.giftGrid.getAdapter().getCount());
        tap(gifts.giftGrid, 1);
        // The second tap comes while the first gift is still being sent; the stub's list and the
        // "1 gift" count below show it gave nothing.
        tap(gifts.giftGrid, 2);
        TestSupport.await(gifts::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gifts).getResultCode());
        // Position 1 of the six gifts is "Flower", stored by the stub under the post's id.
        assertEquals("Flower", backend.gifts.givenByQuestion.get(id).get(0).get("GiftName").getAsString());

        // Hands the result back to the detail screen by hand, since Robolectric does not deliver
        // it from the finished GiftActivity.
        shadowOf(detail).receiveResult(giftIntent, Activity.RESULT_OK, new Intent());
        TestSupport.await(() -> detail.givenGiftLayout.getVisibility() == View.VISIBLE);
        assertEquals("1 gift", detail.givenGiftCountView.getText().toString()); // the second tap gave none
        assertEquals(app.getString(R.string.msg_give_lift_successful_notify), alertText());
        detail.givenGiftLayout.performClick();
        GivenGiftActivity given = next(detail, GivenGiftActivity.class);
        TestSupport.await(() -> given.adapter.getCount() == 1);
        assertEquals("Ann", given.adapter.items.get(0).getGivenBy().getDisplayName());
    }

    /** Stores a pending purchase of order "o{type}-{retries}". */
    private void store(String userId, int type, int retries) throws Exception {
        // %2$d reuses the type and %3$d the retries, while the plain %d after 'o%2$d-' takes the
        // next ordinary argument, the retries; store(me, 3, 30) gives orderId "o3-30", productId
        // "p3", packageId "pkg3", extraId "x3".
        PurchasedItem item = new Gson().fromJson(String.format("{userID: '%s', itemType: %d, orderId: 'o%2$d-%d', "
                + "productId: 'p%2$d', packageId: 'pkg%2$d', extraId: 'x%2$d', numRetry: %3$d}", userId, type, retries), PurchasedItem.class);
        item.setPurchase(new Purchase("{}", "sig"));
        // savePurchasedItem adds it to the stored pending list that TLAppService later reads.
        settings.savePurchasedItem(item);
    }

    /** TLAppService under WorkManager, scheduled as the main feed schedules it: each item of the
     * user is sent once by its type, counted, dropped past 30 retries or once paid. */
    @Test
    public void appServiceResubmitsPendingPurchases() throws Exception {
        String me = signIn(backend, user(backend, "Ann")).get("Id").getAsString();
        // At 30 retries this item is not sent and is gone from the list afterwards; at 29, "o0-29"
        // is sent once more and kept with its count raised to 30.
        store(me, 3, 30);
        for (int type : new int[]{0, 2, 3, 4, 5, 6, 7, 1}) {
            store(me, type, type == 0 ? 29 : 0);
        }
        // An item of another user, which the run must neither send nor count.
        store("99", 1, 5);
        // The paid one goes last: its answer and the run's own count write race on the stored list.
        backend.gifts.markPaid("o1-0");
        dropWorkManager();
        // A fresh WorkManager is set up so the work that MainFeedActivity enqueues runs in this
        // test.
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName()).build());
        TestSupport.processLifecycle(app);
        open(MainFeedActivity.class, new Intent(app, MainFeedActivity.class));
        // Eight sends (seven of Ann's items plus the paid "o1-0"), eight items left, and the
        // connection receiver registered.
        TestSupport.await(() -> backend.gifts.submissions.size() == 8 && settings.getPurchasedItems().size() == 8 && settings.receiverRegistered);

        // A TreeMap sorts by order id, so the string compared below does not depend on the order
        // of submission.
        Map<String, String> sent = new TreeMap<>();
        backend.gifts.submissions.forEach(s -> sent.put(s.get("OrderId").getAsString(),
                (s.get("PackageId") + " " + s.get("ProductId") + " " + s.get("ExtraId")).replace("\"", "")));
        // Each type sends its own mix of package, product and extra; types 3 and 5 send the stored
        // productId, types 2, 6 and 7 also send the extra.
        assertEquals("{o0-29=pkg0 null null, o1-0=null remove_ads null, o2-0=null talklife_boostpost x2, o3-0=null p3 null, "
                + "o4-0=null talklife_1_subscriber null, o5-0=null p5 null, o6-0=null gift_sub_for_specific_user x6, "
                + "o7-0=null p7 x7}", sent.toString());
        StringBuilder left = new StringBuilder();
        settings.getPurchasedItems().forEach(i -> left.append(i.getOrderId()).append('/').append(i.getNumRetry()).append(' '));
        // Seven of Ann's items had their counts raised by one, "o1-0" is gone once paid, and
        // "o1-5" of user "99" is untouched at 5.
        assertEquals("o0-29/30 o2-0/1 o3-0/1 o4-0/1 o5-0/1 o6-0/1 o7-0/1 o1-5/5 ", left.toString());
        // The paid "o1-0" has set IsAdsRemoved on the stored current user.
        assertTrue(new Gson().toJson(settings.getCurrentUser()).contains("\"IsAdsRemoved\":true"));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof TLConnectionChangeReceiver));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screens() throws Exception {
        signIn(backend, user(backend, "Ann"));
        // GiftActivity is opened with a question id and Bob as a CreatedBy parcelable; the card
        // screen is opened with no extras.
        TestSupport.screenshot(open(GiftActivity.class, new Intent(app, GiftActivity.class).putExtra("talklife.intent.talklife_question_id", "5")
                .putExtra("talklife.intent.talklife_createdby_parcelable", new Gson().fromJson(user(backend, "Bob"), CreatedBy.class))));
        TestSupport.screenshot(open(CreateXmasCardActivity.class, new Intent(app, CreateXmasCardActivity.class)));
    }
}
