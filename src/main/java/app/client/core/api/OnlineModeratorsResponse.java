/*
 * Gson model that keeps moderators and buddies as two separate lists of Users, mapped from the
 * JSON keys Moderators and Buddies.
 */
package app.client.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.Users;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * The moderators and the buddies who are online now.
 */
public class OnlineModeratorsResponse extends ApiResponse {

    @SerializedName("Moderators")
    public List<Users> moderators;

    @SerializedName("Buddies")
    public List<Users> buddies;
}
