/*
 * Gson maps the reply's "Cards" array to cards; it is null when the key is absent, which
 * CardListFragment checks for.
 */
package app.main.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.Card;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * The greeting cards on sale.
 */
public class CardListResponse extends ApiResponse {

    @SerializedName("Cards")
    public List<Card> cards;
}
