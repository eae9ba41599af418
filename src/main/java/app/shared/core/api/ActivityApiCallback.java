/*
 * Adapts ApiCallback for callers that want the body as a plain Object and the error as the
 * server's message string. The typed overrides are final and forward to the two abstract methods.
 */
package app.shared.core.api;

import android.content.Context;

import retrofit2.Call;

/**
 * An ApiCallback for screens that take the answer as a plain object and an error as the server's
 * message text.
 */
public abstract class ActivityApiCallback<T extends ApiResponse> extends ApiCallback<T> {

    public ActivityApiCallback(Context context, boolean showProgress) {
        super(context, showProgress);
    }

    public abstract void onSuccess(Call call, Object response);

    public abstract void onError(Call call, int code, String errorBody);

    @Override
    public final void onSuccess(Call<T> call, T response) {
        onSuccess(call, (Object) response);
    }

    @Override
    public final void onError(Call<T> call, int code, T response) {
        // A null error response, as on a failed call with code -1 or an unreadable error body,
        // gives a null errorBody.
        onError(call, code, response == null ? null : response.message);
    }
}
