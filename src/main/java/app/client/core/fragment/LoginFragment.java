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
        return new LoginHomeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (LoginActivity) context;
    }

    public ApiService service() {
        return ApiClient.getInstance(hostActivity).service();
    }

    public <T> void send(Call<T> call, ApiCallback<T> callback) {
        ApiClient.getInstance(hostActivity).registerCall(callback, call);
        call.enqueue(callback);
    }

    /** A JSON body of the given key and value pairs. */
    public static RequestBody body(String... keysAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            json.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return ApiClient.jsonBody(json.toString());
    }

    /** The server's message of a failed request, or the given text when it sent none. */
    public String message(ApiResponse response, int fallback) {
        return response != null && response.message != null ? response.message : hostActivity.getString(fallback);
    }
}
