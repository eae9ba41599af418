/*
 * Handles the answer to a heart tap on the post detail screen. Success changes nothing. An error
 * flips the heart flag on activity.question, moves the count one step the opposite way, and
 * rebinds the reaction bar and header.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.model.QuestionDTO;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * The answer to the reaction bar's heart: on an error the heart and its count go back to what
 * they were before the tap.
 */
public class HeartCallback extends ApiCallback<ApiResponse> {

    private final PostDetailActivity activity;

    public HeartCallback(PostDetailActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        QuestionDTO question = activity.question;
        boolean hearted = question.isHeart();
        question.setHeart(!hearted);
        // Example: a question that reads hearted with 5 becomes unhearted with 4, and an unhearted
        // 5 becomes hearted with 6.
        question.setHeartCount(question.getHeartCount() + (hearted ? -1 : 1));
        PostDetailActivity.bindHeartReaction(activity);
        activity.bindHeader();
    }
}
