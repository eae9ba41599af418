package app.shared.core.api;

import android.content.Context;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.shared.core.base.BaseActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback of the app: shows the host screen's loading view while the call runs when asked
 * to, then hands a successful body to onSuccess and anything else to onError with the HTTP code
 * (-1 when the call failed before an answer) and the error body read as the same type.
 */
public abstract class ApiCallback<T extends ApiResponse> implements Callback<T> {

    public final Context context;
    public final boolean showProgress;

    public ApiCallback(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
        if (showProgress && context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading();
        }
    }

    public abstract void onSuccess(Call<T> call, T response);

    public abstract void onError(Call<T> call, int code, T response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        hideProgress();
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(call, response.body());
            return;
        }
        T error = null;
        try {
            Type type = responseType();
            if (response.errorBody() != null && type != null) {
                error = new Gson().fromJson(response.errorBody().charStream(), type);
            }
        } catch (Exception ignored) {
            // An error body that is not JSON leaves the error response empty.
        }
        onError(call, response.code(), error);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        hideProgress();
        if (!call.isCanceled()) {
            onError(call, -1, null);
        }
    }

    private void hideProgress() {
        if (showProgress && context instanceof BaseActivity) {
            ((BaseActivity) context).hideLoading();
        }
    }

    private Type responseType() {
        Class<?> type = getClass();
        while (type.getSuperclass() != ApiCallback.class) {
            type = type.getSuperclass();
        }
        Type generic = type.getGenericSuperclass();
        return generic instanceof ParameterizedType
                ? ((ParameterizedType) generic).getActualTypeArguments()[0] : ApiResponse.class;
    }
}
