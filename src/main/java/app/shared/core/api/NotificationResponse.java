/*
 * Gson fills the list from the Notifications key and each Notification from its own keys. A
 * notification ties its message to a post through questionId.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The signed-in user's notifications, newest first.
 */
public class NotificationResponse extends ApiResponse {

    /** One notification: its text, when it came, whether it was read and the post it is about. */
    public static class Notification {
        @SerializedName("Id")
        public String id;
        @SerializedName("Message")
        public String message;
        @SerializedName("QuestionId")
        public String questionId;
        /**
         * Kept as the raw string from the JSON and not parsed into a Date.
         */
        @SerializedName("CreatedOn")
        public String createdOn;
        @SerializedName("IsRead")
        public boolean isRead;
    }

    @SerializedName("Notifications")
    public List<Notification> notifications;
}
