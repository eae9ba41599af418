/*
 * Gson fills each field from the JSON key named in its SerializedName; keys the payload leaves out
 * keep their defaults (null, 0). nextDate and nextIndex together form that cursor.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.MainComment;

import java.util.Date;
import java.util.List;

/**
 * One page of a post's comments, with the cursor of the next page.
 */
public class CommentListResponse extends ApiResponse {

    @SerializedName("NextDate")
    public Date nextDate;
    @SerializedName("NextIndex")
    public int nextIndex;
    @SerializedName("Comments")
    public List<MainComment> comments;
}
