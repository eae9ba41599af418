/*
 * Appends the covers from the response to the activity's list and refreshes its adapter; both the
 * success and error paths hide the loading indicator first.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.ChooseCoverActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.CoversResponse;
import retrofit2.Call;

/**
 * Fills ChooseCoverActivity's list with the covers loaded.
 */
public class CoverListCallback extends ApiCallback<CoversResponse> {

    public final ChooseCoverActivity activity;

    public CoverListCallback(ChooseCoverActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<CoversResponse> call, CoversResponse response) {
        activity.hideLoading();
        if (response.covers != null) {
            // Appended, not replaced, so each successful load adds to what is already shown. A
            // null list adds nothing but still refreshes the adapter.
            activity.covers.addAll(response.covers);
        }
        activity.coverAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Call<CoversResponse> call, int code, CoversResponse response) {
        activity.hideLoading();
    }
}
