/*
 * Resubmits the signed-in user's stored in-app purchases to the server, and runs as a WorkManager
 * worker. When the network is up, each of that user's stored items goes to
 * ApiClient.submitPurchase with a product string and callback chosen by its item type; the
 * callback receives this worker and the item. Every attempt raises the item's retry count in the
 * stored JSON list, and items that already have 30 attempts are removed instead. After that, it
 * clears the session and cancels all work if the app is not running. It then registers one shared
 * connectivity receiver, tracked by both the static field and the provider's receiverRegistered
 * flag; onStopped unregisters it and resets both.
 */
package com.quabeto.talklife.services;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quabeto.talklife.TLConnectionChangeReceiver;
import com.quabeto.talklife.model.PurchasedItem;
import com.quabeto.talklife.model.Users;
import com.google.gson.Gson;

import app.main.core.callbacks.BoostPostCallback;
import app.main.core.callbacks.CardCallback;
import app.main.core.callbacks.GiftSubCallback;
import app.main.core.callbacks.GifSubCallback;
import app.main.core.callbacks.HighlightCallback;
import app.main.core.callbacks.PremiumGroupCallback;
import app.main.core.callbacks.RemoveAdsCallback;
import app.main.core.callbacks.SubscribeCallback;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.api.ApiClient;
import app.shared.core.util.AppUtils;

import java.util.List;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.CancelWorkRunnable;

import timber.log.Timber;

public class TLAppService extends Worker {
    /** Registered on the application context, so one for all the workers that run. */
    public static TLConnectionChangeReceiver connectionReceiver;

