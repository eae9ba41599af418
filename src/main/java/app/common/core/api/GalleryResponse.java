/*
 * Gson reads the Pictures array of the answer into pictures; the field stays null if the key is
 * absent.
 */
package app.common.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.UserPicDTO;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * A user's gallery photos.
 */
public class GalleryResponse extends ApiResponse {

    @SerializedName("Pictures")
    public List<UserPicDTO> pictures;
}
