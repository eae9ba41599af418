/*
 * Gson fills keywords from the reply's "Keywords" array; it stays null when the key is missing.
 */
package app.main.core.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * The keywords the user searched for, newest first.
 */
public class KeywordHistory extends ApiResponse {

    @SerializedName("Keywords")
    public List<String> keywords;
}
