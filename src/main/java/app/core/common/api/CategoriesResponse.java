/*
 * Gson fills categories from the JSON key "Categories" and leaves it null when the key is absent.
 */
package app.core.common.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.WellnessCategory;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * The categories the server offers: the post categories, and the wellness center's with their articles.
 */
public class CategoriesResponse extends ApiResponse {

    @SerializedName("Categories")
    public List<WellnessCategory> categories;
}
