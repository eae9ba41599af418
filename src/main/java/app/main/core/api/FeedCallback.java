package app.main.core.api;

import android.app.Activity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * An ApiCallback for list screens that hands an error over as the server's message.
 */
public abstract class FeedCallback<T> extends ApiCallback<T> {

    public FeedCallback(Activity activity, boolean showProgress) {
        super(activity, showProgress);
    }

    public abstract void onError(Call<T> call, int code, String message);

    @Override
    public void onError(Call<T> call, int code, T response) {
        onError(call, code, response instanceof ApiResponse ? ((ApiResponse) response).message : (String) null);
    }
}
