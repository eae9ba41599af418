/*
 * Finishes adding a muted keyword once the server accepts it. It works directly on the activity's
 * public fields: the keyword list, the chip layout and the input box. The error path only shows
 * the server's message.
 */
package app.client.core;

import android.content.Context;

import com.quabeto.talklife.CustomMuteKeywordActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/** A keyword the server has muted: kept on the device, shown as a chip, and the field emptied. */
public class AddMuteKeywordCallback extends ApiCallback<ApiResponse> {

    private final CustomMuteKeywordActivity activity;
    private final String keyword;

    public AddMuteKeywordCallback(CustomMuteKeywordActivity activity, Context context, boolean showProgress, String keyword) {
        super(context, showProgress);
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        // The keyword joins the in-memory list before saving, so the persisted list already
        // includes it.
        activity.mutedKeywords.add(keyword);
        AppConfigProvider.getInstance(activity).saveMutedKeywords(activity.mutedKeywords);
        activity.keywordLayout.addView(activity.createKeywordView(keyword, activity.keywordLayout));
        activity.keywordInput.setText("");
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        // Without a response body or a message the failure passes silently, and the list, chips
        // and input stay as they were.
        if (response != null && response.message != null) {
            activity.showMessage(response.message);
        }
    }
}
