/*
 * Robolectric tests for the Settings list and for the screens that Settings or the menu open. Each
 * runs against a fresh StubBackend with "Ann" signed in, her token, user and app config saved in
 * setUp. row finds a settings row by the id of its SettingActivity.settings entry, opening
 * Settings on first use, scrolls to it and returns its laid-out view. dialog, type and ok drive
 * the dialogs that rows open. Assertions compare the screen with the stub's user JSON, which the
 * stub updates in place, and with the copy AppConfigProvider keeps.
 */
package com.quabeto.talklife;

import static com.quabeto.talklife.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quabeto.talklife.model.AppConfig;
import com.quabeto.talklife.model.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.shared.core.manager.AppConfigProvider;
import stubs.StubBackend;

/** Settings rows and the screens Settings and the menu open, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private TLApplication app;
    private StubBackend backend;
    /**
     * The stub's own JSON for Ann; the stub edits this object, so tests read saved changes from
     * it.
     */
    private JsonObject user;
    private String uid;
    /**
     * Null until row is first called; some tests replace it to reopen Settings.
     */
    private SettingActivity screen;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        backend = TestSupport.backend(app);
        user = backend.accounts.addUser("ann@example.com", "secret1", "Ann");
        uid = user.get("Id").getAsString();
        AppConfigProvider provider = AppConfigProvider.getInstance(app);
        provider.saveAuthToken(backend.accounts.signIn(uid));
        provider.saveUser(new Gson().fromJson(user, Users.class));
        provider.setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        TestSupport.reset();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // A null intent opens the screen with a plain intent for its class.
        return Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent).setup().get();
    }

    /** The settings row with this id, laid out; Settings opens on the first call. */
    private View row(String id) {
        if (screen == null) {
            screen = open(SettingActivity.class, null);
        }
        int i = 0;
        // The scan has no bound, so an id missing from the list runs past the end and throws.
        while (!screen.settings.get(i).getId().equals(id)) {
            i++;
        }
        // Scrolling first makes the row laid out so it has a view holder.
        screen.recyclerView.scrollToPosition(i);
        return rowAt(screen.recyclerView, i);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertToast(int message) {
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static View rowAt(RecyclerView list, int position) {
        // Idling lets the scroll and layout finish; a row still not laid out has no view holder
        // and fails here.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean toggle(String id) {
        return ((CompoundButton) row(id).findViewById(R.id.sw_toggle)).isChecked();
    }

    private AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog dialog) {
        // button1 is the dialog's positive button; idling afterwards runs the work its click
        // posts.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private String title(String id) {
        return text(row(id), R.id.tv_title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private JsonObject ext() {
        // The nested extension object, where gender and most flags live.
        return user.getAsJsonObject("UserExtension");
    }

    private void assertSignedOut() {
        // Signing out finishes Settings, starts the login screen and clears the stored token.
        await(() -> screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, AppConfigProvider.getInstance(app).getAuthToken());
    }

    @Test
    public void changeName() {
        row("ct_name").performClick();
        AlertDialog dialog = dialog();
        // A blank name is refused with a toast and the dialog stays open.
        type(dialog, R.id.et_name, "  ");
        ok(dialog);
        assertToast(R.string.msg_input_first_name_notify);
        assertTrue(dialog.isShowing());
        // " Ann " trims to the current name, so the dialog closes without sending anything.
        type(dialog, R.id.et_name, " Ann ");
        ok(dialog);
        assertFalse(dialog.isShowing() || backend.served("POST /api/users/profile"));
        row("ct_name").performClick();
        dialog = dialog();
        type(dialog, R.id.et_name, "Bea");
        ok(dialog);
        await(() -> "Bea".equals(user.get("DisplayName").getAsString()));
        await(() -> "Bea".equals(title("ct_name")));
    }

    @Test
    public void genderFromListOrCustom() {
        row("ct_gender").performClick();
        // Item 0 of the gender list is "Female".
        dialog().getListView().performItemClick(null, 0, 0);
        await(() -> "Female".equals(title("ct_gender")));
        assertEquals("Female", ext().get("Gender").getAsString());

        row("ct_gender").performClick();
        AlertDialog list = dialog();
        // The last item opens a second dialog for a custom gender, whose input is trimmed.
        list.getListView().performItemClick(null, list.getListView().getCount() - 1, 0);
        AlertDialog custom = dialog();
        type(custom, R.id.et_gender, " Agender ");
        ok(custom);
        await(() -> "Agender".equals(title("ct_gender")));
        assertEquals("Agender", ext().get("Gender").getAsString());
    }

    @Test
    public void changePassword() {
        row("ct_pass").performClick();
        AlertDialog dialog = dialog();
        type(dialog, R.id.et_current_password, "secret1");
        type(dialog, R.id.et_new_password, "secret2");
        type(dialog, R.id.et_confirm_password, "secret2");
        ok(dialog);
        // The change is confirmed by the stub holding the new password, and then by the dialog
        // closing.
        await(() -> "secret2".equals(backend.accounts.passwords.get(uid)));
        await(() -> !dialog.isShowing());
        assertToast(R.string.msg_password_changed);
    }

    @Test
    public void birthdayUnder16Refused() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int age : new int[]{15, 20}) {
            row("ct_birthday").performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Month 4 is May because the picker counts months from 0, giving the "-05-10" in the
            // expected date.
            picker.updateDate(year - age, 4, 10);
            ok(picker);
            // At 15 the date is refused with a toast and no request; at 20 it is saved.
            if (age == 15) {
                assertToast(R.string.msg_input_birthday_bigger_notify);
                assertFalse(backend.served("POST /api/users/profile"));
            }
        }
        String date = (year - 20) + "-05-10";
        await(() -> date.equals(title("ct_birthday")));
        assertEquals(date, user.get("DateOfBirth").getAsString());
    }

    @Test
    public void storedUserWithoutExtensionOrWithAnotherBirthdayFormat() {
        JsonObject stored = user.deepCopy();
        // A stored user without an extension and with a birthday in another format must not break
        // the screen.
        stored.remove("UserExtension");
        stored.addProperty("DateOfBirth", "10/05/2000");
        AppConfigProvider.getInstance(app).saveUser(new Gson().fromJson(stored, Users.class));
        // Without an extension the gender row shows the unset text.
        assertEquals(app.getString(R.string.setting_sex_null), title("ct_gender"));
        row("ct_gender").performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        await(() -> "Female".equals(title("ct_gender")) && !screen.isLoading);
        row("ct_birthday").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date that cannot be parsed leaves the picker on the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
    }

    @Test
    public void togglesSavedAndShown() {
        String[] ids = {"tt_birthday", "tt_turn_off_trigger", "tt_disable_trigger", "tt_hide_boosted_post",
                "tt_off_achievement", "tt_off_message", "tt_follow_mode", "tt_new_conversation", "tt_enter_to_send"};
        // Flips each toggle once and waits for the switch to change and loading to end before the
        // next.
        for (String id : ids) {
            boolean was = toggle(id);
            row(id).performClick();
            await(() -> toggle(id) != was && !screen.isLoading);
        }
        for (String key : new String[]{"IsHiddenBirthday", "IsHideTrigger", "IsChatDisabled", "IsRemoveTriggeringPosts",
                "IsHideBoostedPostMode", "IsDisabledAchievement", "IsEnabledMessageFollowingMode",
                "IsDisabledNewConversationMode", "IsEnabledEnterToSendMode"}) {
            // Each flag is stored either at the top level or in the extension; after the flips
            // every one is true.
            assertTrue(key, (user.has(key) ? user : ext()).get(key).getAsBoolean());
        }
        await(() -> AppConfigProvider.getInstance(app).getCurrentUser().isHiddenBirthday()
                && AppConfigProvider.getInstance(app).getCurrentUser().getUserExtension().isEnabledEnterToSendMode()
                && AppConfigProvider.getInstance(app).getCurrentUser().getUserExtension().isHideBoostedPostMode());
        // A new Settings screen reads the saved user back.
        screen = open(SettingActivity.class, null);
        // Every flag is true now, yet these three rows read unchecked, so they show the negation
        // of their flag.
        assertFalse(toggle("tt_off_message") || toggle("tt_new_conversation") || toggle("tt_off_achievement"));
        assertTrue(toggle("tt_birthday") && toggle("tt_enter_to_send") && toggle("tt_hide_boosted_post"));
    }

    @Test
    public void passcodeAndGradientOnDevice() {
        // The gradient and the passcode are saved on the device only.
        boolean gradient = !toggle("tt_gradient");
        row("tt_gradient").performClick();
        assertEquals(gradient, AppConfigProvider.getInstance(app).isGradient());
        assertEquals(gradient, toggle("tt_gradient"));
        row("tt_passcode").performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The passcode is typed twice, to enter it and then to confirm it.
        for (int i = 0; i < 2; i++) {
            type(sheet, R.id.et_passcode, "1234");
            sheet.findViewById(R.id.btn_passcode).performClick();
        }
        idle();
        assertEquals("1234", AppConfigProvider.getInstance(app).getPasscode(uid));
        assertTrue(toggle("tt_passcode"));
        // An empty log shows that neither change sent a request.
        assertEquals("[]", backend.log.toString());
    }

    @Test
    public void takeABreakSignsOut() {
        row("ct_force_break").performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_break_week).performClick();
        await(() -> backend.accounts.userIdByToken.isEmpty());
        // The week's break sets BreakUntil more than 6 days ahead (6 × 86,400,000 ms) and removes
        // the token from the stub.
        assertTrue(user.get("BreakUntil").getAsLong() > System.currentTimeMillis() + 6 * 86400000L);
        assertSignedOut();
    }

    @Test
    public void deleteAllPosts() {
        backend.writing.addPost(user, "My first post", false, System.currentTimeMillis());
        row("ct_delete_post").performClick();
        idle();
        // A confirm popup comes first, then an alert whose OK sends the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_confirm).performClick();
        ok(dialog());
        await(() -> app.getString(R.string.setting_delete_all_posts_done).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.settings.postsDeletedBy.contains(uid));
        PreviousPostActivity previous = open(PreviousPostActivity.class,
                new Intent(app, PreviousPostActivity.class).putExtra("talklife.intent.profile_id", uid));
        // The user's previous posts come back empty once the stub has recorded the deletion.
        await(() -> backend.served("GET /api/posts/user") && !previous.isLoading);
        assertTrue(previous.items.isEmpty());
    }

    @Test
    public void deleteAccount() {
        row("ct_delete_account").performClick();
        ok(dialog());
        // The account is gone from the stub and the app signs out.
        await(() -> backend.accounts.usersById.isEmpty());
        assertSignedOut();
    }

    @Test
    public void logOut() {
        row("ct_log_out").performClick();
        ok(dialog());
        assertSignedOut();
    }

    @Test
    public void purchasesEndUnpaid() {
        // Restoring ends when loading stops; buying afterwards shows the purchase error.
        row("ct_restore_purchase").performClick();
        await(() -> !screen.isLoading);
        SettingActivity.buyRemoveAds(screen);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(app.getString(R.string.iap_error_purchase),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, backend.gifts.transactions.size());
        // One transaction is recorded, but nothing is submitted or verified and ads are not
        // removed.
        assertTrue(backend.gifts.submissions.isEmpty() && !backend.served("POST /api/purchases/verify") && !user.has("IsAdsRemoved"));
    }

    @Test
    public void notificationSettings() {
        NotificationSettingActivity screen = open(NotificationSettingActivity.class, null);
        // Ten rows: the pause switch first, then the notification kinds.
        await(() -> screen.settings.size() == 10);
        RecyclerView list = screen.recyclerView;
        assertEquals("Pause All Notifications", text(rowAt(list, 0), R.id.tv_name));
        View comments = rowAt(list, 2);
        assertEquals("Comments", text(comments, R.id.tv_name));
        comments.findViewById(R.id.sw_enabled).performClick();
        // Row 2, "Comments", is entry 1 in the stub's list; turning it off saves Enabled false.
        await(() -> !backend.settings.notificationSettings.get(uid).get(1).getAsJsonObject().get("Enabled").getAsBoolean());

        rowAt(list, 0).findViewById(R.id.sw_enabled).performClick();
        // Pausing sets pausedUntil more than 23 hours ahead (23 × 3,600,000 ms).
        await(() -> backend.settings.pausedUntil.getOrDefault(uid, 0L) > System.currentTimeMillis() + 23 * 3600000L);
        await(() -> !screen.isLoading);
        // While paused the pause switch is on and the per-kind switches are disabled.
        assertTrue(((CompoundButton) rowAt(list, 0).findViewById(R.id.sw_enabled)).isChecked()
                && !rowAt(list, 2).findViewById(R.id.sw_enabled).isEnabled());
    }

    @Test
    public void muteKeywords() {
        CustomMuteKeywordActivity screen = open(CustomMuteKeywordActivity.class, null);
        screen.keywordInput.setText("   ");
        // Blank input hides the add button, and a click then adds nothing.
        assertEquals(View.GONE, screen.addButton.getVisibility());
        screen.addButton.performClick();
        // Keywords are trimmed and lowercased before saving, so "  Spam " becomes "spam".
        for (String keyword : new String[]{"  Spam ", "SAD"}) {
            screen.keywordInput.setText(keyword);
            assertEquals(View.VISIBLE, screen.addButton.getVisibility());
            screen.addButton.performClick();
            await(() -> screen.keywordInput.getText().length() == 0);
        }
        assertEquals(List.of("spam", "sad"), backend.settings.mutedKeywords.get(uid));
        assertEquals(List.of("spam", "sad"), chips(screen));

        // Closing the first chip removes "spam" from the stub and from the screen.
        screen.keywordLayout.getChildAt(0).findViewById(R.id.iv_close).performClick();
        await(() -> screen.keywordLayout.getChildCount() == 1);
        assertEquals(List.of("sad"), backend.settings.mutedKeywords.get(uid));
        assertEquals(List.of("sad"), chips(screen));
    }

    @Test
    public void darkModeOffKeepsTheLightBackgrounds() throws Exception {
        TestSupport.nightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);
        assertNull(open(SettingActivity.class, null).mainLayout.getBackground());
        CustomMuteKeywordActivity mute = open(CustomMuteKeywordActivity.class, null);
        assertNull(mute.contentLayout.getBackground());
        // The hint colour must differ from this value with dark mode off.
        assertNotEquals(0x85FFFFFF, mute.keywordInput.getHintTextColors().getDefaultColor());
    }

    @Test
    public void muteKeywordLimit() {
        // Twenty-one keywords already saved locally exceed the limit before any add.
        AppConfigProvider.getInstance(app).saveMutedKeywords(new ArrayList<>(Collections.nCopies(21, "word")));
        CustomMuteKeywordActivity screen = open(CustomMuteKeywordActivity.class, null);
        assertEquals(21, screen.keywordLayout.getChildCount());
        screen.keywordInput.setText("more");
        screen.addButton.performClick();
        assertToast(R.string.mute_keyword_add_limit);
        // The add is refused with a toast and no request reaches the stub.
        assertFalse(backend.served("POST /api/keywords/mute/add"));
    }

    @Test
    public void hiddenPagedBlockedEmpty() {
        for (int i = 0; i < 25; i++) {
            // Twenty-five hidden users in insertion order, more than one page of 20.
            backend.settings.hide(uid, backend.accounts.addUser("u" + i + "@example.com", "pw", "User " + i).get("Id").getAsString());
        }
        HiddenBlockUserActivity hidden = open(HiddenBlockUserActivity.class, null);
        await(() -> hidden.userAdapter.getCount() == 20);
        assertEquals("User 0", text(hidden.listView.getChildAt(0), R.id.tv_name));
        hidden.listView.setSelection(19);
        // Selecting the last row of the first page loads the remaining 5.
        await(() -> hidden.userAdapter.getCount() == 25);

        HiddenBlockUserActivity blocked = open(HiddenBlockUserActivity.class,
                new Intent(app, HiddenBlockUserActivity.class).putExtra("isHiddenMode", false));
        await(() -> blocked.emptyText.getVisibility() == View.VISIBLE);
        assertEquals("No Blocked Users", blocked.emptyText.getText().toString());
    }

    /** An author blocked from a post's options is listed in Manage Blocked Users. */
    @Test
    public void userBlockedFromPostOptionsIsListed() {
        JsonObject post = new JsonObject();
        post.add("CreatedBy", backend.accounts.addUser("bob@example.com", "pw", "Bob"));
        String id = backend.feed.addPost(post).get("Id").getAsString();
        PostDetailActivity detail = open(PostDetailActivity.class,
                new Intent(app, PostDetailActivity.class).putExtra("talklife.intent.post_detail_id", id));
        // Option 2 in the post's menu blocks its author and closes the post.
        TestSupport.postOption(detail, 2);
        await(detail::isFinishing);
        HiddenBlockUserActivity blocked = open(HiddenBlockUserActivity.class,
                new Intent(app, HiddenBlockUserActivity.class).putExtra("isHiddenMode", false));
        await(() -> blocked.userAdapter.getCount() == 1);
        assertEquals("Bob", text(blocked.listView.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void feedback() {
        FeedbackActivity screen = open(FeedbackActivity.class, null);
        // Tapping enables the comment box and hides the prompt.
        screen.findViewById(R.id.tap_for_cmt_txt).performClick();
        assertTrue(screen.commentEdit.isEnabled() && screen.tapLayout.getVisibility() == View.GONE);
        // An empty comment is refused with a toast.
        screen.findViewById(R.id.submit_btn).performClick();
        assertToast(R.string.feedback_empty_comment);
        screen.commentEdit.setText("Lovely app");
        screen.findViewById(R.id.submit_btn).performClick();
        await(screen::isFinishing);
        assertToast(R.string.feedback_sent);

        // With MOD_ID set, the feedback is sent as about that user, stored as FeedbackedUserId.
        FeedbackActivity mod = open(FeedbackActivity.class, new Intent(app, FeedbackActivity.class).putExtra("MOD_ID", "7"));
        mod.findViewById(R.id.rl_feedback_tap).performClick();
        mod.commentEdit.setText("Very helpful");
        mod.findViewById(R.id.submit_btn).performClick();
        await(mod::isFinishing);
        assertEquals("Lovely app", backend.settings.feedback.get(0).get("Content").getAsString());
        assertEquals("7", backend.settings.feedback.get(1).get("FeedbackedUserId").getAsString());
    }

    @Test
    public void aboutLinks() {
        AboutActivity about = open(AboutActivity.class, null);
        int[] links = {R.id.tv_privacy, R.id.tv_term};
        int[] urls = {R.string.app_privacy_link, R.string.app_term_link};
        for (int i = 0; i < 2; i++) {
            about.findViewById(links[i]).performClick();
            Intent next = shadowOf(about).getNextStartedActivity();
            // Each link opens TermPopupActivity with its URL in an extra, and the popup loads that
            // URL in its WebView.
            assertEquals(TermPopupActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(app.getString(urls[i]), next.getStringExtra("talklife.intent.term.url"));
            TermPopupActivity popup = open(TermPopupActivity.class, next);
            assertEquals(app.getString(urls[i]), loaded(popup, R.id.webViewContent));
        }
    }

    @Test
    public void guidelinesAndBlog() {
        GuideLinesActivity guidelines = open(GuideLinesActivity.class, null);
        assertEquals(app.getString(R.string.guidelines_text), text(guidelines.getWindow().getDecorView(), R.id.tv_guidelines));

        String link = "https://support-site.example/get-professional-help-now";
        BlogWebViewActivity blog = open(BlogWebViewActivity.class,
                new Intent(app, BlogWebViewActivity.class).putExtra("talklife.intent.blog.link", link));
        assertEquals(link, loaded(blog, R.id.blogContent));
        // Opening the blog makes the app report an activity status, seen on the stub user.
        await(() -> backend.accounts.usersById.get(uid).has("ActivityStatus"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h1900dp")
    public void screensRender() throws Exception {
        AppConfigProvider.getInstance(app).getCurrentUser().setDateOfBirth("2000-05-10");
        backend.settings.hide(uid, backend.accounts.addUser("bo@example.com", "pw", "Bo").get("Id").getAsString());
        AppConfigProvider.getInstance(app).saveMutedKeywords(new ArrayList<>(List.of("spam", "sad", "exams")));
        new File("target/screens").mkdirs();
        Class<?>[] screens = {SettingActivity.class, NotificationSettingActivity.class, CustomMuteKeywordActivity.class,
                HiddenBlockUserActivity.class, FeedbackActivity.class, AboutActivity.class, GuideLinesActivity.class,
                BlogWebViewActivity.class, TermPopupActivity.class};
        for (Class<?> type : screens) {
            Activity screen = open(type.asSubclass(Activity.class),
                    new Intent(app, type).putExtra("talklife.intent.term.url", "https://www.app.example/terms"));
            // Waits half a second of real time so that the stub's replies reach each screen before
            // it is drawn.
            long end = System.currentTimeMillis() + 500;
            await(() -> System.currentTimeMillis() > end);
            View decor = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Each image is named after its screen class under target/screens.
            try (FileOutputStream out = new FileOutputStream("target/screens/" + type.getSimpleName() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static List<String> chips(CustomMuteKeywordActivity screen) {
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < screen.keywordLayout.getChildCount(); i++) {
            // Reads each chip's keyword in layout order, which matches the order of the saved
            // list.
            chips.add(text(screen.keywordLayout.getChildAt(i), R.id.tv_keyword));
        }
        return chips;
    }

    private static String loaded(Activity screen, int webView) {
        // Returns the last URL the WebView was told to load, as ShadowWebView records it.
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }
}
