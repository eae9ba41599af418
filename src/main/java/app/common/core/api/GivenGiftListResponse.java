/*
 * Gson fills gifts from the Gifts array of one page, and leaves it null when the key is missing.
 */
package app.common.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.GiftDTO;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * One page of the gifts given on a post.
 */
public class GivenGiftListResponse extends ApiResponse {

    @SerializedName("Gifts")
    public List<GiftDTO> gifts;
}
