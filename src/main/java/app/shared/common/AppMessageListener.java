/*
 * Holds the settings screen and answers a yes/no prompt. onPositive shows loading, sends an empty
 * JSON object to deleteAllPosts, registers the call with the client and then queues it. onNegative
 * does nothing.
 */
package app.shared.common;

import com.quabeto.talklife.R;
import com.quabeto.talklife.SettingActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/** The answer to "Are you sure?" about deleting all posts: Yes deletes them on the server. */
public class AppMessageListener {

    private final SettingActivity activity;

    public AppMessageListener(SettingActivity activity) {
        this.activity = activity;
    }

    public void onPositive() {
        activity.showLoading();
        ApiClient apiClient = ApiClient.getInstance(activity);
        ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(activity, true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                // The done message is the only result this class reports; the empty onError adds
                // nothing to what ApiCallback does.
                activity.showMessage(activity.getString(R.string.setting_delete_all_posts_done));
            }

            @Override
            public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
            }
        };
        Call<ApiResponse> call = apiClient.service().deleteAllPosts(ApiClient.jsonBody("{}"));
        apiClient.registerCall(callback, call);
        call.enqueue(callback);
    }

    public void onNegative() {
    }
}
