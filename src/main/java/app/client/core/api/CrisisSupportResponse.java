/*
 * Maps the JSON flag IsCrisisSupportAvailable onto available, which NewCrisisCallback reads to
 * show or hide the option.
 */
package app.client.core.api;

import com.google.gson.annotations.SerializedName;

import app.shared.core.api.ApiResponse;

/**
 * Whether the crisis text support is offered to the user.
 */
public class CrisisSupportResponse extends ApiResponse {

    @SerializedName("IsCrisisSupportAvailable")
    public boolean available;
}
