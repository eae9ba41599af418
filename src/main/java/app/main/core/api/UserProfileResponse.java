/*
 * Gson fills each field from its named JSON key, and UserInfoCallback hands the whole reply to
 * UserProfileFragment.showProfile. Missing counts read as 0, a missing follow flag as false, and
 * missing objects or strings as null.
 */
package app.main.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.Highlight;
import com.quabeto.talklife.model.Users;

import app.shared.core.api.ApiResponse;

/**
 * A user's profile: the user, their counts, cover, highlight and about text, and whether the
 * signed-in user follows them.
 */
public class UserProfileResponse extends ApiResponse {

    @SerializedName("User")
    public Users user;
    @SerializedName("FollowerCount")
    public int followerCount;
    @SerializedName("FollowingCount")
    public int followingCount;
    @SerializedName("PhotoCount")
    public int photoCount;
    @SerializedName("IsFollowing")
    public boolean isFollowing;
    @SerializedName("CoverUrl")
    public String coverUrl;
    @SerializedName("About")
    public String about;
    @SerializedName("Highlight")
    public Highlight highlight;
}
