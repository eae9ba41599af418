/*
 * Gson maps the JSON keys Code and Message onto these fields, and ApiCallback parses error bodies
 * into this type or the callback's subclass of it.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;

/**
 * The fields every API answer carries: a result code and, on failure, the server's message.
 */
public class ApiResponse {

    @SerializedName("Code")
    public int code;

    @SerializedName("Message")
    public String message;
}
