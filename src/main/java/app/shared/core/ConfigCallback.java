/*
 * Handles the settings response on the main screen in a fixed order. It reads the last saved
 * config list from preferences, asks MainFeedActivity whether the new list differs, and stores it
 * as JSON only then. Afterwards it runs the screen's prompts from the same response. Errors are
 * ignored, so nothing is saved or shown when the request fails.
 */
package app.shared.core;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quabeto.talklife.CrisisSupportActivity;
import com.quabeto.talklife.MainFeedActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.Config;

import java.util.List;

import app.shared.common.base.MessageDialog;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.SettingsResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/**
 * The version check's answer on the main screen: keeps the server's settings when they changed,
 * then shows what is due: the rating prompt, the no-post warning, a promotion, the posts to pop
 * up, a note when a newer app version exists, and crisis support when it is offered once.
 */
public class ConfigCallback extends ApiCallback<SettingsResponse> {

    /**
     * Preference key for the saved config list, read and written in the default settings store.
     */
    private static final String CONFIGS = "SERVER_CONFIGS";
    public final MainFeedActivity activity;

    public ConfigCallback(MainFeedActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<SettingsResponse> call, SettingsResponse response) {
        AppConfigProvider provider = AppConfigProvider.getInstance(activity);
        Gson gson = new Gson();
        // With nothing saved, the default null reaches Gson, which returns null, so
        // hasConfigChanged receives null as the old list.
        List<Config> saved = gson.fromJson(provider.getString(CONFIGS, null, AppConfigProvider.DEFAULT_SETTINGS),
                new TypeToken<List<Config>>() {}.getType());
        if (MainFeedActivity.hasConfigChanged(activity, saved, response.configs)) {
            provider.saveString(CONFIGS, gson.toJson(response.configs), AppConfigProvider.DEFAULT_SETTINGS);
        }
        // The rating check runs only when the server sent configs; the later steps run regardless.
        if (response.configs != null) {
            MainFeedActivity.showRatingIfDue(activity, response.configs);
        }
        activity.showNoPostWarning();
        activity.showPromotion(response.promotion);
        MainFeedActivity.removeSeenQuestions(activity, response.questions);
        if (response.newVersionAvailable) {
            activity.showDialog(new MessageDialog(null, activity.getString(R.string.main_new_version),
                    activity.getString(R.string.base_ok), null, null));
        }
        if (response.showCrisisSupportOnce) {
            // The IS_SHOW_ONCE extra marks the crisis screen as opened by this one-time flag.
            activity.startActivity(new Intent(activity, CrisisSupportActivity.class).putExtra("IS_SHOW_ONCE", true));
        }
    }

    @Override
    public void onError(Call<SettingsResponse> call, int code, SettingsResponse response) {
    }
}
