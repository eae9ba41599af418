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

    // wellness
    @POST("wellness/categories")
    Call<app.core.common.api.CategoriesResponse> postWellnessCategories(@Body RequestBody body);

    @POST("wellness/status")
    Call<ApiResponse> fetchWellnessCenterStatus();

    @POST("crisis/support")
    Call<app.client.core.api.CrisisSupportResponse> getCrisisSupport(@Body RequestBody body);

    @POST("crisis/deny")
    Call<ApiResponse> updateDenyCrisis(@Body RequestBody body);

    @POST("moderators/online")
    Call<app.client.core.api.OnlineModeratorsResponse> getOnlineModerators(@Body RequestBody body);
}
