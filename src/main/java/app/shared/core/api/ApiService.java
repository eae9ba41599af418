package app.shared.core.api;

import com.quabeto.talklife.firebasechat.core.models.ChatResponse;
import com.quabeto.talklife.model.Users;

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

    // chat
    @POST("chat/sync")
    Call<ChatResponse> syncChat(@Body RequestBody body);

    @POST("chat/conversations")
    Call<ChatResponse> getConversations(@Body RequestBody body);

    @POST("chat/private")
    Call<ChatResponse> openPrivateConversation(@Body RequestBody body);

    @POST("chat/messages")
    Call<ChatResponse> getMessages(@Body RequestBody body);

    @POST("chat/send")
    Call<ChatResponse> sendMessage(@Body RequestBody body);

    @POST("chat/mark")
    Call<ChatResponse> markConversation(@Body RequestBody body);

    @POST("chat/accept")
    Call<ChatResponse> acceptConversations(@Body RequestBody body);

    @POST("chat/join")
    Call<ChatResponse> joinGroup(@Body RequestBody body);

    @POST("chat/groups")
    Call<ChatResponse> createGroup(@Body RequestBody body);

    @POST("chat/mute")
    Call<ChatResponse> muteConversation(@Body RequestBody body);

    @POST("chat/kick")
    Call<ApiResponse> kickFromGroup(@Query("UserId") String userId, @Query("RoomId") int roomId,
                                    @Query("Duration") long duration);

    @POST("chat/user")
    Call<ChatResponse> getChatUser(@Body RequestBody body);

    @POST("chat/users/search")
    Call<ChatResponse> searchChatUsers(@Body RequestBody body);
}
