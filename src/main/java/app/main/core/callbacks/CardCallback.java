/*
 * Adds nothing to PurchaseSubmitCallback, so a confirmed card purchase only drops the stored
 * record, because onConfirmed stays empty.
 */
package app.main.core.callbacks;

import android.content.Context;

import com.quabeto.talklife.model.PurchasedItem;
import com.quabeto.talklife.services.TLAppService;

/**
 * Resubmitted purchase of a greeting card.
 */
public class CardCallback extends PurchaseSubmitCallback {

    public CardCallback(TLAppService service, Context context, boolean showProgress, PurchasedItem item) {
        super(service, context, showProgress, item);
    }
}
