/*
 * Only reorders constructor arguments: it takes the product id before the activity, passes both on
 * to BeginPurchaseCallback in that class's order, and adds no behaviour of its own.
 */
package app.main.core.helper;

import android.app.Activity;
import android.content.Context;

import app.shared.core.manager.BeginPurchaseCallback;
import app.shared.core.manager.IapManager;

/**
 * BeginPurchaseCallback as the card screen builds it (the product before the activity): once the
 * server has opened the purchase the store's flow runs; if the server refused, the listener hears -100.
 */
public class IapTransactionCallback extends BeginPurchaseCallback {

    public IapTransactionCallback(IapManager iapManager, Context context, boolean showProgress, String productId,
                                  Activity activity, IapManager.PurchaseListener listener) {
        super(iapManager, context, showProgress, activity, productId, listener);
    }
}
