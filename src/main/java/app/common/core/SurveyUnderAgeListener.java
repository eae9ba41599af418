/*
 * Listens to the under-age dialog: OK calls submitSurvey on the intro activity, while the negative
 * button and dismissal do nothing.
 */
package app.common.core;

import com.quabeto.talklife.SelfHarmSurveyIntroActivity;

import app.shared.common.base.MessageDialog;

/**
 * OK on the under-18 dialog: the survey is declined and the intro closes.
 */
public class SurveyUnderAgeListener implements MessageDialog.Listener {

    private final SelfHarmSurveyIntroActivity activity;

    public SurveyUnderAgeListener(SelfHarmSurveyIntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive() {
        activity.submitSurvey();
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onDismiss() {
    }
}
