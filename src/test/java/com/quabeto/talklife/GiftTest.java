package com.quabeto.talklife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quabeto.talklife.model.AppConfig;
import com.quabeto.talklife.model.CreatedBy;
import com.quabeto.talklife.model.PurchasedItem;
import com.quabeto.talklife.model.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.main.core.fragment.CardListFragment;
import app.shared.core.manager.AppConfigProvider;
import stubs.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    private TLApplication app;
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        backend = TestSupport.backend(app);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        TestSupport.reset();
    }

    private JsonObject signIn(String name) {
        JsonObject user = backend.accounts.addUser(name + "@example.com", "secret1", name);
        AppConfigProvider settings = AppConfigProvider.getInstance(app);
        settings.saveAuthToken(backend.accounts.signIn(user.get("Id").getAsString()));
        settings.saveUser(new Gson().fromJson(user, Users.class));
        settings.setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
        return user;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private GiftActivity openGifts(String postId) {
        CreatedBy bob = new Gson().fromJson(backend.accounts.addUser("bob@example.com", "secret1", "Bob"), CreatedBy.class);
        GiftActivity gifts = open(GiftActivity.class, new Intent(app, GiftActivity.class)
                .putExtra("talklife.intent.talklife_createdby_parcelable", bob)
                .putExtra("talklife.intent.talklife_question_id", postId)
                .putExtra("talklife.intent.is.anonymous", "false"));
        TestSupport.await(() -> gifts.giftAdapter != null);
        return gifts;
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The message of the last alert shown, or null. */
    private static String dialogText() {
        String text = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()) {
                text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            }
        }
        return text;
    }

    @Test
    public void givesAGiftOnAPost() {
        JsonObject bob = backend.accounts.addUser("bob@example.com", "secret1", "Bob");
        signIn("Ann");
        JsonObject post = new JsonObject();
        post.addProperty("Id", "5");
        post.addProperty("Content", "A hard day");
        post.addProperty("CreatedBy", bob.get("Id").getAsString());
        backend.posts.addPost(post);
        PostDetailActivity detail = open(PostDetailActivity.class, new Intent(app, PostDetailActivity.class)
                .putExtra("talklife.intent.post_detail_id", "5"));
        TestSupport.await(() -> detail.question != null && detail.giftFab.isEnabled());
        assertEquals(View.GONE, detail.givenGiftLayout.getVisibility());

        detail.giftFab.performClick();
        Intent giftIntent = shadowOf(detail).getNextStartedActivity();
        GiftActivity gifts = open(GiftActivity.class, giftIntent);
        TestSupport.await(() -> gifts.giftAdapter != null);
        assertEquals(6, gifts.giftGrid.getAdapter().getCount());
        assertTrue(gifts.titleView.getText().toString().contains("Bob"));

        tap(gifts.giftGrid, 1);
        TestSupport.await(gifts::isFinishing);
        assertEquals("Flower", backend.gifts.givenByQuestion.get("5").get(0).get("GiftName").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(gifts).getResultCode());

        shadowOf(detail).receiveResult(giftIntent, Activity.RESULT_OK, new Intent());
        TestSupport.await(() -> detail.givenGiftLayout.getVisibility() == View.VISIBLE);
        assertEquals("1 gift", detail.givenGiftCountView.getText().toString());
        assertEquals(app.getString(R.string.msg_give_lift_successful_notify), dialogText());

        detail.givenGiftLayout.performClick();
        GivenGiftActivity given = open(GivenGiftActivity.class, shadowOf(detail).getNextStartedActivity());
        TestSupport.await(() -> given.adapter.getCount() == 1);
        assertEquals("Flower", given.adapter.items.get(0).getGiftName());
        assertEquals("Ann", given.adapter.items.get(0).getGivenBy().getDisplayName());
    }

    @Test
    public void givenGiftsPageByPageAndEmptyText() {
        JsonObject giver = signIn("Ann");
        List<JsonObject> given = backend.gifts.givenByQuestion.computeIfAbsent("7", k -> new java.util.ArrayList<>());
        for (int i = 0; i < 25; i++) {
            JsonObject gift = new JsonObject();
            gift.addProperty("GiftName", "Gift " + i);
            gift.add("GivenBy", giver);
            given.add(gift);
        }
        GivenGiftActivity list = open(GivenGiftActivity.class, new Intent(app, GivenGiftActivity.class)
                .putExtra("talklife.intent.talklife_question_id", "7"));
        TestSupport.await(() -> list.adapter.getCount() == 20);
        list.listView.setSelection(19);
        TestSupport.await(() -> list.adapter.getCount() == 25);
        assertEquals("Gift 24", list.adapter.items.get(24).getGiftName());
        assertEquals(View.GONE, list.emptyText.getVisibility());

        GivenGiftActivity empty = open(GivenGiftActivity.class, new Intent(app, GivenGiftActivity.class)
                .putExtra("talklife.intent.talklife_question_id", "8"));
        TestSupport.await(() -> empty.emptyText.getVisibility() == View.VISIBLE);
        assertEquals("Go ahead and give someone a gift", empty.emptyText.getText().toString());
    }

    @Test
    public void cardPickedPreloadsAndBuyingEndsUnpaid() {
        signIn("Ann");
        CreateXmasCardActivity screen = open(CreateXmasCardActivity.class, new Intent(app, CreateXmasCardActivity.class));
        CardListFragment cards = (CardListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        TestSupport.await(() -> cards.cards.size() == 4);

        tap(cards.grid, 1);
        assertEquals("Warm wishes", screen.card.getName());
        TestSupport.await(() -> backend.served("GET /api/cards/image"));

        cards.getView().findViewById(R.id.ftv_send).performClick();
        TestSupport.await(() -> dialogText() != null);
        assertEquals(app.getString(R.string.iap_error_purchase), dialogText());
        assertEquals("talklife_card_2", backend.gifts.transactions.get(0).get("ProductId").getAsString());
        assertTrue(backend.gifts.submissions.isEmpty());
        assertNull(AppConfigProvider.getInstance(app).getPurchasedItems());
    }

    @Test
    public void giftTapLockSendsOneGiftPerTwoSeconds() {
        signIn("Ann");
        GiftActivity gifts = openGifts("9");
        tap(gifts.giftGrid, 0);
        tap(gifts.giftGrid, 2);
        assertTrue(gifts.clickLocked);
        TestSupport.await(() -> backend.gifts.givenByQuestion.containsKey("9"));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(gifts.clickLocked);
        assertEquals(1, backend.gifts.givenByQuestion.get("9").size());
        assertEquals("Hug", backend.gifts.givenByQuestion.get("9").get(0).get("GiftName").getAsString());
    }

    /** Stores one pending purchase; orders are "o" + type + "-" + retries. */
    private void store(String userId, int type, int retries) throws Exception {
        PurchasedItem item = new PurchasedItem();
        String order = "o" + type + "-" + retries;
        item.setPurchase(new Purchase("{\"orderId\":\"" + order + "\",\"productId\":\"p" + type + "\"}", "sig"));
        item.setUserID(userId);
        item.setItemType(type);
        item.setOrderId(order);
        item.setProductId("p" + type);
        item.setPackageId("pkg" + type);
        item.setExtraId("x" + type);
        item.setNumRetry(retries);
        AppConfigProvider.getInstance(app).savePurchasedItem(item);
    }

    /** Starts the main feed, which schedules TLAppService with WorkManager, and waits for its submissions. */
    private void runMainFeed(int submissions) throws Exception {
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName()).build());
        TestSupport.processLifecycle(app);
        open(MainFeedActivity.class, new Intent(app, MainFeedActivity.class));
        TestSupport.await(() -> backend.gifts.submissions.size() == submissions && AppConfigProvider.getInstance(app).receiverRegistered);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void appServiceResubmitsStoredPurchasesByType() throws Exception {
        String me = signIn("Ann").get("Id").getAsString();
        for (int type = 0; type < 8; type++) {
            store(me, type, 0);
        }
        store("99", 1, 0);
        runMainFeed(8);
        String[] sent = new String[8];
        for (JsonObject s : backend.gifts.submissions) {
            int type = s.get("OrderId").getAsString().charAt(1) - '0';
            assertNull(sent[type]);
            sent[type] = s.get("PackageId") + " " + s.get("ProductId") + " " + s.get("ExtraId");
        }
        assertEquals("\"pkg0\" null null", sent[0]);
        assertEquals("null \"remove_ads\" null", sent[1]);
        assertEquals("null \"talklife_boostpost\" \"x2\"", sent[2]);
        assertEquals("null \"p3\" null", sent[3]);
        assertEquals("null \"talklife_1_subscriber\" null", sent[4]);
        assertEquals("null \"p5\" null", sent[5]);
        assertEquals("null \"gift_sub_for_specific_user\" \"x6\"", sent[6]);
        assertEquals("null \"p7\" \"x7\"", sent[7]);
        for (PurchasedItem item : AppConfigProvider.getInstance(app).getPurchasedItems()) {
            assertEquals(item.getUserID().equals(me) ? 1 : 0, item.getNumRetry());
        }
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof TLConnectionChangeReceiver));
    }

    @Test
    public void retryCapDropsOldItemsAndPaidOnesLeave() throws Exception {
        String me = signIn("Ann").get("Id").getAsString();
        store(me, 0, 29);
        store(me, 0, 30);
        store(me, 1, 0);
        backend.gifts.markPaid("o1-0");
        runMainFeed(2);
        List<PurchasedItem> left = AppConfigProvider.getInstance(app).getPurchasedItems();
        assertEquals(1, left.size());
        assertEquals("o0-29", left.get(0).getOrderId());
        assertEquals(30, left.get(0).getNumRetry());
        assertTrue(new Gson().toJson(AppConfigProvider.getInstance(app).getCurrentUser()).contains("\"IsAdsRemoved\":true"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screens() throws Exception {
        signIn("Ann");
        shoot(openGifts("5"));
        CreateXmasCardActivity card = open(CreateXmasCardActivity.class, new Intent(app, CreateXmasCardActivity.class));
        TestSupport.await(() -> ((CardListFragment) card.getSupportFragmentManager().findFragmentById(R.id.fl_content)).cards.size() == 4);
        shoot(card);
    }

    private static void shoot(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + activity.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
