/*
 * Shared entry point for requests. Each request method builds a JSON body (fields, jsonBody or a
 * JsonObject), gets the current service from ApiClientProvider, registers the call under its
 * callback's context, and enqueues it with that callback. Calls registered for a screen are
 * cancelled together by cancelCalls, and ApiCallback then skips onError for them. A few calls use
 * internal callbacks that are not registered, so cancelCalls does not stop them. Several methods
 * first check for a signed-in user or a stored token and return false without sending anything.
 */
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
import app.core.common.api.CategoriesResponse;
import app.shared.core.manager.AppConfigProvider;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * The app's requests that more than one screen makes, and the calls each screen has running, so
 * that a screen's calls can be cancelled when it goes away.
 */
public class ApiClient {

    /**
     * Set once by getInstance; every later call returns this object, whatever context it is given.
     */
    public static ApiClient instance;

    public final Context context;
    /**
     * Keyed by each callback's context; a screen's list only grows until cancelCalls removes it.
     * Finished calls stay in the list until then.
     */
    private final Map<Context, List<Call<?>>> calls = new HashMap<>();

    public ApiClient(Context context) {
        // Keeps the application context, so the singleton does not hold on to the screen that
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads asking at the same time still share one instance.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public static RequestBody jsonBody(String json) {
        // Every JSON body is sent with a UTF-8 JSON media type.
        return RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
    }

    public ApiService service() {
        // Fetched on every request, so a change to the configured API address applies to the next
        // call.
        return ApiClientProvider.getInstance(context).getService();
    }

    /** Keeps the call under its callback's screen until cancelCalls is called for that screen. */
    public synchronized void registerCall(ApiCallback<?> callback, Call<?> call) {
        // Callbacks made with the same context share one list; the internal callbacks below use
        // the application context.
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
        // Internal callback: built with the application context and no loading view, and never
        // registered, so a screen's cancelCalls does not stop it. The user is saved before the
        // caller's callback hears anything.
        call.enqueue(new ApiCallback<Users>(context, false) {
            @Override
            public void onSuccess(Call<Users> c, Users user) {
                AppConfigProvider.getInstance(context).saveUser(user);
                if (callback != null) {
                    // The caller's callback gets a synthetic success response through onResponse,
                    // so its own hideProgress runs before its onSuccess.
                    callback.onResponse(c, retrofit2.Response.success(user));
                }
            }

            @Override
            public void onError(Call<Users> c, int code, Users response) {
                if (callback != null) {
                    // The code and parsed error body are passed straight to the caller's onError.
                    callback.onError(c, code, response);
                }
            }
        });
    }

    /** A JSON body of the given name/value pairs; null values are left out. */
    public static RequestBody fields(Object... pairs) {
        // Pairs alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException
        // and a non-String name throws ClassCastException. JSONObject.put with a null value stores
        // nothing, so fields("UserId", "u1", "Extra", null) gives {"UserId":"u1"}.
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (org.json.JSONException e) {
            // JSONException, thrown by org.json for a null name or a non-finite number, is
            // rethrown unchecked so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        return jsonBody(json.toString());
    }

    public <T extends ApiResponse> void send(ApiCallback<T> callback, Call<T> call) {
        // Registering before enqueue means a cancelCalls right after send still finds the call.
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Updates the signed-in user's profile; only the values given (not null, a time above 0) are sent. */
    public void updateProfile(String displayName, String userName, String avatarPath, String coverPath,
                              Boolean enterToSend, String dateOfBirth, long dateOfBirthTime,
                              Boolean disabledNewConversation, String aboutMe, ApiCallback<ApiResponse> callback) {
        // A dateOfBirthTime of 0 or below becomes null and so is left out: 1500 is sent, 0 is not.
        send(callback, service().updateProfile(fields("DisplayName", displayName, "UserName", userName,
                "AvatarPath", avatarPath, "CoverPath", coverPath, "IsEnabledEnterToSendMode", enterToSend,
                "DateOfBirth", dateOfBirth, "DateOfBirthTime", dateOfBirthTime > 0 ? dateOfBirthTime : null,
                "IsDisabledNewConversationMode", disabledNewConversation, "AboutMe", aboutMe)));
    }

    /** Asks the server to check store receipts and grant what they paid for. */
    public void verifyPurchases(List<String> receipts, ApiCallback<ApiResponse> callback) {
        // The receipts list becomes a JSON array under Receipts.
        send(callback, service().verifyPurchases(fields("Receipts", new org.json.JSONArray(receipts))));
    }

    /** Opens a purchase on the server before the store is asked; the callback then asks the store. */
    public void beginIapTransaction(String packageId, String productId, String extraId, ApiCallback<ApiResponse> callback) {
        send(callback, service().beginIapTransaction(fields("PackageId", packageId, "ProductId", productId, "ExtraId", extraId)));
    }

    /** Tells the server what the user is doing (1: reading the blog); nobody waits for the answer. */
    public void updateActivityStatus(int status) {
        // The callback is unregistered, shows no loading view and ignores the answer, so the
        // status is sent even if the screen goes away.
        service().updateActivityStatus(fields("Status", status)).enqueue(new ApiCallback<ApiResponse>(context, false) {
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
        // On false nothing is sent and the callback is never called, so the caller must handle
        // that case itself.
        if (AppConfigProvider.getInstance(context).getCurrentUser() == null) {
            return false;
        }
        send(callback, service().confirmAge(fields("Is16OrOverConfirmed", isOver16)));
        return true;
    }

    /** Asks for a user's gallery photos; false when nothing was sent (nobody signed in). */
    public boolean getUserPictures(String profileId, ApiCallback<app.common.core.api.GalleryResponse> callback) {
        // Checks the signed-in user's id, while the profileId passed in is the user whose pictures
        // are requested.
        if (getUserId() == null) {
            return false;
        }
        send(callback, service().getUserPictures(fields("UserId", profileId)));
        return true;
    }

    /** Follows the user, or unfollows them when follow is false. */
    public void follow(String userId, boolean follow, ApiCallback<ApiResponse> callback) {
        RequestBody request = fields("UserId", userId);
        // Both endpoints take the same UserId body; only the path differs.
        send(callback, follow ? service().followUser(request) : service().unfollowUser(request));
    }

    /** Sends the store receipts of earlier purchases so the server grants them again. */
    public void restorePurchases(ArrayList<String> receipts, ApiCallback<ApiResponse> callback) {
        send(callback, service().restorePurchases(fields("Receipts", new org.json.JSONArray(receipts))));
    }

    /** Hands a store purchase (its receipt and order id) to the server, which answers Code 0 once it is paid. */
    @SuppressWarnings("unchecked")
    public <T extends ApiResponse> void submitPurchase(String packageId, String productId, String extraId, String receipt, String orderId, ApiCallback<T> callback) {
        // The service answers CardPurchaseResponse whatever T is. The cast is unchecked, so the
        // callback's T must be CardPurchaseResponse or one of its supertypes, or onSuccess fails
        // its cast.
        Call<?> call = service().submitPurchase(fields("PackageId", packageId, "ProductId", productId,
                "ExtraId", extraId, "Receipt", receipt, "OrderId", orderId));
        send(callback, (Call<T>) call);
    }

    /** Saves the user's daily survey slot (1 to 8, three hours each) and opts them in. */
    public void updateSurveyTime(int surveyTimeId, int questionType, ApiCallback<ApiResponse> callback) {
        // Both values are sent as given; no range check is made here.
        send(callback, service().updateSurveyTime(fields("SurveyTimeId", surveyTimeId, "QuestionType", questionType)));
    }

    /** Records that the user closed or declined the survey of this type. */
    public void sendSurveyResult(int questionType, ApiCallback<ApiResponse> callback) {
        send(callback, service().sendSurveyResult(fields("QuestionType", questionType)));
    }

    /** Asks for a survey's questions (survey 0: the type's current one); false when nobody is signed in. */
    public boolean tryRequestSurvey(int surveyId, int questionType, ApiCallback<app.lib.core.api.SurveyQuestionsResponse> callback) {
        if (AppConfigProvider.getInstance(context).getCurrentUser() == null) {
            return false;
        }
        send(callback, service().getSurveyQuestions(fields("SurveyId", surveyId, "QuestionType", questionType)));
        return true;
    }

    /** Fetches the post categories for the callback. */
    public void loadCategories(ApiCallback<CategoriesResponse> callback) {
        // The same register-then-enqueue steps as send, written out.
        Call<CategoriesResponse> call = service().getCategories(jsonBody(StringHelper.jsonBody()));
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Confirms the session with the server, the fresh user going to the callback; false when nobody is signed in. */
    public boolean checkLogin(ApiCallback<Users> callback) {
        // Checks only for a stored token, not a stored user. The request then runs through
        // refreshUser's unregistered callback, so cancelCalls does not stop it.
        if (AppConfigProvider.getInstance(context).getAuthToken() == null) {
            return false;
        }
        refreshUser(callback);
        return true;
    }

    /** Fetches one page of the profiles the user viewed. */
    public void getViewerProfiles(int pageIndex, int pageSize, ApiCallback<ProfilesResponse> callback) {
        Call<ProfilesResponse> call = service().getViewerProfiles(
                jsonBody("{\"PageIndex\":\"" + pageIndex + "\",\"PageSize\":\"" + pageSize + "\"}"));
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Asks whether crisis text support is offered; the callback shows or hides it. */
    public void loadCrisisSupport(app.client.core.NewCrisisCallback callback) {
        Call<app.client.core.api.CrisisSupportResponse> call = service().getCrisisSupport(jsonBody(StringHelper.jsonBody()));
        // registerCall takes an ApiCallback, so this callback is cancelled with its screen like
        // the others.
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Loads the signed-in user for the callback. */
    public void loadUserInfo(app.lib.core.UserInfoCallback callback) {
        Call<Users> call = service().getUserInfo(jsonBody(StringHelper.jsonBody()));
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Loads the app's config from the server for the callback. */
    public void loadAppConfig(ApiCallback<ConfigResponse> callback) {
        Call<ConfigResponse> call = service().getAppConfig(jsonBody(StringHelper.jsonBody()));
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Asks the server whether the session is still valid; false when there is no session to check. */
    public boolean checkSession(ApiCallback<ApiResponse> callback) {
        // Without a token nothing is sent and the callback is not called.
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
        JsonObject json = new JsonObject();
        json.addProperty("Token", token);
        // The platform is always sent as the fixed string android.
        json.addProperty("OsType", "android");
        Call<ApiResponse> call = service().registerPushToken(jsonBody(json.toString()));
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Loads the gift-card post with this id. */
    public void fetchGiftCard(String questionId, ApiCallback<QuestionDTO> callback) {
        JsonObject json = new JsonObject();
        json.addProperty("QuestionId", questionId);
        Call<QuestionDTO> call = service().getGiftCard(jsonBody(json.toString()));
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Loads one post; the callback gets it as the server has it now. */
    public void getQuestion(String questionId, ApiCallback<QuestionDTO> callback) {
        // Sent as a GET with the id in the query string, so no JSON body is built.
        Call<QuestionDTO> call = service().getQuestion(questionId);
        registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Puts (on) or takes back (off) the signed-in user's reaction of the given type on a post. */
    public void react(String questionId, int type, boolean on, ApiCallback<ApiResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("QuestionId", questionId);
        body.addProperty("Type", type);
        // IsOn true puts the reaction and false takes it back; the same endpoint handles both.
        body.addProperty("IsOn", on);
        Call<ApiResponse> call = service().react(jsonBody(body.toString()));
        registerCall(callback, call);
        call.enqueue(callback);
    }
}

