/*
 * Handles the answer to the gift list request for GiftActivity. The loading is hidden either way,
 * and on success the response's gifts go to showGifts.
 */
package app.common.core;

import android.content.Context;

import com.quabeto.talklife.GiftActivity;

import app.common.core.api.GiftListResponse;
import app.shared.core.api.ApiCallback;
import retrofit2.Call;

/**
 * Shows the received gift list in the gift screen's grid.
 */
public class GiftListCallback extends ApiCallback<GiftListResponse> {

    private final GiftActivity activity;

    public GiftListCallback(GiftActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<GiftListResponse> call, GiftListResponse response) {
        activity.hideLoading();
        GiftActivity.showGifts(activity, response.gifts);
    }

    @Override
    public void onError(Call<GiftListResponse> call, int code, GiftListResponse response) {
        // An error only hides the loading; this callback leaves the grid as it was.
        activity.hideLoading();
    }
}
