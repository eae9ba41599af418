/*
 * A callback that reacts to neither outcome. It only passes the context and the progress flag to
 * ApiCallback, which decides what that flag does.
 */
package app.core.common;

import android.app.Activity;
import android.content.Context;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;

/**
 * The callback of a request whose answer the screen does not read: it only runs the request's
 * loading view when asked to.
 */
public class DefaultCallback extends ApiCallback<ApiResponse> {

    public DefaultCallback(Activity activity, Context context, boolean showProgress) {
        super(context, showProgress);
    }

    @Override
    public void onSuccess(retrofit2.Call<ApiResponse> call, ApiResponse response) {
    }

    @Override
    public void onError(retrofit2.Call<ApiResponse> call, int code, ApiResponse response) {
    }
}
