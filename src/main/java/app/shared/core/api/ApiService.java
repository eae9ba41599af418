package app.shared.core.api;

import com.quabeto.talklife.model.Users;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The app's backend endpoints.
 */
public interface ApiService {

    @GET
    Call<ConfigResponse> fetchConfig(@Url String url);

    @POST("users/hash")
    Call<ApiResponse> sendHash(@Body RequestBody body);

    @POST("users/me")
    Call<Users> getUserInfo(@Body RequestBody body);

    // mainfeed
    @POST("config/app")
    Call<ConfigResponse> getAppConfig(@Body RequestBody body);

    @POST("users/login-info")
    Call<UserInfoResponse> getLoginUserInfo(@Body RequestBody body);

    @POST("app/version")
    Call<SettingsResponse> checkVersion(@Body RequestBody body);

    @GET("sync")
    Call<SyncResponse> getSyncData();

    @POST("notifications/list")
    Call<NotificationResponse> getNotifications(@Body RequestBody body);

    @POST("session/check")
    Call<ApiResponse> checkSession(@Body RequestBody body);

    @POST("push/token")
    Call<ApiResponse> registerPushToken(@Body RequestBody body);

    @POST("posts/gift-card")
    Call<com.quabeto.talklife.model.QuestionDTO> getGiftCard(@Body RequestBody body);

    @POST("posts/feed")
    Call<app.main.core.api.QuestionListResponse> getFeed(@Body RequestBody body);
}
