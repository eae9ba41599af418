/*
 * Gson fills gifts from the Gifts array of the answer, and leaves it null when that key is
 * missing.
 */
package app.common.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.GiftRepositoryDTO;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * The gifts the user can give.
 */
public class GiftListResponse extends ApiResponse {

    @SerializedName("Gifts")
    public List<GiftRepositoryDTO> gifts;
}
