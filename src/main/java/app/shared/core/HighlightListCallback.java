/*
 * Receives the highlight list for ChooseHighlightActivity. It adds the highlights to the
 * activity's list and tells the adapter to redraw. Loading is hidden on both success and error.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.ChooseHighlightActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.HighlightsResponse;
import retrofit2.Call;

/**
 * Fills ChooseHighlightActivity's list with the highlights loaded.
 */
public class HighlightListCallback extends ApiCallback<HighlightsResponse> {

    public final ChooseHighlightActivity activity;

    public HighlightListCallback(ChooseHighlightActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<HighlightsResponse> call, HighlightsResponse response) {
        activity.hideLoading();
        if (response.highlights != null) {
            // Results are appended to whatever the list already holds. A null highlights list adds
            // nothing, but the adapter is still notified.
            activity.highlights.addAll(response.highlights);
        }
        activity.highlightAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Call<HighlightsResponse> call, int code, HighlightsResponse response) {
        activity.hideLoading();
    }
}
