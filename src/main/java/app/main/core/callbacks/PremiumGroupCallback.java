/*
 * Adds nothing to PurchaseSubmitCallback, so a confirmed premium group only drops the stored
 * purchase, because onConfirmed stays empty.
 */
package app.main.core.callbacks;

import android.content.Context;

import com.quabeto.talklife.model.PurchasedItem;
import com.quabeto.talklife.services.TLAppService;

/**
 * Resubmitted purchase of a premium group.
 */
public class PremiumGroupCallback extends PurchaseSubmitCallback {

    public PremiumGroupCallback(TLAppService service, Context context, boolean showProgress, PurchasedItem item) {
        super(service, context, showProgress, item);
    }
}
