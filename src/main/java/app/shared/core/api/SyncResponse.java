/*
 * Gson fills both counts from their JSON keys; a missing key leaves that count at zero.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;

/**
 * The badge counts of the signed-in user: unread notifications and new messages.
 */
public class SyncResponse extends ApiResponse {

    @SerializedName("UnreadNotificationCount")
    public int unreadNotificationCount;
    @SerializedName("NewMessageCount")
    public int newMessageCount;
}
