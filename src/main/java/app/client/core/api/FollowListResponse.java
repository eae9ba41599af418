/*
 * Gson model that maps the JSON Users array onto users, alongside the fields inherited from
 * ApiResponse.
 */
package app.client.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.Users;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * One page of a user's followers or followed users.
 */
public class FollowListResponse extends ApiResponse {

    @SerializedName("Users")
    public List<Users> users;
}
