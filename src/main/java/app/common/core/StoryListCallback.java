/*
 * Hides StoryActivity's loading when the story request ends and, on success, passes the response's
 * stories to populateStories; an error does nothing more.
 */
package app.common.core;

import android.content.Context;

import com.quabeto.talklife.StoryActivity;

import app.common.core.api.StoryListResponse;
import app.shared.core.api.ApiCallback;
import retrofit2.Call;

/**
 * Hands the loaded story items to StoryActivity.
 */
public class StoryListCallback extends ApiCallback<StoryListResponse> {

    public final StoryActivity activity;

    public StoryListCallback(StoryActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<StoryListResponse> call, StoryListResponse response) {
        activity.hideLoading();
        StoryActivity.populateStories(activity, response.stories);
    }

    @Override
    public void onError(Call<StoryListResponse> call, int code, StoryListResponse response) {
        activity.hideLoading();
    }
}
