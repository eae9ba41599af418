/*
 * Holds Gson models for achievement data. The nested CompletedAchievement maps the JSON fields Id
 * and Name onto id and name.
 */
package app.client.core.api;

import com.google.gson.annotations.SerializedName;

/**
 * Achievements as the push service receives them.
 */
public class Achievements {

    /** An achievement the user has just completed, posted on the EventBus when its push arrives. */
    public static class CompletedAchievement {
        @SerializedName("Id")
        public String id;
        @SerializedName("Name")
        public String name;
    }
}
