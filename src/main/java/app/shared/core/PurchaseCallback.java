/*
 * Completes a highlight purchase once the server has answered its verification. On success, the
 * order id is removed from the purchases kept in AppConfigProvider and the highlight is returned
 * through ChooseHighlightActivity.returnHighlight. On failure, a message dialog shows the purchase
 * error.
 */
package app.shared.core;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.quabeto.talklife.ChooseHighlightActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.Highlight;

import app.shared.common.base.MessageDialog;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/**
 * A bought highlight the server has verified: the kept purchase is dropped and the highlight is
 * returned; a refused one shows the purchase error.
 */
public class PurchaseCallback extends ApiCallback<ApiResponse> {

    public final ChooseHighlightActivity activity;
    public final Highlight highlight;
    public final Purchase purchase;

    public PurchaseCallback(ChooseHighlightActivity activity, Context context, boolean showProgress,
                            Highlight highlight, Purchase purchase) {
        super(context, showProgress);
        this.activity = activity;
        this.highlight = highlight;
        this.purchase = purchase;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        activity.hideLoading();
        // Only an accepted purchase is removed, by its order id; a refused one is left in
        // AppConfigProvider unchanged.
        AppConfigProvider.getInstance(activity).removePurchasedItem(purchase.getOrderId());
        ChooseHighlightActivity.returnHighlight(activity, highlight);
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        // Loading is hidden before the dialog opens, so the error is not shown under a spinner.
        activity.hideLoading();
        activity.showDialog(new MessageDialog("Error", activity.getString(R.string.iap_error_purchase),
                activity.getString(R.string.str_ok), null, null));
    }
}
