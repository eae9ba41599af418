/*
 * Handles the server reply to a photo delete started from DeleteConfirmListener, reaching the
 * gallery through that listener's activity and position. On success it marks the gallery as
 * changed, drops the photo from the list, and refreshes the grid and the add control. On error it
 * only hides the loading indicator.
 */
package com.quabeto.talklife;

import android.content.Context;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;

import retrofit2.Call;

public class DeleteCallback extends ApiCallback<ApiResponse> {

    public final DeleteConfirmListener listener;

    public DeleteCallback(DeleteConfirmListener listener, Context context, boolean showDialog) {
        super(context, showDialog);
        this.listener = listener;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        listener.activity.photoDeleted = true;
        // The bounds check skips the removal if the list has shrunk since the dialog captured the
        // position, so a stale index cannot throw IndexOutOfBoundsException.
        if (listener.position < listener.activity.photos.size()) {
            listener.activity.photos.remove(listener.position);
        }
        listener.activity.photoAdapter.notifyDataSetChanged();
        listener.activity.hideLoading();
        GalleryActivity.updateAddVisibility(listener.activity);
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        listener.activity.hideLoading();
    }

}
