/*
 * Gson fills highlights from the Highlights key; the list stays null when the payload has no such
 * key.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.Highlight;

import java.util.List;

/**
 * The highlights a user can choose or buy.
 */
public class HighlightsResponse extends ApiResponse {

    @SerializedName("Highlights")
    public List<Highlight> highlights;
}
