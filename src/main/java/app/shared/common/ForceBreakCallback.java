/*
 * Starts a timed break for the signed-in user. The chosen day count goes to the server as a JSON
 * body, and only a successful answer signs the user out of the app.
 */
package app.shared.common;

import com.quabeto.talklife.SettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/** Take A Break, chosen: the server keeps the user out for that many days, then they are signed out. */
public class ForceBreakCallback {

    private final SettingActivity activity;

    public ForceBreakCallback(SettingActivity activity) {
        this.activity = activity;
    }

    public void onBreakSelected(int days) {
        JSONObject body = new JSONObject();
        try {
            // The body is {"Days": n}, so the week button sends {"Days": 7}. If the put throws,
            // the method returns before the loading view shows and sends no request.
            body.put("Days", days);
        } catch (JSONException e) {
            return;
        }
        activity.showLoading();
        ApiClient apiClient = ApiClient.getInstance(activity);
        ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(activity, true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                // Sign-out happens only here; an error answer leaves the user signed in.
                SettingActivity.signOut(activity);
            }

            @Override
            public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
            }
        };
        Call<ApiResponse> call = apiClient.service().takeBreak(ApiClient.jsonBody(body.toString()));
        apiClient.registerCall(callback, call);
        call.enqueue(callback);
    }
}
