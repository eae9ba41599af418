package app.shared.core.api;

import com.quabeto.talklife.model.LoginResponse;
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

    // login
    @POST("users/signin")
    Call<LoginResponse> signIn(@Body RequestBody body);

    @POST("users/signup")
    Call<ApiResponse> signUp(@Body RequestBody body);

    @POST("users/verify")
    Call<ApiResponse> verifyAccount(@Body RequestBody body);

    @POST("users/age")
    Call<Users> confirmAge(@Body RequestBody body);
}
