/*
 * Gson fills reply from the Reply key; it stays null when the payload has no such key.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.SubComment;

/**
 * The reply as the server stored it.
 */
public class PostAnswerResponse extends ApiResponse {

    @SerializedName("Reply")
    public SubComment reply;
}
