/*
 * Acts on the gallery's delete-confirmation dialog, and only the positive choice does any work. It
 * posts a JSON body with the photo id and the current user id to the delete-photo service. The
 * reply goes to a DeleteCallback that points back to this listener, so the activity, photo id and
 * position captured here are what the callback later uses to update the grid.
 */
package com.quabeto.talklife;

import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.manager.AppConfigProvider;
import app.shared.common.base.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class DeleteConfirmListener implements MessageDialog.Listener {

    public final String photoId;
    public final GalleryActivity activity;
    public final int position;

    public DeleteConfirmListener(GalleryActivity activity, String photoId, int position) {
        this.activity = activity;
        this.photoId = photoId;
        this.position = position;
    }

    @Override
    public void onPositive() {
        ApiClient client = ApiClient.instance;
        if (client == null) {
            // ApiClient.instance is read directly rather than through getInstance, so this
            // listener requires the client to have been initialized already.
            throw new NullPointerException("Must call init() first");
        }
        // success stays false when there is no current user or the body cannot be built, so the
        // loading indicator is shown only when a request was actually queued.
        boolean success = false;
        DeleteCallback callback = new DeleteCallback(this, activity, true);
        if (AppConfigProvider.getInstance(client.context).getCurrentUser() != null) {
            JSONObject object = new JSONObject();
            RequestBody body = null;
            try {
                object.put("Id", photoId);
                object.put("UserId", client.getUserId());
                body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException while filling the object leaves body null, which skips the request
            // silently.
            if (body != null) {
                Call<ApiResponse> call = ApiClientProvider.getInstance(client.context).getService().deletePhoto(body);
                client.registerCall(callback, call);
                call.enqueue(callback);
                success = true;
            }
        }

        if (success) {
            activity.showLoading();
        }
    }

    @Override
    public void onNegative() {

    }

    @Override
    public void onDismiss() {

    }
}
