/*
 * Gson-built remote configuration: the API base address, plus a Modules object that holds one
 * Module per switchable feature. Each Module carries an Enabled switch, and the survey one also
 * carries a SurveyWelcome. Any part the JSON leaves out stays null, so callers must check modules
 * and each module before calling isEnabled.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The app's remote configuration: where its API is and which modules are switched on.
 */
public class AppConfig implements Serializable {

    @SerializedName("ApiUrl")
    private String apiUrl;

    @SerializedName("Modules")
    private Modules modules;

    public String getApiUrl() {
        return apiUrl;
    }

    public Modules getModules() {
        return modules;
    }

    /** The switchable parts of the app. */
    public static class Modules implements Serializable {
        @SerializedName("Purchase")
        private Module purchase;
        @SerializedName("Achievement")
        private Module achievement;
        @SerializedName("DeleteAllPosts")
        private Module deleteAllPosts;
        @SerializedName("Survey")
        private Module survey;

        public Module getPurchase() {
            return purchase;
        }

        public Module getAchievement() {
            return achievement;
        }

        public Module getDeleteAllPosts() {
            return deleteAllPosts;
        }

        public Module getSurvey() {
            return survey;
        }
    }

    /** One module's switch, and the welcome that the survey module shows before its time screen. */
    public static class Module implements Serializable {
        /**
         * False when the key is missing, so an absent switch means off.
         */
        @SerializedName("Enabled")
        private boolean enabled;
        /**
         * Null when the module's JSON gives no welcome.
         */
        @SerializedName("SurveyWelcome")
        private SurveyWelcome surveyWelcome;

        public boolean isEnabled() {
            return enabled;
        }

        public SurveyWelcome getSurveyWelcome() {
            return surveyWelcome;
        }
    }
}
