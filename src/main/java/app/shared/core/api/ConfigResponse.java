/*
 * Gson fills both fields from the JSON keys named in SerializedName; a key the payload leaves out
 * leaves its field null.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.AppConfig;

import java.util.List;

/**
 * The app's remote configuration, as the config file and the config endpoint serve it.
 */
public class ConfigResponse extends ApiResponse {

    @SerializedName("AppConfig")
    public AppConfig appConfig;

    /** Words that, found in a new post, lead the writer to crisis support. */
    @SerializedName("TriggerWords")
    public List<String> triggerWords;
}