    public TLAppService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public void onStopped(){
        Timber.tag("TLAppService").d("onStopped job TLAppService");
        try{
            // Unregistering a receiver that was never registered throws, and the catch absorbs
            // that so the flag below is still reset.
            getApplicationContext().unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Reset even when unregistering failed, so the next doWork registers a new receiver.
        AppConfigProvider.getInstance(getApplicationContext()).receiverRegistered = false;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Timber.tag("TLAppService").d("doWork job TLAppService");

        // When offline, no purchase is submitted and no retry count changes, but the app-running
        // check and receiver registration below still run.
        if(AppUtils.isNetworkConnected(getApplicationContext())){
            Users u = AppConfigProvider.getInstance(getApplicationContext()).getCurrentUser();
            if(u != null){
                final List<PurchasedItem> itemList = AppConfigProvider.getInstance(getApplicationContext()).getPurchasedItems();
                if(itemList != null && itemList.size() > 0){
                    for (final PurchasedItem item : itemList) {
                        // Items belonging to other users are left alone and their counts do not
                        // grow.
                        if(item.getUserID().equals(u.getId())){
                            int numRetry = item.getNumRetry();
                            // A count of 29 submits once more and stores 30, so the next run
                            // removes the item: at most 30 submissions per purchase.
                            if (numRetry < 30) {
                                // item type values: PurchasedItem.ItemType
                                if (item.getItemType() == 1) { // REMOVE_ADS
                                    // Each branch sends the item's purchase JSON and order id; an
                                    // item type not listed here submits nothing but still has its
                                    // retry count raised below.
                                    ApiClient.getInstance(getApplicationContext()).submitPurchase(null, "remove_ads", null, item.getPurchase().getOriginalJson(), item.getOrderId(), new RemoveAdsCallback(this, getApplicationContext(), false, item));
                                } else if (item.getItemType() == 2) { // BOOST_POST
                                    ApiClient.getInstance(getApplicationContext()).submitPurchase(null, "talklife_boostpost", item.getExtraId(), item.getPurchase().getOriginalJson(), item.getOrderId(), new BoostPostCallback(this, getApplicationContext(), false, item));
                                } else if (item.getItemType() == 0) { // CARD
                                    ApiClient.getInstance(getApplicationContext()).submitPurchase(item.getPackageId(), null, null, item.getPurchase().getOriginalJson(), item.getOrderId(), new CardCallback(this, getApplicationContext(), false, item));
                                } else if (item.getItemType() == 3) { // HIGHLIGHT
                                    ApiClient.getInstance(getApplicationContext()).submitPurchase(null, item.getProductId(), null, item.getPurchase().getOriginalJson(), item.getOrderId(), new HighlightCallback(this, getApplicationContext(), false, item));
                                } else if (item.getItemType() == 4) { // SUBSCRIBE
                                    ApiClient.getInstance(getApplicationContext()).submitPurchase(null, "talklife_1_subscriber", null, item.getPurchase().getOriginalJson(), item.getOrderId(), new SubscribeCallback(this, getApplicationContext(), false, item));
                                } else if (item.getItemType() == 7) { // PREMIUM_GROUP
                                    ApiClient.getInstance(getApplicationContext()).submitPurchase(null, item.getProductId(), item.getExtraId(), item.getPurchase().getOriginalJson(), item.getOrderId(), new PremiumGroupCallback(this, getApplicationContext(), false, item));
                                } else if (item.getItemType() == 5) { // GIF_SUB
                                    ApiClient.getInstance(getApplicationContext()).submitPurchase(null, item.getProductId(), null, item.getPurchase().getOriginalJson(), item.getOrderId(), new GifSubCallback(this, getApplicationContext(), false, item));
                                }else if (item.getItemType() == 6) { // GIFT_SUB_SPECIFIC_USER
                                    ApiClient.getInstance(getApplicationContext()).submitPurchase(null, "gift_sub_for_specific_user", item.getExtraId(), item.getPurchase().getOriginalJson(), item.getOrderId(), new GiftSubCallback(this, getApplicationContext(), false, item));
                                }
                                // The count rises as soon as the request is issued, whatever its
                                // result, because the result only reaches the callback.
                                numRetry++;

                                // store the new retry count for this purchase
                                AppConfigProvider dataManager = AppConfigProvider.getInstance(getApplicationContext());
                                List<PurchasedItem> storedItems = dataManager.getPurchasedItems();
                                // The fresh stored list is put in the public field, so the JSON
                                // saved below is the same list that gets updated here.
                                dataManager.purchasedItems = storedItems;
                                if (storedItems == null) {
                                    // With nothing stored there is nothing to update or save for
                                    // this item.
                                    continue;
                                }
                                for (PurchasedItem storedItem : storedItems) {
                                    // Matching needs both the order id and the user id; every
                                    // match gets the new count.
                                    if (storedItem.getOrderId().equals(item.getOrderId())
                                            && storedItem.getUserID().equals(item.getUserID())) {
                                        storedItem.setNumRetry(numRetry);
                                    }
                                }
                                // Overwrites the stored JSON of all purchases, not only this item,
                                // so the counts outlive the process.
                                dataManager.saveString("PURCHASED_ITEMS_v5", new Gson().toJson(dataManager.purchasedItems), "TALKLIFE_DEFAULT_SETTING");
                            } else {
                                AppConfigProvider.getInstance(getApplicationContext()).removePurchasedItem(item.getOrderId());
                            }
                        }
                    }
                }
            }
        }

        if(!AppConfigProvider.getInstance(getApplicationContext()).isAppRunning()){
            Timber.tag("TLAppService").d("app is terminal");
            // Cancellation is queued on WorkManager's serial executor and runs asynchronously, so
            // this run still goes on and returns Success.
            AppConfigProvider.getInstance(getApplicationContext()).clearSession();
            WorkManagerImpl workManager = WorkManagerImpl.getInstance(getApplicationContext());
            CancelWorkRunnable cancelTask = CancelWorkRunnable.forAll(workManager);
            workManager.getWorkTaskExecutor().getSerialTaskExecutor().execute(cancelTask);
        }

        // Both guards must show no receiver, because the static field is lost when the process
        // restarts while the provider flag may not be.
        if(connectionReceiver == null && !AppConfigProvider.getInstance(getApplicationContext()).receiverRegistered){
            connectionReceiver = new TLConnectionChangeReceiver();
            getApplicationContext().registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            AppConfigProvider.getInstance(getApplicationContext()).receiverRegistered = true;
        }
        // Success is returned whatever the submissions did; a failed purchase is tried again only
        // when doWork runs again.
        return new ListenableWorker.Result.Success();
    }
}
