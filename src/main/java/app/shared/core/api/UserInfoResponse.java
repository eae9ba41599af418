/*
 * Gson fills user from the User key; it stays null when the payload has no such key.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.Users;

/**
 * The signed-in user as the server has it now.
 */
public class UserInfoResponse extends ApiResponse {

    @SerializedName("User")
    public Users user;
}
