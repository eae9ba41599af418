/*
 * Gson fills viewerProfiles from the ViewerProfiles key; the list stays null when the payload has
 * no such key.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.ViewerProfile;

import java.util.List;

/**
 * One page of the profiles the user viewed.
 */
public class ProfilesResponse extends ApiResponse {

    @SerializedName("ViewerProfiles")
    public List<ViewerProfile> viewerProfiles;
}
