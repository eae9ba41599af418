/*
 * Gson-read id and value pair with value equality, so sets of settings can be compared or kept in
 * hash collections. NotificationConfigType lists the ids the app looks for.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One server setting of the version check, an id with its value; two are equal when both match.
 */
public class Config {

    /** The ids of the settings the app reads. */
    public enum NotificationConfigType {
        /**
         * Its value string is the exact id to compare with getId, spelled as it stands.
         */
        SesstionWithoutPosting2("SesstionWithoutPosting2");

        private final String value;

        NotificationConfigType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @SerializedName("Id")
    private String id;
    @SerializedName("Value")
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals makes two null ids or two null values count as equal. hashCode hashes the
        // same two fields, so equal configs share a hash.
        return o instanceof Config && Objects.equals(id, ((Config) o).id) && Objects.equals(value, ((Config) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, value);
    }
}
