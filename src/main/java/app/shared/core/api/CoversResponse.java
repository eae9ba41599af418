/*
 * Gson fills covers from the Covers key; the list stays null when the payload has no such key.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.Cover;

import java.util.List;

/**
 * The covers a user can choose from.
 */
public class CoversResponse extends ApiResponse {

    @SerializedName("Covers")
    public List<Cover> covers;
}
