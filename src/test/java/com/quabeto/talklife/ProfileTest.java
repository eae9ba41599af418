/*
 * Robolectric tests that drive the profile screens against a StubBackend, which signIn starts
 * fresh in each test. signIn seeds users, signs in user "1" and stores the token, user and app
 * config through AppConfigProvider. Each test opens the own profile with ownProfile and taps
 * through to a child screen. next then builds whatever activity was started last, and result hands
 * a finished screen's result back, since Robolectric neither launches nor delivers these by
 * itself. TestSupport.await polls until the views reflect the stub's replies, and assertions read
 * both the views and the stub's in-memory state and request log. tearDown stops the stub, so every
 * test must call signIn before anything else.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quabeto.talklife.model.AppConfig;
import com.quabeto.talklife.model.Users;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.shared.core.manager.AppConfigProvider;
import app.shared.core.util.AppUtils;
import stubs.StubBackend;

/** Profiles, follow lists, achievements, gallery, story, cover and highlight against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final TLApplication app = ApplicationProvider.getApplicationContext();
    /**
     * Assigned only by signIn; tearDown dereferences it, so a test that never signs in ends in a
     * NullPointerException there.
     */
    private StubBackend backend;
    /**
     * Kept so a test can pause and resume the own profile, which makes it reload its follower and
     * following counts.
     */
    private ActivityController<ProfileActivity> ownScreen;

    @After
    public void tearDown() throws Exception {
        // Stops the server signIn started, then clears the state TestSupport shares between tests.
        backend.stop();
        TestSupport.reset();
    }

    @Test
    public void opensOwnAndAnotherProfileAndFollows() throws Exception {
        signIn("Ann", "Bob");
        // A follows entry is {follower, followed}: here Bob ("2") follows Ann ("1"), giving Ann "1
        // Followers".
        backend.profiles.follows.add(new String[]{"2", "1"});
        // Maps user "1" to highlight id "1", which the profile shows as "Sunshine".
        backend.profiles.highlightIds.put("1", "1");
        ProfileActivity own = ownProfile();
        assertEquals("1 Followers", text(own, R.id.tv_followers));
        assertEquals("Sunshine", text(own, R.id.tv_highlight));
        assertEquals(View.VISIBLE, own.findViewById(R.id.ll_own_actions).getVisibility());

        // openProfile starts a second ProfileActivity for Bob, and next builds it from the
        // recorded intent.
        own.openProfile("2");
        ProfileActivity bob = next(own);
        TestSupport.await(() -> text(bob, R.id.tv_name).equals("Bob"));
        // The own-actions bar shows only on the signed-in user's profile, so it is hidden on
        // Bob's.
        assertEquals(View.GONE, bob.findViewById(R.id.ll_own_actions).getVisibility());
        assertEquals("Follow", text(bob, R.id.btn_follow));
        bob.findViewById(R.id.btn_follow).performClick();
        TestSupport.await(() -> text(bob, R.id.btn_follow).equals("Unfollow"));
        // After Ann's tap the stub holds {"1", "2"}, meaning Ann follows Bob, and Bob's count
        // becomes 1.
        assertTrue(backend.profiles.isFollowing("1", "2"));
        assertEquals("1 Followers", text(bob, R.id.tv_followers));
    }

    @Test
    public void followListsPageAndFollowFromTheListChangesTheCounts() throws Exception {
        String[] names = new String[26];
        // Index 0 is "Ann" and index i is "User" + (i + 1), so names[1] is "User2" and each name
        // matches the id the stub gives it.
        Arrays.setAll(names, i -> i == 0 ? "Ann" : "User" + (i + 1));
        signIn(names);
        // Users 2 to 26 all follow Ann, 25 followers, which is more than one page of 20.
        for (int i = 2; i <= 26; i++) {
            backend.profiles.follows.add(new String[]{"" + i, "1"});
        }
        ProfileActivity own = ownProfile();

        own.findViewById(R.id.tv_followers).performClick();
        ListView list = next(own).findViewById(R.id.lv_users);
        // The first page holds 20 rows, and selecting row 19 (the last) loads the remaining 5.
        TestSupport.await(() -> list.getCount() == 20);
        list.setSelection(19);
        TestSupport.await(() -> list.getCount() == 25);
        list.setSelection(24);
        // Selecting the final row 24 and idling a second loads no third page because the list is
        // exhausted, which leaves exactly 2 POSTs.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(2, requests("POST /api/profiles/followers"));

        list.setSelection(0);
        // Back at the top, the first row is User2, the first follower added.
        TestSupport.await(() -> label(list.getChildAt(0), R.id.tv_name).equals("User2"));
        list.getChildAt(0).findViewById(R.id.tv_follow).performClick();
        TestSupport.await(() -> label(list.getChildAt(0), R.id.tv_follow).equals("Unfollow"));
        assertTrue(backend.profiles.isFollowing("1", "2"));
        // Pausing and resuming makes the profile refetch its counts after the follow made from the
        // list.
        ownScreen.pause().resume();
        TestSupport.await(() -> text(own, R.id.tv_following).equals("1 Following"));

        own.findViewById(R.id.tv_following).performClick();
        ListView following = next(own).findViewById(R.id.lv_users);
        // Ann follows only User2 now, so the following list has one row; its button unfollows.
        TestSupport.await(() -> following.getChildCount() == 1);
        following.getChildAt(0).findViewById(R.id.tv_follow).performClick();
        TestSupport.await(() -> !backend.profiles.isFollowing("1", "2"));
        ownScreen.pause().resume();
        TestSupport.await(() -> text(own, R.id.tv_following).equals("0 Following"));

        // Opened without extras, the screen lists the signed-in user's followers.
        FollowerActivity plain = Robolectric.buildActivity(FollowerActivity.class).setup().get();
        // The list is created asynchronously, so the await checks that it exists before it reads
        // the count of the first page.
        TestSupport.await(() -> plain.followerList.listView != null && plain.followerList.listView.getCount() == 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void achievementsListCompletedThenInProgressAndRefresh() throws Exception {
        // The spinner's animation, which ends in the refresh, runs as the screen is drawn.
        ShadowView.setUseRealViewAnimations(true);
        // Draw traversals must run for the spinner to animate; native graphics mode makes real
        // drawing possible.
        ShadowView.setUseRealDrawTraversals(true);
        signIn("Ann", "Bob");
        // One follower completes "First follower", so it is listed under "Completed".
        backend.profiles.follows.add(new String[]{"2", "1"});
        ProfileActivity own = ownProfile();
        own.findViewById(R.id.btn_achievements).performClick();
        AchievementsActivity screen = next(own);
        RecyclerView list = screen.rewardsList;
        TestSupport.await(() -> list.getChildCount() > 4);
        // Section headers are rows too: "Completed", its item, "In progress", and then the
        // unfinished achievements.
        assertEquals(Arrays.asList("Completed", "First follower", "In progress", "Popular"), rows(list, 4));
        assertEquals("1 / 10", label(list.getChildAt(3), R.id.tv_progress));

        // Three photos are added before the refresh so that the "Photographer" achievement is
        // completed on the second fetch.
        photos(3);
        // Sends a pull from y 0 to 420 in 20 px steps: DOWN at 0, MOVE from 20 to 400 and UP at
        // 420. That is 22 events, a drag long enough to trigger the refresh.
        for (int y = 0; y <= 420; y += 20) {
            screen.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN : y < 420 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, y, 0));
        }
        // After the refresh "Photographer" is the third row, inside the Completed section.
        TestSupport.await(() -> rows(list, 3).get(2).equals("Photographer"));
        // One fetch on open plus one from the pull; the spinner has to stop once the second
        // returns.
        assertEquals(2, requests("GET /api/profiles/achievements"));
        assertFalse(screen.refreshLayout.isRefreshing());
    }

    @Test
    public void galleryShowsPhotosAndAddsOneFromTheGallery() throws Exception {
        signIn("Ann");
        photos(2);
        ProfileActivity own = ownProfile();
        own.findViewById(R.id.tv_photos).performClick();
        GalleryActivity gallery = next(own);
        TestSupport.await(() -> gallery.photoRecyclerView.getChildCount() == 2);

        // Option 1 in the add dialog is the gallery picker, which asks for permissions with
        // request code 2.
        Intent pick = choose(gallery, 1, 2);
        File image = new File(app.getCacheDir(), "picked.jpg");
        // An empty file is enough, because ShadowBitmapFactory supplies the size of the cropped
        // image.
        new FileOutputStream(image).close();
        // The cropped image decodes as 3000 by 1000, so the upload is scaled to fit 2048: 1000 ×
        // 2048 / 3000 = 682.7, rounded to 683.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(new File(app.getCacheDir(), "cropped_image.jpg")), 3000, 1000);
        // Delivers the picked file as the picker's result; the gallery then starts uCrop.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        crop(gallery);
        TestSupport.await(() -> gallery.photoRecyclerView.getChildCount() == 3);
        // The third cell is the new photo, shown once the reloaded list comes back from the stub.
        ImageView shown = gallery.photoRecyclerView.getChildAt(2).findViewById(R.id.iv_photo);
        TestSupport.await(() -> shown.getDrawable() instanceof BitmapDrawable); // the upload, as the stub serves it
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(backend.profiles.pictureData.get("1")));
        assertEquals(2048, uploaded.getWidth());
        assertEquals(683, uploaded.getHeight());
    }

    @Test
    public void cameraWritesThroughTheProviderAndIsUploaded() throws Exception {
        signIn("Ann");
        GalleryActivity gallery = gallery(0);
        // Option 0 is the camera, with request code 1; the started intent wraps the camera intent
        // in EXTRA_INTENT.
        Intent camera = choose(gallery, 0, 1);
        // The camera intent's EXTRA_OUTPUT is the provider Uri that the camera is told to write
        // to.
        Uri output = ((Intent) camera.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing 3 bytes through the content resolver stands in for the camera, and they must
        // land in AppUtils' temp image file.
        try (ParcelFileDescriptor fd = app.getContentResolver().openFileDescriptor(output, "rw");
             OutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            out.write(new byte[]{4, 5, 6});
        }
        assertEquals(3, AppUtils.getTempImageFile(app).length());
        // A camera result carries no data intent; the gallery goes on with the file it gave as the
        // output.
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
        crop(gallery);
        TestSupport.await(() -> backend.profiles.pictureData.containsKey("1"));
    }

    @Test
    public void galleryCapIsSixOrTwentyFiveForDonatedUsers() throws Exception {
        signIn("Ann");
        // Five photos are under the cap of 6, so the add button stays visible.
        photos(5);
        assertEquals(View.VISIBLE, gallery(5).addPhotoContainer.getVisibility());
        // The sixth photo gets id p6 and reaches the cap, which hides the add button.
        photos(1);
        GalleryActivity full = gallery(6);
        assertEquals(View.GONE, full.addPhotoContainer.getVisibility());
        full.findViewById(R.id.iv_back).performClick();
        // Leaving without changes gives RESULT_CANCELED, unlike the 101 returned after a delete.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(full).getResultCode());

        // Marking the user as donated raises the cap to 25, read from the locally saved user.
        backend.accounts.usersById.get("1").addProperty("IsDonatedUser", true);
        AppConfigProvider.getInstance(app).saveUser(new Gson().fromJson(backend.accounts.usersById.get("1"), Users.class));
        assertEquals(View.VISIBLE, gallery(6).addPhotoContainer.getVisibility());
        // 6 + 19 = 25 photos reaches the higher cap.
        photos(19);
        assertEquals(View.GONE, gallery(25).addPhotoContainer.getVisibility());
    }

    @Test
    public void deleteAfterConfirmRemovesThatPhotoAndLeavingReturns101() throws Exception {
        signIn("Ann");
        photos(3);
        GalleryActivity gallery = gallery(3);
        // Child 1 is p2; the delete needs the confirm dialog first.
        gallery.photoRecyclerView.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        assertEquals("Delete this photo?", dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> gallery.photoRecyclerView.getChildCount() == 2);
        // With p2 gone, index 1 holds p3 both in the activity's list and in the stub.
        assertEquals("p3", gallery.photos.get(1).getId());
        assertEquals("p3", backend.profiles.pictures.get(1).get("Id").getAsString());
        gallery.onBackPressed();
        // A gallery whose photos changed returns 101, so the profile can tell that it must reload.
        assertEquals(101, shadowOf(gallery).getResultCode());
    }

    @Test
    public void ownStoryShowsItemsAndSavesAnEdit() throws Exception {
        signIn("Ann");
        ProfileActivity own = ownProfile();
        // The stub's story items for user "1", keyed by item id; edits made here show up on the
        // next fetch.
        Map<String, JsonObject> items = backend.profiles.stories.get("1");
        items.get("1").addProperty("StoryContent", "Hi, I'm Ann");
        items.get("2").addProperty("StoryContent", "Up");
        own.findViewById(R.id.btn_story).performClick();
        StoryActivity story = next(own);
        RecyclerView list = story.storiesRecycler;
        // Five items load; item "1" fills the about text and item "2" is the first list row.
        TestSupport.await(() -> story.stories.size() == 5 && list.getChildCount() > 0);
        assertEquals("My Story", text(story, R.id.tv_title));
        assertEquals("Hi, I'm Ann", text(story, R.id.tv_about));
        assertEquals("My favourite movie", label(list.getChildAt(0), R.id.tv_name));

        // Tapping a row opens the edit screen prefilled with that item's content.
        list.getChildAt(0).performClick();
        EditStoryActivity edit = next(story);
        assertEquals("Up", edit.contentEdit.getText().toString());
        edit.contentEdit.setText("Inside Out");
        edit.saveButton.performClick();
        // Saving finishes the edit screen once the stub has stored the new text.
        TestSupport.await(edit::isFinishing);
        assertEquals("Inside Out", items.get("2").get("StoryContent").getAsString());
        // Hands the edit result back so the story screen reloads and shows the saved content.
        result(story, edit);
        TestSupport.await(() -> label(list.getChildAt(0), R.id.tv_content).equals("Inside Out"));

        // With dark mode off the edit screen keeps the light theme's background.
        TestSupport.nightMode(AppCompatDelegate.MODE_NIGHT_NO);
        list.getChildAt(0).performClick();
        // next builds a new edit screen, created after the night-mode change.
        assertNull(((EditStoryActivity) next(story)).contentLayout.getBackground());
    }

    @Test
    public void coverValidReturnsItsUrlAndInvalidAsksToConfirm() throws Exception {
        signIn("Ann");
        ProfileActivity own = ownProfile();
        own.findViewById(R.id.btn_cover).performClick();
        ChooseCoverActivity choose = next(own);
        RecyclerView list = choose.coverList;
        // The stub serves three covers; the third is no longer valid.
        TestSupport.await(() -> list.getChildCount() == 3);
        list.getChildAt(2).performClick(); // Winter 2019, no longer valid
        assertEquals(app.getString(R.string.dialog_item_unavailable), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the unavailable-cover dialog reloads the list, which makes a second POST to
        // covers.
        TestSupport.await(() -> requests("POST /api/profiles/covers") == 2 && list.getChildCount() == 3);

        list.getChildAt(0).performClick();
        String url = backend.url() + "covers/ocean.jpg";
        // A valid cover finishes the chooser with its URL in this extra.
        assertEquals(url, shadowOf(choose).getResultIntent().getStringExtra("talklife.intent.tl.cover.url"));
        result(own, choose);
        // The profile saves the returned URL to the stub once it receives the result.
        TestSupport.await(() -> url.equals(backend.profiles.coverUrls.get("1")));
    }

    @Test
    public void highlightFreeReturnsAndBuyingOrRestoringEndsUnpaid() throws Exception {
        signIn("Ann");
        ProfileActivity own = ownProfile();
        own.findViewById(R.id.btn_highlight).performClick();
        ChooseHighlightActivity choose = next(own);
        RecyclerView list = choose.highlightList;
        TestSupport.await(() -> list.getChildCount() == 3);
        // This highlight needs a purchase that has not been made, so tapping it leads to the
        // purchase error dialog.
        list.getChildAt(1).performClick(); // Ocean, paid and not owned
        TestSupport.await(() -> dialogText().equals(app.getString(R.string.iap_error_purchase)));
        choose.restoreView.performClick();
        TestSupport.await(() -> !choose.isLoading);
        // Restoring ends with the screen still open and no restore request, and nothing becomes
        // owned.
        assertFalse(backend.served("POST /api/purchases/restore") || choose.isFinishing());
        assertTrue(backend.profiles.owned.isEmpty());

        // The first highlight is free, so the chooser returns it immediately.
        list.getChildAt(0).performClick();
        result(own, choose);
        TestSupport.await(() -> text(own, R.id.tv_highlight).equals("Sunshine"));
        // The profile stores the chosen id "1", shown as "Sunshine".
        assertEquals("1", backend.profiles.highlightIds.get("1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screensShowTheirItems() throws Exception {
        signIn("Ann", "Bob");
        backend.profiles.follows.add(new String[]{"2", "1"});
        backend.profiles.highlightIds.put("1", "1");
        photos(2);
        ProfileActivity own = ownProfile();
        backend.profiles.stories.get("1").get("2").addProperty("StoryContent", "Up");
        png(own);
        // Each pair is the view tapped on the profile and the list in the opened screen that must
        // fill before the capture.
        int[][] opens = {{R.id.tv_followers, R.id.lv_users}, {R.id.btn_achievements, R.id.rv_rewards},
                {R.id.tv_photos, R.id.rv_photo}, {R.id.btn_story, R.id.rv_data}, {R.id.btn_cover, R.id.rv_cover},
                {R.id.btn_highlight, R.id.rv_highlight}};
        for (int[] open : opens) {
            own.findViewById(open[0]).performClick();
            Activity screen = next(own);
            TestSupport.await(() -> ((ViewGroup) screen.findViewById(open[1])).getChildCount() > 0);
            png(screen);
            // The story screen also opens its first row so that the edit screen is captured too.
            if (screen instanceof StoryActivity) {
                ((ViewGroup) screen.findViewById(open[1])).getChildAt(0).performClick();
                png(next(screen));
            }
        }
    }

    /** Stub users with these names get ids "1", "2", …; the first is signed in as the splash leaves them. */
    private void signIn(String... names) throws Exception {
        // Each call starts a new stub, so ids restart at "1" in the order the names are added.
        backend = TestSupport.backend(app);
        for (String name : names) {
            backend.accounts.addUser(name + "@example.com", "secret1", name);
        }
        AppConfigProvider settings = AppConfigProvider.getInstance(app);
        // Token, user and config are saved the way sign-in would save them, so screens start
        // signed in without any login.
        settings.saveAuthToken(backend.accounts.signIn("1"));
        settings.saveUser(new Gson().fromJson(backend.accounts.usersById.get("1"), Users.class));
        settings.setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
    }

    /** Opens the signed-in user's profile as the side menu does. */
    private ProfileActivity ownProfile() {
        // Stores the controller so tests can pause and resume this profile later.
        ownScreen = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("talklife.intent.profile_id", "1")).setup();
        // The name is filled once the profile fetch returns, so the caller gets a loaded screen.
        TestSupport.await(() -> text(ownScreen.get(), R.id.tv_name).equals("Ann"));
        return ownScreen.get();
    }

    private GalleryActivity gallery(int photos) {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("talklife.intent.profile_id", "1")).setup().get();
        // Waits for loading to finish and the photo count to match; with 0 photos there are no
        // cells to wait for.
        TestSupport.await(() -> !gallery.isLoading && gallery.photos.size() == photos
                && (photos == 0 || gallery.photoRecyclerView.getChildCount() > 0));
        return gallery;
    }

    /** Photos of Ann's kept by the stub, with ids p1, p2, … */
    private void photos(int count) {
        for (int i = 0; i < count; i++) {
            JsonObject photo = new JsonObject();
            // Ids continue from the current list size, so photos(5) followed by photos(1) gives p1
            // to p6.
            photo.addProperty("Id", "p" + (backend.profiles.pictures.size() + 1));
            photo.addProperty("UserId", "1");
            photo.addProperty("ImageUrl", backend.url() + "photo.jpg");
            backend.profiles.pictures.add(photo);
        }
    }

    /** Taps add, picks the option, grants what is asked as the system would; the started picker. */
    private Intent choose(GalleryActivity gallery, int option, int requestCode) {
        gallery.addPhotoView.performClick();
        // Idling lets the add-photo dialog show before its list is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        // A zero-filled array marks every permission as granted, since PERMISSION_GRANTED is 0.
        gallery.onRequestPermissionsResult(requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // Takes (and removes) the intent the gallery started for a result once permission was
        // granted.
        return shadowOf(gallery).getNextStartedActivityForResult().intent;
    }

    private void crop(GalleryActivity gallery) throws Exception {
        // The crop screen has to have finished by itself on setup, or result's assertion fails.
        result(gallery, (UCropActivity) next(gallery));
    }

    /** The screen the activity started last, opened with the intent it was given. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        // Consumes the recorded intent, so two calls return two different started screens.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void result(Activity to, Activity from) {
        assertTrue(from.isFinishing());
        // Passing the started screen's own intent lets Robolectric match it to the recorded
        // request and its request code.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String dialogText() {
        // With id 0 label returns the message view's own text, and "" when the dialog has no
        // message view.
        return label(ShadowDialog.getLatestDialog().findViewById(android.R.id.message), 0);
    }

    private long requests(String key) {
        // The stub's server threads append to the log, so it is read under the same lock.
        synchronized (backend.log) {
            return backend.log.stream().filter(key::equals).count();
        }
    }

    private static String text(Activity activity, int id) {
        return label(activity.findViewById(id), 0);
    }

    /** The text of the view, or of its child with this id. */
    private static String label(View view, int id) {
        // A TextView is read directly, and any other view through its child with this id; a null
        // view gives "".
        return view == null ? "" : ((TextView) (view instanceof TextView ? view : view.findViewById(id))).getText().toString();
    }

    private static java.util.List<String> rows(ViewGroup list, int count) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Reads tv_name from each of the first count children, so count must not exceed the
            // laid-out rows.
            rows.add(label(list.getChildAt(i), R.id.tv_name));
        }
        return rows;
    }

    private static void png(Activity activity) throws Exception {
        // Runs half a second of main-looper time first so pending loads and animations settle
        // before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        // The file is named after the screen's class, so a class captured twice keeps only its
        // last image.
        try (OutputStream out = new FileOutputStream("target/screens/" + activity.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
