/*
 * Gson fills users from the Users key; the list stays null when the payload has no such key.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.Users;

import java.util.List;

/**
 * The users whose names match what is typed after "@" in a comment.
 */
public class MentionUsersResponse extends ApiResponse {

    @SerializedName("Users")
    public List<Users> users;
}
