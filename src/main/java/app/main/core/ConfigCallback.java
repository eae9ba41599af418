/*
 * Copies the trigger words from a successful config response into the write screen's field. This
 * replaces any earlier list, with null if the response has none. On error, the field keeps its old
 * value.
 */
package app.main.core;

import android.content.Context;

import com.quabeto.talklife.WritePostActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ConfigResponse;
import retrofit2.Call;

/**
 * Gives the write screen the config's trigger words, which decide the crisis follow-up of a post.
 */
public class ConfigCallback extends ApiCallback<ConfigResponse> {

    private final WritePostActivity activity;

    public ConfigCallback(WritePostActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<ConfigResponse> call, ConfigResponse response) {
        activity.triggerWords = response.triggerWords;
    }

    @Override
    public void onError(Call<ConfigResponse> call, int code, ConfigResponse response) {
    }
}
