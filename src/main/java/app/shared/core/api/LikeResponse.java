/*
 * Gson fills both fields from their keys; a payload without them leaves isLike false and likeCount
 * zero.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;

/**
 * A comment's or reply's like state after a like was toggled.
 */
public class LikeResponse extends ApiResponse {

    @SerializedName("IsLike")
    public boolean isLike;
    @SerializedName("LikeCount")
    public int likeCount;
}
