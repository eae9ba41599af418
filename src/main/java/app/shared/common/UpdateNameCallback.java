/*
 * Handles the reply to a display-name change. The name the user typed is kept from request time
 * and applied only after the server accepts, both to the stored user and to the settings row
 * title.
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

/** The new name, saved: the stored user and the name row take it. */
public class UpdateNameCallback extends ApiCallback<ApiResponse> {

    private final SettingActivity activity;
    private final Setting setting;
    private final String name;

    public UpdateNameCallback(SettingActivity activity, Context context, boolean showProgress, Setting setting, String name) {
        super(context, showProgress);
        this.activity = activity;
        this.setting = setting;
        this.name = name;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        Users user = AppConfigProvider.getInstance(activity).getCurrentUser();
        // The name comes from the constructor, not from the response.
        user.setDisplayName(name);
        AppConfigProvider.getInstance(activity).saveUser(user);
        // The name row shows the name itself as its title, so the title is replaced directly.
        setting.setTitle(name);
        activity.changed = true;
        activity.settingsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        // An error shows the server's message only when there is one. Otherwise it stays silent,
        // and the row keeps the old name.
        if (response != null && response.message != null) {
            activity.showMessage(response.message);
        }
    }
}
