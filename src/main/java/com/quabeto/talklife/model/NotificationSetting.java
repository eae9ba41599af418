/*
 * Gson reads each row of the notification settings list into this class. The setters let the
 * screen change a row in place when the user toggles it. showBottomLine is a layout flag that
 * lives only on the device.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

/**
 * One kind of notification the user can switch on or off, as the API lists it. The pause-all row
 * uses type for how long notifications are paused (0: not paused).
 */
public class NotificationSetting {

    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;
    /**
     * Whether this kind of notification is switched on.
     */
    @SerializedName("Enabled")
    private boolean enabled;
    /**
     * For ordinary rows this is the kind of notification. For the pause-all row it holds the pause
     * length, and 0 means notifications are not paused.
     */
    @SerializedName("Type")
    private int type;
    /**
     * Gson skips transient fields, so this is never read from the API. It defaults to false, and
     * the screen sets it to decide whether a divider is drawn under the row.
     */
    private transient boolean showBottomLine;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isShowBottomLine() {
        return showBottomLine;
    }

    public void setShowBottomLine(boolean showBottomLine) {
        this.showBottomLine = showBottomLine;
    }
}
