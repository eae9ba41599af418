/*
 * Declares the backend's endpoints for Retrofit; ApiClientProvider binds them to the configured
 * base URL with a Gson converter and the Token header. Paths are relative to that base URL. Most
 * endpoints POST a RequestBody that is already JSON, which Retrofit sends unchanged without the
 * converter. Answers are parsed by Gson into each return type, and types used with ApiCallback
 * must be ApiResponse subtypes carrying Code and Message. Calling a method only builds a Call;
 * nothing is sent until it is enqueued or executed.
 */
package app.shared.core.api;

import com.quabeto.talklife.model.LoginResponse;
import com.quabeto.talklife.firebasechat.core.models.ChatResponse;
import com.quabeto.talklife.model.QuestionDTO;
import com.quabeto.talklife.model.Users;

import app.client.core.api.NotificationSettingsResponse;
import app.lib.core.api.UsersResponse;

import java.util.Map;

import app.core.common.api.CategoriesResponse;
import app.main.core.api.KeywordHistory;
import app.main.core.api.PostResponse;
import app.main.core.api.QuestionListResponse;
import java.util.Date;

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

    /**
     * Answers with the user record itself rather than a wrapper. ApiClient.refreshUser and
     * loadUserInfo both use it, and refreshUser saves the result.
     */
    @POST("users/me")
    Call<Users> getUserInfo(@Body RequestBody body);

    @POST("users/profile")
    Call<ApiResponse> updateProfile(@Body RequestBody body);

    @POST("users/gender")
    Call<ApiResponse> updateGender(@Body RequestBody body);

    @POST("users/password")
    Call<ApiResponse> changePassword(@Body RequestBody body);

    @POST("users/hidden-birthday")
    Call<ApiResponse> updateHiddenBirthday(@Body RequestBody body);

    @POST("users/remove-triggering-posts")
    Call<ApiResponse> updateRemoveTriggeringPosts(@Body RequestBody body);

    @POST("users/hide-trigger")
    Call<ApiResponse> updateHideTrigger(@Body RequestBody body);

    /**
     * Has no parameters, so Retrofit sends the POST with an empty body; the same holds for
     * disableHiddenMode and fetchWellnessCenterStatus.
     */
    @POST("users/hidden-mode/enable")
    Call<ApiResponse> enableHiddenMode();

    @POST("users/hidden-mode/disable")
    Call<ApiResponse> disableHiddenMode();

    @POST("users/achievements-disabled")
    Call<ApiResponse> updateAchievementsDisabled(@Body RequestBody body);

    @POST("users/message-following")
    Call<ApiResponse> updateMessageEnabled(@Body RequestBody body);

    @POST("users/chat-enabled")
    Call<ApiResponse> updateChatEnabled(@Body RequestBody body);

    /**
     * ApiClient.updateActivityStatus sends {"Status": n} here and ignores the answer.
     */
    @POST("users/activity-status")
    Call<ApiResponse> updateActivityStatus(@Body RequestBody body);

    @POST("users/take-break")
    Call<ApiResponse> takeBreak(@Body RequestBody body);

    @POST("users/sign-out")
    Call<ApiResponse> signOut(@Body RequestBody body);

    @POST("users/delete")
    Call<ApiResponse> deleteAccount(@Body RequestBody body);

    @POST("posts/delete-all")
    Call<ApiResponse> deleteAllPosts(@Body RequestBody body);

    @POST("users/hidden")
    Call<UsersResponse> getHiddenUsers(@Body RequestBody body);

    @POST("users/blocked")
    Call<UsersResponse> getBlockedUsers(@Body RequestBody body);

    @POST("keywords/mute/add")
    Call<ApiResponse> addMuteKeyword(@Body RequestBody body);

    @POST("keywords/mute/remove")
    Call<ApiResponse> removeMuteKeyword(@Body RequestBody body);

    /**
     * A GET with no body or query; changes go back one setting at a time through the update
     * endpoint below.
     */
    @GET("notifications/settings")
    Call<NotificationSettingsResponse> getNotificationSettings();

    @POST("notifications/settings/update")
    Call<ApiResponse> updateNotificationSetting(@Body RequestBody body);

    @POST("notifications/pause")
    Call<ApiResponse> pauseNotifications(@Body RequestBody body);

    @POST("feedback")
    Call<ApiResponse> sendFeedback(@Body RequestBody body);

    /**
     * Takes {"Receipts": [...]} as built by ApiClient.verifyPurchases; purchases/restore takes the
     * same shape.
     */
    @POST("purchases/verify")
    Call<ApiResponse> verifyPurchases(@Body RequestBody body);

    @POST("gifts/list")
    Call<app.common.core.api.GiftListResponse> getGiftRepository(@Body RequestBody body);

    @POST("gifts/give")
    Call<app.common.core.api.GiveGiftResponse> giveGift(@Body RequestBody body);

    @POST("gifts/given")
    Call<app.common.core.api.GivenGiftListResponse> getGivenGifts(@Body RequestBody body);

    @POST("cards/list")
    Call<app.main.core.api.CardListResponse> getCards(@Body RequestBody body);

    /**
     * ApiClient.beginIapTransaction posts PackageId, ProductId and ExtraId here; null values are
     * left out of the body.
     */
    @POST("purchases/begin")
    Call<ApiResponse> beginIapTransaction(@Body RequestBody body);


    @POST("users/signin")
    Call<LoginResponse> signIn(@Body RequestBody body);

    @POST("users/signup")
    Call<ApiResponse> signUp(@Body RequestBody body);

    @POST("users/verify")
    Call<ApiResponse> verifyAccount(@Body RequestBody body);

    /**
     * Answers with a Users record, which is why ApiClient.submitAgeConfirmation takes an
     * ApiCallback<Users>.
     */
    @POST("users/age")
    Call<Users> confirmAge(@Body RequestBody body);

    @POST("profiles/get")
    Call<app.main.core.api.UserProfileResponse> getUserProfile(@Body RequestBody body);

    /**
     * Follow and unfollow take the same {"UserId": ...} body; ApiClient.follow chooses between
     * them by its boolean.
     */
    @POST("profiles/follow")
    Call<ApiResponse> followUser(@Body RequestBody body);

    @POST("profiles/unfollow")
    Call<ApiResponse> unfollowUser(@Body RequestBody body);

    @POST("profiles/followers")
    Call<app.client.core.api.FollowListResponse> getFollowers(@Body RequestBody body);

    @POST("profiles/following")
    Call<app.client.core.api.FollowListResponse> getFollowing(@Body RequestBody body);

    /**
     * A GET with no parameters; the answer carries the RewardsResponse.Achievement items that
     * RewardsAdapter shows.
     */
    @GET("profiles/achievements")
    Call<RewardsResponse> getAchievements();

    @POST("profiles/pictures")
    Call<app.common.core.api.GalleryResponse> getUserPictures(@Body RequestBody body);

    /**
     * Each map entry becomes one part named by its key. Slow uploads can use
     * ApiClientProvider.getService(timeoutSeconds) for longer timeouts.
     */
    @Multipart
    @POST("profiles/pictures/upload")
    Call<ApiResponse> uploadPhoto(@PartMap Map<String, RequestBody> parts);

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



    @POST("purchases/restore")
    Call<ApiResponse> restorePurchases(@Body RequestBody body);
    /**
     * Answers with CardPurchaseResponse, while ApiClient.submitPurchase passes it to an
     * ApiCallback<T> through an unchecked cast.
     */
    @POST("purchases/submit")
    Call<app.main.core.api.CardPurchaseResponse> submitPurchase(@Body RequestBody body);

    @POST("surveys/questions")
    Call<app.lib.core.api.SurveyQuestionsResponse> getSurveyQuestions(@Body RequestBody body);

    @POST("surveys/answers")
    Call<ApiResponse> submitSurveyAnswers(@Body RequestBody body);

    @POST("surveys/time")
    Call<ApiResponse> updateSurveyTime(@Body RequestBody body);

    @POST("surveys/refuse")
    Call<ApiResponse> sendSurveyResult(@Body RequestBody body);

    @POST("surveys/legacy/answer")
    Call<app.lib.core.api.SurveyAnswerResponse> submitSurveyAnswer(@Body RequestBody body);

    @POST("surveys/legacy/results")
    Call<ApiResponse> submitSurveyResults(@Body RequestBody body);

    @POST("categories")
    Call<CategoriesResponse> getCategories(@Body RequestBody body);

    @POST("config")
    Call<ConfigResponse> fetchConfig(@Body RequestBody body);

    /**
     * Multipart like uploadPhoto: the post's fields and any file each travel as a named part.
     */
    @Multipart
    @POST("posts/create")
    Call<PostResponse> postQuestion(@PartMap Map<String, RequestBody> parts);

    /**
     * The post id goes in the query string as Id and the edited fields in the JSON body.
     */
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

    /**
     * ApiClient.getViewerProfiles builds this body by hand, with PageIndex and PageSize as
     * strings.
     */
    @POST("profiles/viewed")
    Call<ProfilesResponse> getViewerProfiles(@Body RequestBody body);

    @POST("wellness/categories")
    Call<CategoriesResponse> postWellnessCategories(@Body RequestBody body);

    @POST("wellness/status")
    Call<ApiResponse> fetchWellnessCenterStatus();

    @POST("crisis/support")
    Call<app.client.core.api.CrisisSupportResponse> getCrisisSupport(@Body RequestBody body);

    @POST("crisis/deny")
    Call<ApiResponse> updateDenyCrisis(@Body RequestBody body);

    @POST("moderators/online")
    Call<app.client.core.api.OnlineModeratorsResponse> getOnlineModerators(@Body RequestBody body);

    /**
     * Used by ApiClient.loadAppConfig; a separate path from the config endpoint above, though both
     * answer ConfigResponse.
     */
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

    /**
     * ApiClient.checkSession calls this only when a token is stored.
     */
    @POST("session/check")
    Call<ApiResponse> checkSession(@Body RequestBody body);

    /**
     * The body carries Token and OsType, built in ApiClient.registerPushToken.
     */
    @POST("push/token")
    Call<ApiResponse> registerPushToken(@Body RequestBody body);

    /**
     * Answers with the post itself as a QuestionDTO, fetched by the QuestionId sent in the body.
     */
    @POST("posts/gift-card")
    Call<QuestionDTO> getGiftCard(@Body RequestBody body);

    @POST("posts/feed")
    Call<QuestionListResponse> getFeed(@Body RequestBody body);

    /**
     * Every chat endpoint answers ChatResponse except kickFromGroup, which returns a plain
     * ApiResponse.
     */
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

    /**
     * All three values travel in the query string and the POST body is empty; roomId and duration
     * are written as decimal numbers.
     */
    @POST("chat/kick")
    Call<ApiResponse> kickFromGroup(@Query("UserId") String userId, @Query("RoomId") int roomId,
                                    @Query("Duration") long duration);

    @POST("chat/user")
    Call<ChatResponse> getChatUser(@Body RequestBody body);

    @POST("chat/users/search")
    Call<ChatResponse> searchChatUsers(@Body RequestBody body);

    /**
     * A GET keyed by a lowercase id query parameter, not the capitalised JSON keys used elsewhere.
     */
    @GET("posts/detail")
    Call<QuestionDTO> getQuestion(@Query("id") String questionId);

    /**
     * The body is QuestionId, Type and IsOn as built in ApiClient.react.
     */
    @POST("posts/react")
    Call<ApiResponse> react(@Body RequestBody body);

    /**
     * The int parameters are always sent. The Date is written with its toString, since the Gson
     * converter factory provides no string converter for query values.
     */
    @GET("posts/comments")
    Call<CommentListResponse> getComments(@Query("questionId") String questionId, @Query("cursorIndex") int cursorIndex,
                                          @Query("pageSize") int pageSize, @Query("cursorDate") Date cursorDate,
                                          @Query("order") int order);

    /**
     * A null replyId or mainCommentId is left out of the URL, so one call shape serves both
     * narrower and wider reply requests.
     */
    @GET("posts/replies")
    Call<ReplyListResponse> getReplies(@Query("questionId") String questionId, @Query("mainCommentId") String mainCommentId,
                                       @Query("replyId") String replyId);

    @POST("comments/post")
    Call<ApiResponse> postAnswer(@Body RequestBody body);

    @POST("comments/update")
    Call<ApiResponse> updateAnswer(@Body RequestBody body);

    @POST("comments/delete")
    Call<ApiResponse> deleteAnswer(@Body RequestBody body);

    /**
     * Answers LikeResponse rather than ApiResponse; likeReply does the same for replies.
     */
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

    /**
     * Answers PostAnswerResponse, while editReply, updateReply and deleteReply answer a plain
     * ApiResponse.
     */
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

    /**
     * Takes a JSON body and answers a plain ApiResponse, the same pattern as most posts endpoints.
     */
    @POST("posts/options")
    Call<ApiResponse> postOption(@Body RequestBody body);
}
