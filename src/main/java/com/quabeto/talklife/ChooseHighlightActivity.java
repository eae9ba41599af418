/*
 * Shows highlights fetched from the server and lets the user pick, buy or restore them.
 * reloadHighlights clears the list, shows the loader and queues a getHighlights request for a
 * logged-in user. Tapping an item branches on its type: types 1 and 2 return to the caller at
 * once, type 4 opens a confirm dialog that reloads the list, and any other type starts a purchase.
 * A purchase first calls beginIapTransaction, whose BeginPurchaseCallback hands the billing
 * outcome to a listener that saves the item and submits it to the server. The restore button sends
 * receipts of owned highlight products back to the server.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.components.FontableTextView;
import com.quabeto.talklife.model.Highlight;
import com.quabeto.talklife.model.PurchasedItem;
import com.quabeto.talklife.model.Users;
import com.google.firebase.perf.metrics.Trace;

import com.android.billingclient.api.Purchase;

import app.shared.core.HighlightListCallback;
import app.shared.core.PurchaseCallback;
import app.shared.core.RestoreCallback;
import app.shared.core.adapter.HighlightAdapter;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiService;
import app.shared.core.api.HighlightsResponse;
import app.shared.core.base.BaseActivity;
import app.shared.common.base.MessageDialog;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.BeginPurchaseCallback;
import app.shared.core.manager.ChatManager;
import app.shared.core.manager.DialogManager;
import app.shared.core.manager.IapManager;
import app.common.helper.text.StringHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class ChooseHighlightActivity extends BaseActivity {

    public FontableTextView titleView;
    public RecyclerView highlightList;
    /**
     * Final, so it is cleared and refilled in place; the adapter is built on this same list.
     */
    public final List<Highlight> highlights = new ArrayList<>();
    public HighlightAdapter highlightAdapter;
    public FontableTextView closeView;
    public FontableTextView restoreView;

    /**
     * Must run after onCreate assigns highlightAdapter. Without a logged-in user no request is
     * queued.
     */
    public void reloadHighlights() {

        highlights.clear();
        // refresh the list after clearing it
        highlightAdapter.notifyDataSetChanged();

        showLoading();

        ApiClient apiClient = ApiClient.getInstance(this);
        HighlightListCallback callback = new HighlightListCallback(this, this, true);
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            RequestBody body = RequestBody.create(StringHelper.jsonBody(), MediaType.parse("application/json; charset=utf-8"));
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (body != null) {
                Call<HighlightsResponse> call = service.getHighlights(body);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Trace myPerformanceTrace = com.google.firebase.perf.FirebasePerformance.startTrace("ChooseHighlightActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_highlight);

        titleView = findViewById(R.id.ftv_title);
        highlightList = findViewById(R.id.rv_highlight);
        closeView = findViewById(R.id.ftv_cancel);
        restoreView = findViewById(R.id.ftv_restore_purchase);

        titleView.setPaintFlags(titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        highlightAdapter = new HighlightAdapter(highlights, this);

        highlightList.setLayoutManager(layoutManager);
        highlightList.setAdapter(highlightAdapter);

        reloadHighlights();

        closeView.setOnClickListener(view -> {
            // Unlike the cover screen, this sets the cancel result explicitly before finishing.
            setResult(RESULT_CANCELED);
            this.finish();
        });

        // type 1 is a paid, 2 a free and 4 a hero pin highlight
        highlightAdapter.listener = highlight -> {
            if (highlight.getType() == 1 || highlight.getType() == 2) {
                returnHighlight(ChooseHighlightActivity.this, highlight);
            } else if (highlight.getType() == 4) {
                DialogManager.getInstance().showConfirm(this, dialog -> {
                    reloadHighlights();
                });
            } else {
                // Buying needs a logged-in user, since the purchase is recorded under that user's
                // id; with no user, the tap does nothing.
                Users user = AppConfigProvider.getInstance(this).getCurrentUser();

                if (user != null) {

                    buyHighlight(user, highlight);
                }

            }

        };

        restoreView.setOnClickListener(view -> {

            // Restore flow: the loader is shown, billing is queried for owned purchases, and then
            // the receipts go to restorePurchases or an error dialog is shown.
            showLoading();
            IapManager.getInstance(ChooseHighlightActivity.this).log("ChooseHighlightActivity call restore", ChatManager.Severity.DETAIL);
            IapManager.getInstance(ChooseHighlightActivity.this).queryPurchases((billingResult, purchases) -> {
                // 0 is the billing library's OK response code; any other code is logged with its
                // debug message and ends the restore with the loader hidden.
                if (billingResult.getResponseCode() != 0) {
                    timber.log.Timber.tag("ChooseHighlightActivity").d("Failed to query inventory");
                    IapManager.getInstance(ChooseHighlightActivity.this).log(new StringBuilder("ChooseHighlightActivity can not get purchased Items error ")
                            .append(billingResult.getDebugMessage())

                            .toString(), ChatManager.Severity.BASIC);
                    hideLoading();
                } else {
                    timber.log.Timber.tag("ChooseHighlightActivity").d("Query inventory was successful.");
                    ArrayList<String> receiptionData = new ArrayList<>();
                    for (Purchase purchase : purchases) {

                        // Only the first product of each purchase is checked; for example,
                        // purchases for a_highlight and a_cover yield one receipt.
                        if (purchase.getProducts().get(0).contains("_highlight")) {
                            receiptionData.add(purchase.getOriginalJson());

                        }
                    }

                    // When receipts exist, the loader is not hidden here and the same list is
                    // passed to both restorePurchases and RestoreCallback; only the empty case
                    // hides it on this path.
                    if (receiptionData.size() > 0) {
                        ApiClient.getInstance(ChooseHighlightActivity.this).restorePurchases(receiptionData, new RestoreCallback(ChooseHighlightActivity.this, this, true, receiptionData));

                    } else {
                        IapManager.getInstance(ChooseHighlightActivity.this).log("ChooseHighlightActivity receiptionData is empty, do nothing", ChatManager.Severity.DETAIL);
                        hideLoading();
                        showDialog(new MessageDialog("Error", getString(R.string.iap_no_purchase), getString(R.string.str_ok), null, null));
                    }

                }
            });

        });

        myPerformanceTrace.stop();

    }


    /**
     * Starts a purchase in two stages: beginIapTransaction is called first, and its
     * BeginPurchaseCallback passes the billing outcome to the listener. The listener is built
     * before the call because it is handed over inside that callback.
     */
    private void buyHighlight(Users user, Highlight highlight) {
        IapManager iapManager = IapManager.getInstance(this);
        String productIdAndroid = highlight.getProductIdAndroid();
        IapManager.PurchaseListener listener = (responseCode, purchase) -> {
            // A nonzero code is a failure; -100 is only logged, with no dialog, while other codes
            // are logged and also shown to the user.
            if (responseCode != 0) {
                timber.log.Timber.tag("ChooseHighlightActivity").d("Error purchasing");
                if (responseCode == -100) {
                    // the beginIAPTransaction API call failed
                    IapManager.getInstance(ChooseHighlightActivity.this).log(new StringBuilder("ChooseHighlightActivity buyHighLightItem productId ")
                            .append(highlight.getProductIdAndroid())
                            .append(" error: call beginIAPTransaction API error")
                            .toString(), ChatManager.Severity.BASIC);

                } else {
                    IapManager.getInstance(ChooseHighlightActivity.this).log(new StringBuilder("ChooseHighlightActivity buyHighLightItem productId ")
                            .append(highlight.getProductIdAndroid())
                            .append(" error: responseCode: ")
                            .append(responseCode)
                            .toString(), ChatManager.Severity.BASIC);
                    // 7: item already owned
                    if (responseCode == 7) {
                        showDialog(new MessageDialog("Error", getResources().getString(R.string.iap_item_already_purchased), getString(R.string.str_ok), null, null));

                    } else {
                        showDialog(new MessageDialog("Error", getString(R.string.iap_error_purchase), getString(R.string.str_ok), null, null));
                    }
                }
            } else {

                timber.log.Timber.tag("ChooseHighlightActivity").d("Purchase successful.");

                // The purchase is saved through AppConfigProvider before submitPurchase runs, with
                // the user's id, the product id and the order id from the billing purchase.
                PurchasedItem purchasedItem = new PurchasedItem();
                purchasedItem.setPurchase(purchase);

                purchasedItem.setUserID(user.getId());
                // highlight item type
                purchasedItem.setItemType(3);
                purchasedItem.setProductId(highlight.getProductIdAndroid());

                purchasedItem.setOrderId(purchase.getOrderId());

                AppConfigProvider.getInstance(this).savePurchasedItem(purchasedItem);

                showLoading();

                IapManager.getInstance(ChooseHighlightActivity.this)
                        .log(new StringBuilder("ChooseHighlightActivity buyHighLightItem productId ")
                                .append(highlight.getProductIdAndroid())
                                .append(" success: begin call completeCardIAPTransaction, - purchase : ")
                                .append(purchase.toString())
                                .toString(), ChatManager.Severity.DETAIL);

                // The receipt's original JSON and the order id go to submitPurchase, and
                // PurchaseCallback receives both the highlight and the purchase.
                ApiClient.getInstance(ChooseHighlightActivity.this).submitPurchase(null, highlight.getProductIdAndroid(), null, purchase.getOriginalJson(), purchasedItem.getOrderId(), new PurchaseCallback(ChooseHighlightActivity.this, this, true, highlight, purchase));

            }
        };

        // This loader covers the beginIapTransaction call; the success path in the listener shows
        // it again before submitting.
        showLoading();

        iapManager.log("begin call beginIAPTransaction API buyHighLightItem productId " + productIdAndroid, ChatManager.Severity.DETAIL);

        // The ApiClient is taken from iapManager.context, and the same productIdAndroid goes into
        // both the request and BeginPurchaseCallback, which holds the listener.
        ApiClient.getInstance(iapManager.context).beginIapTransaction(null, productIdAndroid, null, new BeginPurchaseCallback(iapManager, this, true, this, productIdAndroid, listener));

    }

    /**
     * The whole Highlight goes into the intent under the talklife.intent.tl.highlight.url key, so
     * Highlight must be Serializable or Parcelable for this putExtra; the activity then closes
     * with RESULT_OK.
     */
    public static void returnHighlight(ChooseHighlightActivity chooseHighlightActivity, Highlight highlight) {
        Intent intent = new Intent();
        intent.putExtra("talklife.intent.tl.highlight.url", highlight);
        chooseHighlightActivity.setResult(RESULT_OK, intent);
        chooseHighlightActivity.finish();


    }

    @Override
    public void setupContentView() {

    }

}
