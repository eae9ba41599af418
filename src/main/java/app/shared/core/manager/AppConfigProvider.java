package app.shared.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quabeto.talklife.model.AppConfig;
import com.quabeto.talklife.model.Users;

/**
 * The app's configuration and state: the remote config of this run, the signed-in user and its
 * session token, whether the app is in the foreground, and the settings saved on the device.
 */
public class AppConfigProvider {

    public enum AppState {
        BACKGROUND, FORCEGROUND
    }

    public static final String DEFAULT_SETTINGS = "TALKLIFE_DEFAULT_SETTING";
    private static final String USER_SETTINGS = "users";

    public static Context appContext;
    private static AppConfigProvider instance;

    public AppState appState;
    public int statusBarHeight;
    private AppConfig appConfig;
    private Users currentUser;

    private AppConfigProvider(Context context) {
        appContext = context.getApplicationContext();
        statusBarHeight = prefs(DEFAULT_SETTINGS).getInt("STATUSBAR_HEIGHT", 0);
    }

    public static synchronized AppConfigProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfigProvider(context);
        }
        return instance;
    }

    private SharedPreferences prefs(String name) {
        return appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean isForeground() {
        return appState == AppState.FORCEGROUND;
    }

    public void setAppState(AppState appState) {
        this.appState = appState;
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
        return prefs(USER_SETTINGS).getString("AUTH_TOKEN", null);
    }

    public void saveAuthToken(String token) {
        prefs(USER_SETTINGS).edit().putString("AUTH_TOKEN", token).apply();
    }

    public Users getCurrentUser() {
        if (currentUser == null) {
            String json = prefs(USER_SETTINGS).getString("CURRENT_USER", null);
            currentUser = json == null ? null : new Gson().fromJson(json, Users.class);
        }
        return currentUser;
    }

    public void saveUser(Users user) {
        currentUser = user;
        prefs(USER_SETTINGS).edit().putString("CURRENT_USER", new Gson().toJson(user)).apply();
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
        return prefs(prefsName).getBoolean(key, true);
    }
}
