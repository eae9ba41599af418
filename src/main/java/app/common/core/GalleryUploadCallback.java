/*
 * Turns a photo upload's answer into gallery updates through GalleryActivity's static helpers.
 * Both outcomes first hide the loading; success then reloads the photos, and failure refreshes
 * whether the add control shows.
 */
package app.common.core;

import android.content.Context;

import com.quabeto.talklife.GalleryActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * A finished photo upload: the gallery is loaded again; a failed one brings the add control back.
 */
public class GalleryUploadCallback extends ApiCallback<ApiResponse> {

    public final GalleryActivity activity;

    public GalleryUploadCallback(GalleryActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        activity.hideLoading();
        GalleryActivity.reloadPhotos(activity);
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        activity.hideLoading();
        // No message is shown here; only the add control's visibility is restored.
        GalleryActivity.updateAddVisibility(activity);
    }
}
