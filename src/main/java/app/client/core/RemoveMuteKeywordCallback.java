/*
 * Finishes unmuting a keyword once the server confirms it. The keyword leaves the activity's list,
 * the shortened list is persisted through AppConfigProvider, and the chip view given at
 * construction is removed from the layout. On error nothing changes, so the list, storage and
 * chips stay in step.
 */
package app.client.core;

import android.content.Context;
import android.view.View;

import com.quabeto.talklife.CustomMuteKeywordActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/** A keyword the server has unmuted: dropped on the device and its chip removed. */
public class RemoveMuteKeywordCallback extends ApiCallback<ApiResponse> {

    private final CustomMuteKeywordActivity activity;
    private final String keyword;
    /**
     * The exact view to remove, so removal goes by view identity rather than a lookup by keyword.
     */
    private final View chip;

    public RemoveMuteKeywordCallback(CustomMuteKeywordActivity activity, Context context, boolean showProgress, String keyword, View chip) {
        super(context, showProgress);
        this.activity = activity;
        this.keyword = keyword;
        this.chip = chip;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        activity.mutedKeywords.remove(keyword);
        AppConfigProvider.getInstance(activity).saveMutedKeywords(activity.mutedKeywords);
        activity.keywordLayout.removeView(chip);
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
    }
}
