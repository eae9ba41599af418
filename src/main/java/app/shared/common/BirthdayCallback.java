/*
 * Runs after the server accepts a birthday change. onSuccess formats the chosen date, writes it
 * into the stored current user and saves that user, sets it as the row's title, flags the activity
 * as changed and redraws the settings list. onError shows the server's message only when one came
 * back.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Setting;
import com.quabeto.talklife.model.Users;

import java.util.Calendar;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;
import shared.media.SerializationUtils;

/** The new birthday, saved: the stored user and the birthday row take it, as yyyy-MM-dd. */
public class BirthdayCallback extends ApiCallback<ApiResponse> {

    private final SettingActivity activity;
    private final Calendar birthday;
    private final Setting setting;

    public BirthdayCallback(SettingActivity activity, Context context, boolean showProgress, Calendar birthday, Setting setting) {
        super(context, showProgress);
        this.activity = activity;
        this.birthday = birthday;
        this.setting = setting;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        // The same formatted string goes to both the saved user and the row, so the list shows
        // exactly what was stored.
        String date = SerializationUtils.formatDate(birthday.getTime());
        Users user = AppConfigProvider.getInstance(activity).getCurrentUser();
        user.setDateOfBirth(date);
        AppConfigProvider.getInstance(activity).saveUser(user);
        setting.setTitle(date);
        activity.changed = true;
        activity.settingsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        if (response != null && response.message != null) {
            activity.showMessage(response.message);
        }
    }
}
