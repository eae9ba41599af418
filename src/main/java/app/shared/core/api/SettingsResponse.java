/*
 * Gson fills each field from the JSON key in SerializedName. Missing keys leave booleans false and
 * the lists and promotion null.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.Config;
import com.quabeto.talklife.model.Promotion;
import com.quabeto.talklife.model.QuestionDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The version check's answer: whether a newer app exists, the server's settings, a promotion to
 * show and the posts to pop up for the user.
 */
public class SettingsResponse extends ApiResponse {

    @SerializedName("NewVersionAvailable")
    public boolean newVersionAvailable;
    @SerializedName("Configs")
    public List<Config> configs;
    @SerializedName("Promotion")
    public Promotion promotion;
    /**
     * Declared as ArrayList, so Gson builds an ArrayList here, not just any List.
     */
    @SerializedName("Questions")
    public ArrayList<QuestionDTO> questions;
    /** Crisis support is offered to this user once, until they decline it. */
    @SerializedName("ShowCrisisSupportOnce")
    public boolean showCrisisSupportOnce;
}
