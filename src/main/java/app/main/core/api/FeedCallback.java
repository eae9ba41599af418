/*
 * Narrows ApiCallback's error path to a message: the typed onError hands the response's message,
 * or null when there is no response, to the abstract string overload that subclasses implement.
 */
package app.main.core.api;

import android.content.Context;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * An ApiCallback for lists of posts whose failures are told by the server's message.
 */
public abstract class FeedCallback<T extends ApiResponse> extends ApiCallback<T> {

    public FeedCallback(Context context, boolean showProgress) {
        super(context, showProgress);
    }

    public abstract void onError(Call<T> call, int code, String message);

    @Override
    public void onError(Call<T> call, int code, T response) {
        onError(call, code, response == null ? null : response.message);
    }
}
