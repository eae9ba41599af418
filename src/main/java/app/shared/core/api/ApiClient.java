package app.shared.core.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quabeto.talklife.model.QuestionDTO;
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

    /** Loads one post; the callback gets it as the server has it now. */
    public void getQuestion(String questionId, ApiCallback<QuestionDTO> callback) {
        Call<QuestionDTO> call = service().getQuestion(questionId);
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Puts (on) or takes back (off) the signed-in user's reaction of the given type on a post. */
    public void react(String questionId, int type, boolean on, ApiCallback<ApiResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("QuestionId", questionId);
        body.addProperty("Type", type);
        body.addProperty("IsOn", on);
        Call<ApiResponse> call = service().react(jsonBody(body.toString()));
        registerCall(callback, call);
        call.enqueue(callback);
    }
}
