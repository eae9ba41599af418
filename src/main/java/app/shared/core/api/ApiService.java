package app.shared.core.api;

import com.quabeto.talklife.model.Users;

import java.util.Map;

import app.core.common.api.CategoriesResponse;
import app.main.core.api.KeywordHistory;
import app.main.core.api.PostResponse;
import app.main.core.api.QuestionListResponse;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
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

    // write
    @POST("categories")
    Call<CategoriesResponse> getCategories(@Body RequestBody body);

    @POST("config")
    Call<ConfigResponse> fetchConfig(@Body RequestBody body);

    @Multipart
    @POST("posts/create")
    Call<PostResponse> postQuestion(@PartMap Map<String, RequestBody> parts);

    @POST("posts/edit")
    Call<PostResponse> editQuestion(@Query("Id") String postId, @Body RequestBody body);

    @GET("posts/user")
    Call<QuestionListResponse> getUserPosts(@Query("UserId") String userId, @Query("PageIndex") Integer pageIndex,
            @Query("PageSize") Integer pageSize, @Query("CategoryId") String categoryId,
            @Query("IncludePrivate") Boolean includePrivate, @Query("IncludeAnonymous") Boolean includeAnonymous,
            @Query("Mood") String mood, @Query("StartDate") String startDate, @Query("EndDate") String endDate,
            @Query("Keyword") String keyword, @Query("FeedTypeId") Integer feedTypeId, @Query("Sort") String sort,
            @Query("IsTrigger") Boolean trigger, @Query("IsRandom") Boolean random,
            @Query("HasImage") Boolean hasImage, @Query("IsShared") Boolean shared);

    @POST("diary/list")
    Call<QuestionListResponse> getDiaryEntries(@Body RequestBody body);

    @POST("diary/share")
    Call<ApiResponse> updateShared(@Body RequestBody body);

    @POST("search")
    Call<SearchResponse> search(@Body RequestBody body);

    @POST("search/diary")
    Call<SearchResponse> searchDiary(@Body RequestBody body);

    @POST("search/keywords/save")
    Call<ApiResponse> saveKeyword(@Body RequestBody body);

    @POST("search/keywords")
    Call<KeywordHistory> getKeywordHistory(@Body RequestBody body);

    @POST("search/keywords/delete")
    Call<ApiResponse> deleteKeywordHistory(@Body RequestBody body);

    @POST("profiles/viewed")
    Call<ProfilesResponse> getViewerProfiles(@Body RequestBody body);
}
