/*
 * Grants ad removal on the stored user after the base class has dropped the purchase, then tells
 * EventBus subscribers through NOTIFY_DISABLE_ADS.
 */
package app.main.core.callbacks;

import android.content.Context;

import com.quabeto.talklife.model.EventBusType;
import com.quabeto.talklife.model.PurchasedItem;
import com.quabeto.talklife.model.Users;
import com.quabeto.talklife.services.TLAppService;

import org.greenrobot.eventbus.EventBus;

import app.shared.core.manager.AppConfigProvider;

/**
 * Resubmitted purchase of ad removal: once confirmed, the user's ads are turned off.
 */
public class RemoveAdsCallback extends PurchaseSubmitCallback {

    public RemoveAdsCallback(TLAppService service, Context context, boolean showProgress, PurchasedItem item) {
        super(service, context, showProgress, item);
    }

    @Override
    public void onConfirmed() {
        Users user = AppConfigProvider.getInstance(context).getCurrentUser();
        // With no signed-in user, nothing is saved or posted, even though the purchase record has
        // already been removed.
        if (user != null) {
            user.setAdsRemoved(true);
            AppConfigProvider.getInstance(context).saveUser(user);
            EventBus.getDefault().post(EventBusType.NOTIFY_DISABLE_ADS);
        }
    }
}
