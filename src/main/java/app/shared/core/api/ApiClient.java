package app.shared.core.api;

import android.content.Context;

import com.quabeto.talklife.model.Users;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.helper.text.StringHelper;
import app.shared.core.manager.AppConfigProvider;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * The app's requests that more than one screen makes, and the calls each screen has running, so
 * that a screen's calls can be cancelled when it goes away.
 */
public class ApiClient {

    public static ApiClient instance;

    public final Context context;
    private final Map<Context, List<Call<?>>> calls = new HashMap<>();

    public ApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public static RequestBody jsonBody(String json) {
        return RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
    }

    public ApiService service() {
        return ApiClientProvider.getInstance(context).getService();
    }

    /** Keeps the call under its callback's screen until cancelCalls is called for that screen. */
    public synchronized void registerCall(ApiCallback<?> callback, Call<?> call) {
        List<Call<?>> list = calls.get(callback.context);
        if (list == null) {
            list = new ArrayList<>();
            calls.put(callback.context, list);
        }
        list.add(call);
    }

    /** Cancels the calls that a screen registered; their callbacks are not called. */
    public synchronized void cancelCalls(Context screen) {
        List<Call<?>> list = calls.remove(screen);
        if (list != null) {
            for (Call<?> call : list) {
                call.cancel();
            }
        }
    }

    public String getUserId() {
        Users user = AppConfigProvider.getInstance(context).getCurrentUser();
        return user == null ? null : user.getId();
    }

    /** Reloads the signed-in user from the server and keeps it; then tells the callback, if any. */
    public void refreshUser(ApiCallback<Users> callback) {
        Call<Users> call = service().getUserInfo(jsonBody(StringHelper.jsonBody()));
        call.enqueue(new ApiCallback<Users>(context, false) {
            @Override
            public void onSuccess(Call<Users> c, Users user) {
                AppConfigProvider.getInstance(context).saveUser(user);
                if (callback != null) {
                    callback.onResponse(c, retrofit2.Response.success(user));
                }
            }

            @Override
            public void onError(Call<Users> c, int code, Users response) {
                if (callback != null) {
                    callback.onError(c, code, response);
                }
            }
        });
    }

    /** Loads the app's config from the server for the callback. */
    public void fetch(ApiCallback<ConfigResponse> callback) {
        Call<ConfigResponse> call = service().getAppConfig(jsonBody(StringHelper.jsonBody()));
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Asks the server whether the session is still valid; false when there is no session to check. */
    public boolean checkSession(ApiCallback<ApiResponse> callback) {
        if (AppConfigProvider.getInstance(context).getAuthToken() == null) {
            return false;
        }
        Call<ApiResponse> call = service().checkSession(jsonBody(StringHelper.jsonBody()));
        registerCall(callback, call);
        call.enqueue(callback);
        return true;
    }

    /** Sends the device's push token for the signed-in user. */
    public void registerPushToken(String token, ApiCallback<ApiResponse> callback) {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("Token", token);
        json.addProperty("OsType", "android");
        Call<ApiResponse> call = service().registerPushToken(jsonBody(json.toString()));
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Loads the gift-card post with this id. */
    public void fetchGiftCard(String questionId, ApiCallback<com.quabeto.talklife.model.QuestionDTO> callback) {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("QuestionId", questionId);
        Call<com.quabeto.talklife.model.QuestionDTO> call = service().getGiftCard(jsonBody(json.toString()));
        registerCall(callback, call);
        call.enqueue(callback);
    }
}
