/*
 * Receives the server's answer to a restore request for the given receipts and updates the
 * highlight chooser screen. On success it hides the loading indicator and reloads the highlights.
 * On error it only hides the indicator. The context and progress flag go unchanged to ApiCallback.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.ChooseHighlightActivity;

import java.util.ArrayList;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * After the server has restored the receipts' highlights, reloads the list so they show as owned.
 */
public class RestoreCallback extends ApiCallback<ApiResponse> {

    public final ChooseHighlightActivity activity;
    public final ArrayList<String> receipts;

    public RestoreCallback(ChooseHighlightActivity activity, Context context, boolean showProgress,
                           ArrayList<String> receipts) {
        super(context, showProgress);
        this.activity = activity;
        this.receipts = receipts;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        activity.hideLoading();
        activity.reloadHighlights();
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        activity.hideLoading();
    }
}
