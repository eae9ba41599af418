package app.shared.core.managers;

/**
 * The app's surveys and the popups that ask the user something.
 */
public class SurveyManager {

    private static SurveyManager instance;

    public static synchronized SurveyManager getInstance() {
        if (instance == null) {
            instance = new SurveyManager();
        }
        return instance;
    }
}
