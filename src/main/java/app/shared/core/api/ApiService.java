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

    // profile
    @POST("profiles/get")
    Call<app.main.core.api.UserProfileResponse> getUserProfile(@Body RequestBody body);

    @POST("profiles/follow")
    Call<ApiResponse> followUser(@Body RequestBody body);

    @POST("profiles/unfollow")
    Call<ApiResponse> unfollowUser(@Body RequestBody body);

    @POST("profiles/followers")
    Call<app.client.core.api.FollowListResponse> getFollowers(@Body RequestBody body);

    @POST("profiles/following")
    Call<app.client.core.api.FollowListResponse> getFollowing(@Body RequestBody body);

    @GET("profiles/achievements")
    Call<RewardsResponse> getAchievements();

    @POST("profiles/pictures")
    Call<app.common.core.api.GalleryResponse> getUserPictures(@Body RequestBody body);

    @retrofit2.http.Multipart
    @POST("profiles/pictures/upload")
    Call<ApiResponse> uploadPhoto(@retrofit2.http.PartMap java.util.Map<String, RequestBody> parts);

    @POST("profiles/pictures/delete")
    Call<ApiResponse> deletePhoto(@Body RequestBody body);

    @POST("profiles/stories")
    Call<app.common.core.api.StoryListResponse> getUserStories(@Body RequestBody body);

    @POST("profiles/stories/update")
    Call<ApiResponse> updateStoryContent(@Body RequestBody body);

    @POST("profiles/covers")
    Call<CoversResponse> getCovers(@Body RequestBody body);

    @POST("profiles/cover")
    Call<ApiResponse> updateCover(@Body RequestBody body);

    @POST("profiles/highlights")
    Call<HighlightsResponse> getHighlights(@Body RequestBody body);

    @POST("profiles/highlight")
    Call<ApiResponse> updateHighlight(@Body RequestBody body);

    @POST("purchases/begin")
    Call<ApiResponse> beginPurchase(@Body RequestBody body);

    @POST("purchases/complete")
    Call<ApiResponse> completePurchase(@Body RequestBody body);

    @POST("purchases/restore")
    Call<ApiResponse> restorePurchases(@Body RequestBody body);
}
