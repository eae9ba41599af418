/*
 * Gson fills users from the "Users" key and leaves it null when the key is missing.
 */
package app.lib.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.Users;

import java.util.List;

import app.shared.core.api.ApiResponse;

/** One page of users, e.g. the ones the signed-in user has hidden or blocked. */
public class UsersResponse extends ApiResponse {

    @SerializedName("Users")
    public List<Users> users;
}
