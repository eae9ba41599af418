package app.shared.core.api;

import com.quabeto.talklife.model.QuestionDTO;
import com.quabeto.talklife.model.Users;

import java.util.Date;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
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

    // post
    @GET("posts/detail")
    Call<QuestionDTO> getQuestion(@Query("id") String questionId);

    @POST("posts/react")
    Call<ApiResponse> react(@Body RequestBody body);

    @GET("posts/comments")
    Call<CommentListResponse> getComments(@Query("questionId") String questionId, @Query("cursorIndex") int cursorIndex,
                                          @Query("pageSize") int pageSize, @Query("cursorDate") Date cursorDate,
                                          @Query("order") int order);

    @GET("posts/replies")
    Call<ReplyListResponse> getReplies(@Query("questionId") String questionId, @Query("mainCommentId") String mainCommentId,
                                       @Query("replyId") String replyId);

    @POST("comments/post")
    Call<ApiResponse> postAnswer(@Body RequestBody body);

    @POST("comments/update")
    Call<ApiResponse> updateAnswer(@Body RequestBody body);

    @POST("comments/delete")
    Call<ApiResponse> deleteAnswer(@Body RequestBody body);

    @POST("comments/like")
    Call<LikeResponse> likeAnswer(@Body RequestBody body);

    @POST("comments/check")
    Call<ContentCheckResponse> checkContent(@Body RequestBody body);

    @POST("comments/flag")
    Call<ApiResponse> flagComment(@Body RequestBody body);

    @POST("comments/pin")
    Call<ApiResponse> pinComment(@Body RequestBody body);

    @POST("comments/not-helpful")
    Call<ApiResponse> markNotHelpful(@Body RequestBody body);

    @POST("comments/clear-user-name")
    Call<ApiResponse> clearUserName(@Body RequestBody body);

    @POST("comments/mentions")
    Call<MentionUsersResponse> searchMentionUsers(@Body RequestBody body);

    @POST("replies/post")
    Call<PostAnswerResponse> postReply(@Body RequestBody body);

    @POST("replies/edit")
    Call<ApiResponse> editReply(@Body RequestBody body);

    @POST("replies/update")
    Call<ApiResponse> updateReply(@Body RequestBody body);

    @POST("replies/delete")
    Call<ApiResponse> deleteReply(@Body RequestBody body);

    @POST("replies/like")
    Call<LikeResponse> likeReply(@Body RequestBody body);

    @POST("posts/options")
    Call<ApiResponse> postOption(@Body RequestBody body);
}
