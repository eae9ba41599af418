/*
 * A user record that Gson reads, either as a whole reply or nested in others, and that is passed
 * between screens through Serializable. Most fields are flags and counts from the API. A few
 * setters let the app keep its copy in step after the user edits a profile or a preference. isMe
 * and isHide check this user against the signed-in user held by AppConfigProvider, which is how
 * shadow-banned users are hidden from others but not from themselves.
 */
package com.quabeto.talklife.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.shared.core.api.ApiResponse;
import app.shared.core.manager.AppConfigProvider;

/**
 * A user of the app as the API returns it.
 */
public class Users extends ApiResponse implements Serializable {

    /** The moderator grades a user's UserRole holds. */
    public enum UserRole {
        /**
         * These are the numbers that getUserRole() returns. Compare with getValue(), since
         * JUNIOR_MODERATOR has value 1 but ordinal 0.
         */
        JUNIOR_MODERATOR(1), SENIOR_MODERATOR(2);

        private final int value;

        UserRole(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The id that isMe compares with the signed-in user's id. It can be null on a partly filled
     * record.
     */
    @SerializedName("Id")
    private String id;

    @SerializedName("DisplayName")
    private String displayName;

    @SerializedName("Email")
    private String email;

    @SerializedName("UserName")
    private String userName;
    @SerializedName("AvatarPath")
    private String avatarPath;
    @SerializedName("DateOfBirth")
    private String dateOfBirth;
    /**
     * Kept as text, so callers must handle an empty or null value before showing or parsing it.
     */
    @SerializedName("Age")
    private String age;
    @SerializedName("RankingHelp")
    private String rankingHelp;
    @SerializedName("DeviceId")
    private String deviceId;
    /**
     * A number kept raw. Only 0 has a known meaning here.
     */
    @SerializedName("LoginType")
    private int loginType;
    /**
     * Raw int. 0 means no moderator grade, and other values follow UserRole.
     */
    @SerializedName("UserRole")
    private int userRole;
    @SerializedName("CreatedQuestionCount")
    private int createdQuestionCount;
    /**
     * 0 means no slot has been picked. 1 to 8 cover the day in three-hour slots, for example 2 for
     * the slot starting at 03:00.
     */
    @SerializedName("SurveyTimeId")
    private int surveyTimeId;
    @SerializedName("IsSurveyOptIn")
    private boolean isSurveyOptIn;
    @SerializedName("IsAdmin")
    private boolean isAdmin;
    @SerializedName("IsABC")
    private boolean isABC;
    @SerializedName("IsModLead")
    private boolean isModLead;
    @SerializedName("IsAllowToUseApp")
    private boolean isAllowToUseApp;
    @SerializedName("IsSuspended")
    private boolean isSuspended;
    @SerializedName("IsDonatedUser")
    private boolean isDonatedUser;
    @SerializedName("IsChatDisabled")
    private boolean isChatDisabled;
    @SerializedName("IsHiddenBirthday")
    private boolean isHiddenBirthday;
    @SerializedName("IsHideTrigger")
    private boolean isHideTrigger;
    /**
     * The Java name is what the generated getter isIs16OrOverConfirmed is built from.
     */
    @SerializedName("Is16OrOverConfirmed")
    private boolean is16OrOverConfirmed;
    /**
     * Drives isHide and has no getter of its own, so screens ask isHide(context) instead.
     */
    @SerializedName("IsShadowBanning")
    private boolean isShadowBanning;
    @SerializedName("IsAdsRemoved")
    private boolean isAdsRemoved;
    @SerializedName("IsNotificationMode")
    private boolean isNotificationMode;
    /**
     * The nested preferences. It can be null if the API leaves the key out, so callers must check
     * before reading it.
     */
    @SerializedName("UserExtension")
    private UserExtension userExtension;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /** The age in years as text; empty or null when unknown. */
    public String getAge() {
        return age;
    }

    /** The help rank as "number. title", e.g. "3. Helper". */
    public String getRankingHelp() {
        return rankingHelp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** 0 is an email and password sign-in. */
    public int getLoginType() {
        return loginType;
    }

    /** A UserRole value; 0 for users who are not moderators. */
    public int getUserRole() {
        return userRole;
    }

    public int getCreatedQuestionCount() {
        return createdQuestionCount;
    }

    /** The three-hour slot of the day for the daily survey, 1 to 8; 0 when none is chosen. */
    public int getSurveyTimeId() {
        return surveyTimeId;
    }

    public void setSurveyTimeId(int surveyTimeId) {
        this.surveyTimeId = surveyTimeId;
    }

    public boolean isSurveyOptIn() {
        return isSurveyOptIn;
    }

    public void setSurveyOptIn(boolean surveyOptIn) {
        isSurveyOptIn = surveyOptIn;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    /** Whether the user is one of the moderators. */
    public boolean isABC() {
        return isABC;
    }

    public boolean isModLead() {
        return isModLead;
    }

    /**
     * True when either flag is set. isModLead is not included, so a mod lead who has neither flag
     * gets false.
     */
    public boolean isAdminOrModerator() {
        return isAdmin || isABC;
    }

    public boolean isAllowToUseApp() {
        return isAllowToUseApp;
    }

    public boolean isSuspended() {
        return isSuspended;
    }

    public boolean isDonatedUser() {
        return isDonatedUser;
    }

    public boolean isChatDisabled() {
        return isChatDisabled;
    }

    public boolean isHiddenBirthday() {
        return isHiddenBirthday;
    }

    public boolean isHideTrigger() {
        return isHideTrigger;
    }

    public boolean isIs16OrOverConfirmed() {
        return is16OrOverConfirmed;
    }

    public void setAdsRemoved(boolean adsRemoved) {
        isAdsRemoved = adsRemoved;
    }

    public void setIsNotificationMode(boolean notificationMode) {
        isNotificationMode = notificationMode;
    }

    public UserExtension getUserExtension() {
        return userExtension;
    }

    /** Whether this is the signed-in user. */
    public boolean isMe(Context context) {
        // Reads the signed-in user from AppConfigProvider on every call, so the result follows
        // sign-in and sign-out.
        Users me = AppConfigProvider.getInstance(context).getCurrentUser();
        // False when no one is signed in or this id is null, so two records without ids never
        // count as the same user. For example, with ids "a1" and "a1" it returns true.
        return me != null && id != null && id.equals(me.getId());
    }

    /** A shadow-banned user is hidden from everyone but themselves. */
    public boolean isHide(Context context) {
        // For a shadow-banned record this is true for every viewer but its owner. For one that is
        // not shadow-banned it is always false.
        return isShadowBanning && !isMe(context);
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setDateOfBirth(String value) {
        this.dateOfBirth = value;
    }

    public void setHiddenBirthday(boolean value) {
        this.isHiddenBirthday = value;
    }

    public void setHideTrigger(boolean value) {
        this.isHideTrigger = value;
    }

    public void setChatDisabled(boolean value) {
        this.isChatDisabled = value;
    }

    /** In a follow list: whether the signed-in user follows this user. */
    @SerializedName("IsFollowing")
    private boolean isFollowing;

    /**
     * Only set in follow lists. Elsewhere it stays false even if the signed-in user does follow
     * this user.
     */
    public boolean isFollowing() {
        return isFollowing;
    }

    /**
     * Lets a follow or unfollow tap update the row before the list is loaded again.
     */
    public void setFollowing(boolean following) {
        isFollowing = following;
    }
}
