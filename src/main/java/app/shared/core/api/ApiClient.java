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

    // profile
    /** Asks for a user's gallery photos; false when nothing was sent (nobody signed in). */
    public boolean getUserPictures(String profileId, ApiCallback<app.common.core.api.GalleryResponse> callback) {
        if (getUserId() == null) {
            return false;
        }
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("UserId", profileId);
        Call<app.common.core.api.GalleryResponse> call = service().getUserPictures(jsonBody(body.toString()));
        registerCall(callback, call);
        call.enqueue(callback);
        return true;
    }

    /** Follows the user, or unfollows them when follow is false. */
    public void follow(String userId, boolean follow, ApiCallback<ApiResponse> callback) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("UserId", userId);
        RequestBody request = jsonBody(body.toString());
        Call<ApiResponse> call = follow ? service().followUser(request) : service().unfollowUser(request);
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Opens the server's transaction for a store purchase of productId. */
    public void beginPurchase(String packageId, String productId, String extraId, ApiCallback<ApiResponse> callback) {
        Call<ApiResponse> call = service().beginPurchase(jsonBody(purchase(packageId, productId, extraId).toString()));
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Hands the store's receipt and order id to the server, which grants the item once it verifies them. */
    public void completePurchase(String packageId, String productId, String extraId, String receipt, String orderId,
                                 ApiCallback<ApiResponse> callback) {
        com.google.gson.JsonObject body = purchase(packageId, productId, extraId);
        body.addProperty("Receipt", receipt);
        body.addProperty("OrderId", orderId);
        Call<ApiResponse> call = service().completePurchase(jsonBody(body.toString()));
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Sends the store receipts of earlier purchases so the server grants them again. */
    public void restorePurchases(ArrayList<String> receipts, ApiCallback<ApiResponse> callback) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.add("Receipts", new com.google.gson.Gson().toJsonTree(receipts));
        Call<ApiResponse> call = service().restorePurchases(jsonBody(body.toString()));
        registerCall(callback, call);
        call.enqueue(callback);
    }

    private static com.google.gson.JsonObject purchase(String packageId, String productId, String extraId) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("PackageId", packageId);
        body.addProperty("ProductId", productId);
        body.addProperty("ExtraId", extraId);
        body.addProperty("Platform", "android");
        return body;
    }
}
