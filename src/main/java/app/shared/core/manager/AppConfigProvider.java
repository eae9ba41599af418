/*
 * Keeps a single process-wide object that reads and writes two SharedPreferences files and caches
 * a few values in fields. The constructor stores the application context in the static appContext,
 * which every preference read goes through, then loads the cached flags and the saved user. Lists
 * and the user are kept as Gson JSON strings and read back with fromJson, which turns a missing
 * key into null, and writes use apply. Fields such as currentUser and purchasedItems mirror stored
 * values and are updated by the methods that write them.
 */
package app.shared.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quabeto.talklife.model.AppConfig;
import com.quabeto.talklife.model.Category;
import com.quabeto.talklife.model.DraftComment;
import com.quabeto.talklife.model.PurchasedItem;
import com.quabeto.talklife.model.Users;
import com.quabeto.talklife.model.ViewerProfile;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's configuration and state: the remote config of this run, the signed-in user and its
 * session token, whether the app is in the foreground, and the settings saved on the device.
 * Per-user data lives in the "users" preferences; device settings in "TALKLIFE_DEFAULT_SETTING".
 */
public class AppConfigProvider {

    public enum AppState {
        BACKGROUND, FORCEGROUND
    }

    public static final String DEFAULT_SETTINGS = "TALKLIFE_DEFAULT_SETTING";
    private static final String USER_SETTINGS = "users";
    private static final String AUTH_TOKEN = "AUTH_TOKEN";
    private static final String PURCHASED_ITEMS = "PURCHASED_ITEMS_v5";
    private static final String DRAFT_COMMENTS = "talklife_pref_draft_comment_v2";
    private static final String VIEWED_PROFILES = "VIEWED_PROFILES_V4";
    private static final String UNREAD_NOTIFICATION = "HAS_UNREAD_NOTIFICATION";

    /**
     * Static and set in the constructor, so it is only valid once getInstance has run.
     */
    public static Context appContext;
    private static AppConfigProvider instance;

    public AppState appState;
    public int statusBarHeight;
    /** How many times the post screen has been opened in this run. */
    public int openCount;
    public boolean gradient;
    public boolean darkMode;
    public boolean unreadNotification;
    /** Whether the chat screen is showing. */
    public boolean inForeground;
    /** Whether the connectivity receiver is registered in this process. */
    public boolean receiverRegistered;
    /** The purchases not yet confirmed by the server, as last read or written. */
    public List<PurchasedItem> purchasedItems;
    public Users currentUser;
    /**
     * Held only in memory: a new process starts with it null.
     */
    private AppConfig appConfig;

    private AppConfigProvider(Context context) {
        // Must come first, because the reads below all go through prefs, which uses appContext.
        appContext = context.getApplicationContext();
        statusBarHeight = prefs(DEFAULT_SETTINGS).getInt("STATUSBAR_HEIGHT", 0);
        // getBoolean defaults to true, so gradient and dark mode are on until a false is saved.
        gradient = getBoolean("IS_GRADIENT", DEFAULT_SETTINGS);
        darkMode = getBoolean("IS_DARK_MODE", DEFAULT_SETTINGS);
        unreadNotification = prefs(USER_SETTINGS).getBoolean(UNREAD_NOTIFICATION, false);
        // Loads the saved user into currentUser now, so later calls usually skip the preference
        // read.
        getCurrentUser();
    }

