/*
 * Adds nothing to PurchaseSubmitCallback, so a confirmed GIF subscription only drops the stored
 * purchase, because onConfirmed stays empty.
 */
package app.main.core.callbacks;

import android.content.Context;

import com.quabeto.talklife.model.PurchasedItem;
import com.quabeto.talklife.services.TLAppService;

/**
 * Resubmitted purchase of the GIF subscription.
 */
public class GifSubCallback extends PurchaseSubmitCallback {

    public GifSubCallback(TLAppService service, Context context, boolean showProgress, PurchasedItem item) {
        super(service, context, showProgress, item);
    }
}
