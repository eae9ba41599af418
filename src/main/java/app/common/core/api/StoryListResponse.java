/*
 * Gson reads the Stories array into stories, which stays null if the key is absent.
 */
package app.common.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.Story;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * A user's story items.
 */
public class StoryListResponse extends ApiResponse {

    @SerializedName("Stories")
    public List<Story> stories;
}
