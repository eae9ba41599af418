/*
 * Base of the per-product resubmission callbacks. On success it removes the purchase from
 * AppConfigProvider by its order id and then calls onConfirmed, which subclasses override to grant
 * the product. Errors leave the stored item untouched.
 */
package app.main.core.callbacks;

import android.content.Context;

import com.quabeto.talklife.model.PurchasedItem;
import com.quabeto.talklife.services.TLAppService;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/**
 * Hears the server about a purchase TLAppService resubmitted: once the server confirms it, the
 * stored purchase is dropped; otherwise it stays for the next run.
 */
public class PurchaseSubmitCallback extends ApiCallback<ApiResponse> {

    public final TLAppService service;
    public final PurchasedItem item;

    public PurchaseSubmitCallback(TLAppService service, Context context, boolean showProgress, PurchasedItem item) {
        super(context, showProgress);
        this.service = service;
        this.item = item;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        // Removal comes before onConfirmed, so the stored record is already gone even if granting
        // the product fails.
        AppConfigProvider.getInstance(context).removePurchasedItem(item.getOrderId());
        onConfirmed();
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
    }

    /** What the confirmed purchase gives the user, beyond dropping it. */
    public void onConfirmed() {
    }
}
