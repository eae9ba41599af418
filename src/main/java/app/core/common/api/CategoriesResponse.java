package app.core.common.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.Category;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * The post categories the server offers.
 */
public class CategoriesResponse extends ApiResponse {

    @SerializedName("Categories")
    public List<Category> categories;
}
