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

    // gifts-surveys
    @POST("gifts/list")
    Call<app.common.core.api.GiftListResponse> getGiftRepository(@Body RequestBody body);

    @POST("gifts/give")
    Call<app.common.core.api.GiveGiftResponse> giveGift(@Body RequestBody body);

    @POST("gifts/given")
    Call<app.common.core.api.GivenGiftListResponse> getGivenGifts(@Body RequestBody body);

    @POST("cards/list")
    Call<app.main.core.api.CardListResponse> getCards(@Body RequestBody body);

    @POST("purchases/begin")
    Call<ApiResponse> beginIapTransaction(@Body RequestBody body);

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
}