    /**
     * Synchronized so concurrent first calls make one instance; the context passed by the first
     * caller is the one kept.
     */
    public static synchronized AppConfigProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfigProvider(context);
        }
        return instance;
    }

    private SharedPreferences prefs(String name) {
        return appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private <T> T fromJson(String key, String prefsName, Type type) {
        String json = prefs(prefsName).getString(key, null);
        // A new Gson is made per read; a key never written gives null rather than an empty value.
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public boolean isForeground() {
        return appState == AppState.FORCEGROUND;
    }

    /** A switch from foreground to background ends a session and counts it. */
    public void setAppState(AppState appState) {
        // Only a foreground to background switch counts, so the first start from null saves
        // nothing. Example: with SESSION_COUNT at 4, a switch to BACKGROUND saves 5.
        if (this.appState == AppState.FORCEGROUND && appState == AppState.BACKGROUND) {
            saveSetting("SESSION_COUNT", getSessionCount() + 1, DEFAULT_SETTINGS);
        }
        this.appState = appState;
    }

    /** Whether the app's screens have started in this process. */
    public boolean isAppRunning() {
        return appState != null;
    }

    /** The sessions ended so far on this device; the current one is this count plus one. */
    public int getSessionCount() {
        return prefs(DEFAULT_SETTINGS).getInt("SESSION_COUNT", 0);
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    /** The config fetched in this run; null until the splash has loaded it. */
    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /** The session token of the signed-in user, or null when nobody is signed in. */
    public String getAuthToken() {
        return prefs(USER_SETTINGS).getString(AUTH_TOKEN, null);
    }

    public void saveAuthToken(String token) {
        prefs(USER_SETTINGS).edit().putString(AUTH_TOKEN, token).apply();
    }

    /** Ends the session: the token is removed. */
    public void clearSession() {
        prefs(USER_SETTINGS).edit().remove(AUTH_TOKEN).apply();
    }

    /** Removes the saved user and everything kept for them, except the session token. */
    public void clearUserData() {
        // The in-memory copies are reset too; otherwise getCurrentUser would keep returning the
        // old user.
        currentUser = null;
        unreadNotification = false;
        SharedPreferences.Editor editor = prefs(USER_SETTINGS).edit();
        // The key set is read before any removal is applied, so every key except the token is
        // removed; the token stays until clearSession.
        for (String key : prefs(USER_SETTINGS).getAll().keySet()) {
            if (!key.equals(AUTH_TOKEN)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public Users getCurrentUser() {
        if (currentUser == null) {
            // When nothing is saved this stays null, and the preference is read again on the next
            // call.
            currentUser = fromJson("CURRENT_USER", USER_SETTINGS, Users.class);
        }
        return currentUser;
    }

    public void saveUser(Users user) {
        currentUser = user;
        // The field is set before the write, so getCurrentUser sees the new user at once.
        prefs(USER_SETTINGS).edit().putString("CURRENT_USER", new Gson().toJson(user)).apply();
    }

    public String getUserId() {
        Users user = getCurrentUser();
        return user == null ? null : user.getId();
    }

    public boolean shouldShowOnBoarding() {
        return !prefs(DEFAULT_SETTINGS).getBoolean("IS_SHOWN_ONBOARDING", false);
    }

    public void markOnBoardingShown() {
        saveBoolean("IS_SHOWN_ONBOARDING", true, DEFAULT_SETTINGS);
    }

    public boolean isGradient() {
        return gradient;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        saveBoolean("IS_DARK_MODE", darkMode, DEFAULT_SETTINGS);
    }

    public boolean hasUnreadNotification() {
        return unreadNotification;
    }

    /** The passcode set on this device for a user, or null. */
    public String getPasscode(String userId) {
        // Kept in the device settings, which clearUserData does not touch, so passcodes outlive
        // sign-out.
        return prefs(DEFAULT_SETTINGS).getString("PASSCODE_" + userId, null);
    }

    /** The unsent comments, at most one per post; an empty list when there are none. */
    public List<DraftComment> getDraftComments() {
        // The TypeToken supplies the list's element type, which Gson cannot learn from a plain
        // List.
        List<DraftComment> drafts = fromJson(DRAFT_COMMENTS, USER_SETTINGS, new TypeToken<ArrayList<DraftComment>>() {}.getType());
        return drafts == null ? new ArrayList<>() : drafts;
    }

    /** The keywords whose posts the signed-in user has muted; an empty list when none. */
    public List<String> getMutedKeywords() {
        List<String> keywords = fromJson("MUTED_KEYWORDS", USER_SETTINGS, new TypeToken<ArrayList<String>>() {}.getType());
        // Each call parses the stored JSON anew, so changing the returned list changes nothing
        // stored.
        return keywords == null ? new ArrayList<>() : keywords;
    }

    /** The first page of profiles the user viewed, as cached; null when not cached. */
    public List<ViewerProfile> getViewedProfiles() {
        return fromJson(VIEWED_PROFILES, USER_SETTINGS, new TypeToken<ArrayList<ViewerProfile>>() {}.getType());
    }

    /** The post categories as cached; null when not cached. */
    public List<Category> getCategories() {
        return fromJson("CATEGORIES", DEFAULT_SETTINGS, new TypeToken<ArrayList<Category>>() {}.getType());
    }

    public void saveCategories(ArrayList<Category> categories) {
        saveString("CATEGORIES", new Gson().toJson(categories), DEFAULT_SETTINGS);
    }

    /** The saved purchases not yet confirmed by the server; null when none was ever saved. */
    public List<PurchasedItem> getPurchasedItems() {
        // Kept in the device settings, not the user's, so clearUserData leaves unconfirmed
        // purchases in place.
        return fromJson(PURCHASED_ITEMS, DEFAULT_SETTINGS, new TypeToken<ArrayList<PurchasedItem>>() {}.getType());
    }

    /** Keeps a purchase until the server has confirmed it. */
    public void savePurchasedItem(PurchasedItem item) {
        // The stored list, not the purchasedItems field, is the base, so the field is overwritten
        // with the stored list plus this item; saving the same purchase twice stores it twice.
        List<PurchasedItem> items = getPurchasedItems();
        purchasedItems = items == null ? new ArrayList<>() : items;
        purchasedItems.add(item);
        saveString(PURCHASED_ITEMS, new Gson().toJson(purchasedItems), DEFAULT_SETTINGS);
    }

    public void removePurchasedItem(String orderId) {
        List<PurchasedItem> items = getPurchasedItems();
        if (items == null) {
            return;
        }
        for (Iterator<PurchasedItem> it = items.iterator(); it.hasNext(); ) {
            // Every entry with this order id is removed, and orderId must be non-null or equals
            // throws NullPointerException; with nothing ever saved, nothing is written and
            // purchasedItems is left as it was.
            if (orderId.equals(it.next().getOrderId())) {
                it.remove();
            }
        }
        purchasedItems = items;
        saveString(PURCHASED_ITEMS, new Gson().toJson(items), DEFAULT_SETTINGS);
    }

    public void saveSetting(String key, int value, String prefsName) {
        prefs(prefsName).edit().putInt(key, value).apply();
    }

    public void saveString(String key, String value, String prefsName) {
        prefs(prefsName).edit().putString(key, value).apply();
    }

    /** A saved string, or the given default when none is saved. */
    public String getString(String key, String defaultValue, String prefsName) {
        return prefs(prefsName).getString(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value, String prefsName) {
        prefs(prefsName).edit().putBoolean(key, value).apply();
    }

    /** A saved flag; true when none is saved. */
    public boolean getBoolean(String key, String prefsName) {
        // The true default differs from the other getters here: a missing flag reads as set.
        return prefs(prefsName).getBoolean(key, true);
    }

    public void saveLong(String key, long value, String prefsName) {
        prefs(prefsName).edit().putLong(key, value).apply();
    }

    /** A saved number; 0 when none is saved. */
    public long getLong(String key, String prefsName) {
        return prefs(prefsName).getLong(key, 0);
    }

    public void saveMutedKeywords(List<String> keywords) {
        saveString("MUTED_KEYWORDS", new Gson().toJson(keywords), USER_SETTINGS);
    }

    /** Sets the user's passcode on this device; null removes it. */
    public void savePasscode(String userId, String passcode) {
        if (passcode == null) {
            prefs(DEFAULT_SETTINGS).edit().remove("PASSCODE_" + userId).apply();
        } else {
            saveString("PASSCODE_" + userId, passcode, DEFAULT_SETTINGS);
        }
    }
}
