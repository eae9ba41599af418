/*
 * Describes one row of a settings list: an id, a title, a row kind from SettingType, a toggle
 * state and whether to show an arrow. The constructor sets everything except the arrow flag, which
 * stays false until setShowArrow is called.
 */
package com.quabeto.talklife.model;

public class Setting {

    public enum SettingType {
        GROUP_TITLE, CLICKABLE_TEXT, TEXT_TOGGLE, EDIT_TEXT
    }
    public String id;
    public SettingType settingType;
    public String title;
    public boolean isShowArrow;

    /**
     * toggleValue is stored for every SettingType, including row kinds that are not toggles.
     */
    public Setting(String id, String title, SettingType settingType, boolean toggleValue) {
        this.id = id;
        this.title = title;
        this.settingType = settingType;
        this.toggleValue = toggleValue;
    }

    public String getId() {
        return id;
    }

    public SettingType getSettingType() {
        return settingType;
    }

    public String getTitle() {
        return title;
    }

    public boolean isToggleValue() {
        return toggleValue;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSettingType(SettingType settingType) {
        this.settingType = settingType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToggleValue(boolean toggleValue) {
        this.toggleValue = toggleValue;
    }

    /**
     * Java does not depend on where a field is declared, so the constructor can assign toggleValue
     * even though it is declared after the constructor.
     */
    public boolean toggleValue;


    public boolean isShowArrow() {
        return isShowArrow;
    }

    public void setShowArrow(boolean showArrow) {
        isShowArrow = showArrow;
    }

}
