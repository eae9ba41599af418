/*
 * Hosts a card-list fragment and runs in-app purchases of cards, optionally for a recipient
 * described by intent extras. onCreate builds the recipient only when a user id extra is present
 * and then shows CardListFragment. buyCardItem first asks the server to begin a transaction and
 * hands a purchase listener to IapTransactionCallback. That listener either logs the billing error
 * and shows a dialog, or stores the purchased item locally and submits it to the server with the
 * caller's callback.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.quabeto.talklife.components.FontableTextView;
import com.quabeto.talklife.model.Card;
import com.quabeto.talklife.model.PurchasedItem;
import com.quabeto.talklife.model.Users;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.main.core.api.CardPurchaseResponse;
import app.shared.core.base.BaseActivity;
import app.shared.common.base.MessageDialog;
import app.main.core.fragment.CardListFragment;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.IapManager;
import app.main.core.helper.IapTransactionCallback;
import app.shared.core.manager.ChatManager;
import app.shared.core.util.ColorUtils;

import timber.log.Timber;

public class CreateXmasCardActivity extends BaseActivity {
    public ImageButton backButton;
    public FontableTextView titleView;
    public ImageButton closeButton;

    public Card card;
    /**
     * Stays null when the intent has no user id extra; name and avatar may be null even when it is
     * set.
     */
    public Users user;

    public boolean purchasing = false;
    public String pendingProductId;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The performance trace covers the whole of onCreate and is stopped at its end.
        Trace trace = FirebasePerformance.startTrace("CreateXmasCardActivity");

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_create_xmas_card);

        this.backButton = this.findViewById(R.id.ib_back);
        this.titleView = this.findViewById(R.id.ftv_title);
        this.closeButton = this.findViewById(R.id.ib_close);

        String userId = this.getIntent().getStringExtra("talklife.intent.user_id");
        String userName = this.getIntent().getStringExtra("talklife.intent.user_name");
        String userAvatar = this.getIntent().getStringExtra("talklife.intent.user_avatar");

        if (userId != null) {
            this.user = new Users();
            this.user.setId(userId);
            this.user.setAvatarPath(userAvatar);
            this.user.setUserName(userName);
        }


        //main view
        replaceFragment(new CardListFragment(), false, false);

        // Both touch listeners return false, so the event is not consumed and the click listener
        // still fires after the touch effect.
        this.closeButton.setOnTouchListener((v, ev) -> {
            ColorUtils.applyTouchEffect(this.closeButton, ev);
            return false;
        });

        this.backButton.setOnTouchListener((v, ev) -> {
            ColorUtils.applyTouchEffect(this.backButton, ev);
            return false;
        });

        this.backButton.setOnClickListener(v -> {
            this.onBackPressed();
        });

        trace.stop();

    }



    /**
     * Stores the card and, unless it is null, asks the shared ImageLoader to load its image by
     * URL.
     */
    public void setCard(Card card) {
        this.card = card;
        if (this.card == null) {
            return;
        }

        ImageLoader.getInstance().loadImage(this.card.getImageUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }
        });
    }


    public void onBackClick(View view) {
        this.onBackPressed();
    }

    /**
     * Done, close and finish all end the activity directly, while back goes through onBackPressed.
     */
    public void onDoneClick(View view) {
        this.finish();
    }

    public void onCloseClick(View view) {
        this.finish();
    }

    public void onFinishClick(View view) {
        this.finish();
    }

    /**
     * Does nothing when no user is signed in, so the given callback is never called in that case.
     * Otherwise it marks the activity as purchasing and shows loading before the server
     * transaction begins.
     */
    public void buyCardItem(String productId, String packageId, ApiCallback<CardPurchaseResponse> callback) {
        Users currentUser = AppConfigProvider.getInstance(this).getCurrentUser();
        if (currentUser == null) {
            return;
        }

        this.purchasing = true;
        IapManager iapManager = IapManager.getInstance(this);
        // A response code of 0 means success; any other code is logged, and all of them except
        // -100 also show an error dialog.
        IapManager.PurchaseListener purchaseListener = (responseCode, purchase) -> {
            if (responseCode != 0) {
                Timber.tag("CreateXmasCardActivity").d("Error purchasing");
                // -100: the beginIAPTransaction API call failed
                if (responseCode == -100) {
                    // This case returns after logging, so the user sees no dialog for it.
                    String msg = "CreateXmasCardActivity buyCardItem productId " + productId + " error: call beginIAPTransaction API error";
                    IapManager.getInstance(this).log(msg, ChatManager.Severity.BASIC);
                    return;
                }
                String msg = "CreateXmasCardActivity buyCardItem productId " + productId + " error: responseCode: " + responseCode;
                IapManager.getInstance(this).log(msg, ChatManager.Severity.BASIC);
                // 7: the item is already owned
                if (responseCode == 7) {
                    this.showDialog(new MessageDialog("Error",
                            getResources().getString(R.string.iap_item_already_purchased),
                            getString(R.string.str_ok),
                            null,
                            null));
                } else {
                    // Every other non-zero code gets the generic purchase-error message.
                    this.showDialog(new MessageDialog("Error",
                            getString(R.string.iap_error_purchase),
                            getString(R.string.str_ok),
                            null,
                            null));
                }
            } else {

                Timber.tag("CreateXmasCardActivity").d("Purchase successful.");

                // The purchased item is saved locally before the server submission starts, so the
                // local record exists whatever the submission's outcome.
                PurchasedItem item = new PurchasedItem();
                item.setPurchase(purchase);
                item.setUserID(currentUser.getId());
                // 0: card item
                item.setItemType(0);
                item.setPackageId(packageId);
                item.setOrderId(purchase.getOrderId());
                AppConfigProvider.getInstance(this).savePurchasedItem(item);

                this.showLoading();
                String msg = "CreateXmasCardActivity buyCardItem productId " + productId + " success: begin call completeCardIAPTransaction, - purchase : " + purchase;
                IapManager.getInstance(this).log(msg, ChatManager.Severity.DETAIL);
                // The caller's callback receives the server's answer to the submission; the two
                // middle arguments are passed as null.
                ApiClient.getInstance(this).submitPurchase(packageId, null, null, purchase.getOriginalJson(), item.getOrderId(), callback);
            }
        };
        this.showLoading();
        iapManager.log("begin call beginIAPTransaction API buyCardItem productId " + productId, ChatManager.Severity.DETAIL);
        // The purchase listener does not run here; it is given to IapTransactionCallback, which
        // runs after the begin-transaction call returns.
        ApiClient.getInstance(iapManager.context).beginIapTransaction(null, productId, null,
                new IapTransactionCallback(iapManager, this, true, productId, this, purchaseListener));
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
