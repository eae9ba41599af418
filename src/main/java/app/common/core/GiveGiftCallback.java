/*
 * Handles the answer to a give-gift request. The loading is hidden either way; on success
 * GiftActivity's finishWithResult gets the whole response.
 */
package app.common.core;

import android.content.Context;

import com.quabeto.talklife.GiftActivity;

import app.common.core.api.GiveGiftResponse;
import app.shared.core.api.ApiCallback;
import retrofit2.Call;

/**
 * Closes the gift screen with RESULT_OK once the gift is given; a failure leaves it open.
 */
public class GiveGiftCallback extends ApiCallback<GiveGiftResponse> {

    private final GiftActivity activity;

    public GiveGiftCallback(GiftActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<GiveGiftResponse> call, GiveGiftResponse response) {
        activity.hideLoading();
        // The response, with its totalGift, is handed on as it is, so the result can carry the new
        // count.
        GiftActivity.finishWithResult(activity, response);
    }

    @Override
    public void onError(Call<GiveGiftResponse> call, int code, GiveGiftResponse response) {
        // Only the loading goes away, so the user stays on the gift screen and can try again.
        activity.hideLoading();
    }
}
