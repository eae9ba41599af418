/*
 * Gson fills the comment, its page of replies and the cursor from their JSON keys. nextCursor
 * names where the following page starts, and absent keys leave their fields null.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.MainComment;
import com.quabeto.talklife.model.SubComment;

import java.util.List;

/**
 * A page of one comment's replies, newest first, with the comment itself and the cursor of the
 * next page ("end" when there is none).
 */
public class ReplyListResponse extends ApiResponse {

    @SerializedName("MainComment")
    public MainComment mainComment;
    @SerializedName("Replies")
    public List<SubComment> replies;
    @SerializedName("NextCursor")
    public String nextCursor;
}
