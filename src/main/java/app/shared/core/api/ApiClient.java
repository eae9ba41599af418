package app.shared.core.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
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

    private <T> void send(Call<T> call, ApiCallback<T> callback) {
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Updates the signed-in user's profile; only the values given (not null, a time above 0) are sent. */
    public void updateProfile(String displayName, String userName, String avatarPath, String coverPath,
                              Boolean enterToSend, String dateOfBirth, long dateOfBirthTime,
                              Boolean disabledNewConversation, String aboutMe, ApiCallback<ApiResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("DisplayName", displayName);
        body.addProperty("UserName", userName);
        body.addProperty("AvatarPath", avatarPath);
        body.addProperty("CoverPath", coverPath);
        body.addProperty("IsEnabledEnterToSendMode", enterToSend);
        body.addProperty("DateOfBirth", dateOfBirth);
        if (dateOfBirthTime > 0) {
            body.addProperty("DateOfBirthTime", dateOfBirthTime);
        }
        body.addProperty("IsDisabledNewConversationMode", disabledNewConversation);
        body.addProperty("AboutMe", aboutMe);
        send(service().updateProfile(jsonBody(new Gson().toJson(body))), callback);
    }

    /** Asks the server to check store receipts and grant what they paid for. */
    public void verifyPurchases(List<String> receipts, ApiCallback<ApiResponse> callback) {
        JsonObject body = new JsonObject();
        body.add("Receipts", new Gson().toJsonTree(receipts));
        send(service().verifyPurchases(jsonBody(body.toString())), callback);
    }

    /** Opens a purchase of a product on the server, before the store is asked. */
    public void beginIapTransaction(String packageId, String productId, String extraId, ApiCallback<ApiResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("PackageId", packageId);
        body.addProperty("ProductId", productId);
        body.addProperty("ExtraId", extraId);
        send(service().beginIapTransaction(jsonBody(body.toString())), callback);
    }

    /** Hands the store's receipt of a purchase to the server, which grants the product once it is paid. */
    public void completeIapTransaction(String packageId, String productId, String extraId, String receipt,
                                       String orderId, ApiCallback<ApiResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("PackageId", packageId);
        body.addProperty("ProductId", productId);
        body.addProperty("ExtraId", extraId);
        body.addProperty("Receipt", receipt);
        body.addProperty("OrderId", orderId);
        send(service().completeIapTransaction(jsonBody(body.toString())), callback);
    }

    /** Tells the server what the user is doing (1: reading the blog); nobody waits for the answer. */
    public void updateActivityStatus(int status) {
        JsonObject body = new JsonObject();
        body.addProperty("Status", status);
        service().updateActivityStatus(jsonBody(body.toString())).enqueue(new ApiCallback<ApiResponse>(context, false) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
            }

            @Override
            public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
            }
        });
    }

    /** Sends the signed-in user's answer to the age notice; false when nobody is signed in. */
    public boolean submitAgeConfirmation(boolean isOver16, ApiCallback<Users> callback) {
        if (AppConfigProvider.getInstance(context).getCurrentUser() == null) {
            return false;
        }
        Call<Users> call = service().confirmAge(jsonBody("{\"Is16OrOverConfirmed\":" + isOver16 + "}"));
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
