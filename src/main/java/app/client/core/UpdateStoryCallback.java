/*
 * Completes a story edit on EditStoryActivity. Both outcomes hide the loading indicator before
 * doing anything else.
 */
package app.client.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quabeto.talklife.EditStoryActivity;
import com.quabeto.talklife.R;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * A saved story item: EditStoryActivity returns the story with its new text under "STORY".
 */
public class UpdateStoryCallback extends ApiCallback<ApiResponse> {

    public final EditStoryActivity activity;
    /**
     * The edited text; it is written into the story only after the server accepts the save.
     */
    public final String content;

    public UpdateStoryCallback(EditStoryActivity activity, Context context, boolean showProgress, String content) {
        super(context, showProgress);
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        activity.hideLoading();
        // The story is updated before it goes into the result intent, so the caller receives the
        // new content along with RESULT_OK.
        activity.story.setStoryContent(content);
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("STORY", activity.story));
        activity.finish();
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        activity.hideLoading();
        // On failure the activity stays open with the user's edit, and a fixed string is shown
        // rather than the server's message.
        activity.showMessage(activity.getString(R.string.story_save_failed));
    }
}
