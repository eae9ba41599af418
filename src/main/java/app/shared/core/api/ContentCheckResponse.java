/*
 * Gson fills isValid from the IsValid key; a payload without it leaves isValid false.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;

/**
 * The server's verdict on a text about to be posted: false when it looks inappropriate.
 */
public class ContentCheckResponse extends ApiResponse {

    @SerializedName("IsValid")
    public boolean isValid;
}
