/*
 * Mutable record of one in-app purchase: the billing library's Purchase object together with the
 * order, package, product and extra ids, the buyer's user id, an item type and a retry count.
 * Every field is public and also has a getter and a setter, so both routes read and change the
 * same state.
 */
package com.quabeto.talklife.model;

import com.android.billingclient.api.Purchase;

public class PurchasedItem {

    /**
     * itemType is stored as a plain int rather than as this enum. Its default of 0 equals the
     * ordinal of CARD, the first constant.
     */
    public static enum ItemType {
        CARD,
        REMOVE_ADS,
        BOOST_POST,
        HIGHLIGHT,
        SUBSCRIBE,
        GIF_SUB,
        GIFT_SUB_SPECIFIC_USER,
        PREMIUM_GROUP,
    }


    public String extraId;
    public int itemType = 0;
    public String orderId;
    public String packageId;
    public String productId;
    public Purchase purchase;

    public int getNumRetry() {
        return numRetry;
    }

    public void setNumRetry(int numRetry) {
        this.numRetry = numRetry;
    }

    /**
     * Starts at 0 and changes only through setNumRetry or direct field access; no method here
     * increments it.
     */
    public int numRetry = 0;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String userID;


    public String getExtraId() {
        return extraId;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }
}
