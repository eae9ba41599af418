/*
 * Base for the login screens. onAttach stores the host as a LoginActivity, and service, send and
 * message all go through that stored host, so they are usable only after attachment. Requests
 * built from service() are passed with their callback to the shared ApiClient.
 */
package app.client.core.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.quabeto.talklife.LoginActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * The screens of LoginActivity; newInstance gives the screen for a mode. Holds the host activity and
 * sends the screens' requests.
 */
public abstract class LoginFragment extends Fragment {

    public enum Mode {
        LOGIN_OPTION
    }

    public LoginActivity hostActivity;

    /** LOGIN_OPTION is the sign-in home with its options. */
    public static LoginFragment newInstance(Mode mode) {
        // Returns a LoginHomeFragment for the one mode that exists.
        return new LoginHomeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        hostActivity = (LoginActivity) context;
    }

    public ApiService service() {
        return ApiClient.getInstance(hostActivity).service();
    }

    public <T extends ApiResponse> void send(Call<T> call, ApiCallback<T> callback) {
        ApiClient.getInstance(hostActivity).send(callback, call);
    }

    /** The server's message of a failed request, or the given text when it sent none. */
    public String message(ApiResponse response, int fallback) {
        // Example: a failed response whose message is null yields the fallback string resource
        // instead.
        return response != null && response.message != null ? response.message : hostActivity.getString(fallback);
    }
}
