/*
 * Receives the crisis-support availability check for NewCrisisActivity and sets its
 * crisisSupportText visibility from the response's available flag.
 */
package app.client.core;

import android.content.Context;
import android.view.View;

import com.quabeto.talklife.NewCrisisActivity;

import app.client.core.api.CrisisSupportResponse;
import app.shared.core.api.ApiCallback;
import retrofit2.Call;

/**
 * Shows the crisis help screen's "Crisis support" option only when the server offers crisis text
 * support; on an error the option stays as laid out.
 */
public class NewCrisisCallback extends ApiCallback<CrisisSupportResponse> {

    public final NewCrisisActivity activity;

    public NewCrisisCallback(NewCrisisActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<CrisisSupportResponse> call, CrisisSupportResponse response) {
        // GONE rather than INVISIBLE, so the hidden option frees its space. A response without the
        // flag leaves the primitive at false under Gson, which hides the option.
        activity.crisisSupportText.setVisibility(response.available ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(Call<CrisisSupportResponse> call, int code, CrisisSupportResponse response) {
    }
}
