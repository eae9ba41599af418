/*
 * totalGift is read from TotalGift and stays 0 when the key is absent.
 */
package app.common.core.api;

import com.google.gson.annotations.SerializedName;

import app.shared.core.api.ApiResponse;

/**
 * The answer to giving a gift: the post's gift count with the new one.
 */
public class GiveGiftResponse extends ApiResponse {

    @SerializedName("TotalGift")
    public int totalGift;
}
