/*
 * Base for every settings switch saved through the API. A subclass names the user field in apply,
 * and this class handles both server answers. Success runs a fixed order: read the current user,
 * apply the value, save the user, then mark the row and redraw.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Setting;
import com.quabeto.talklife.model.Users;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/**
 * A settings switch saved on the server: once saved, the stored user takes the new value and the
 * row shows it; when the save fails the row is redrawn with its old value.
 */
public abstract class SettingToggleCallback extends ApiCallback<ApiResponse> {

    public final SettingActivity activity;
    /**
     * The switch state the user asked for, fixed when the request is made.
     */
    public final boolean selected;
    public final Setting setting;

    public SettingToggleCallback(SettingActivity activity, Context context, boolean showProgress, boolean selected, Setting setting) {
        super(context, showProgress);
        this.activity = activity;
        this.selected = selected;
        this.setting = setting;
    }

    /** Puts the switch's new value into the user. */
    public abstract void apply(Users user, boolean selected);

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        AppConfigProvider provider = AppConfigProvider.getInstance(activity);
        Users user = provider.getCurrentUser();
        // apply runs before saveUser so the stored copy holds the new value; reversing them would
        // persist the old one.
        apply(user, selected);
        provider.saveUser(user);
        setting.setToggleValue(selected);
        activity.changed = true;
        activity.settingsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        // The row's toggle value was never changed, so redrawing resets the switch to its old
        // position.
        activity.settingsAdapter.notifyDataSetChanged();
    }
}
