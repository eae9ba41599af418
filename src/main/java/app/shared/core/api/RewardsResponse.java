/*
 * Gson fills the achievement list and each Achievement from the JSON keys in SerializedName.
 * Fields missing from an entry keep their defaults (null strings, zero counts).
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The signed-in user's achievements, completed ones with the time they were completed.
 */
public class RewardsResponse extends ApiResponse {

    @SerializedName("Achievements")
    public List<Achievement> achievements;

    /**
     * One achievement's standing: progress counts toward goal. completedAt is kept as the raw
     * string and is null when the JSON leaves it out.
     */
    public static class Achievement {
        @SerializedName("Name")
        public String name;
        @SerializedName("Description")
        public String description;
        @SerializedName("Progress")
        public int progress;
        @SerializedName("Goal")
        public int goal;
        @SerializedName("CompletedAt")
        public String completedAt;
    }
}
