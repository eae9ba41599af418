/*
 * Answers the age question for SelfHarmSurveyIntroActivity. Yes replaces the intro with the
 * consent screen, no schedules the under-age dialog, and dismissal does nothing.
 */
package app.common.core;

import android.content.Intent;

import com.quabeto.talklife.InformedConsentActivity;
import com.quabeto.talklife.SelfHarmSurveyIntroActivity;

import app.shared.common.base.MessageDialog;

/**
 * The answer to "are you 18 or over?": yes goes on to the consent screen, no shows the sorry
 * dialog.
 */
public class SurveyAgeConfirmListener implements MessageDialog.Listener {

    private final SelfHarmSurveyIntroActivity activity;

    public SurveyAgeConfirmListener(SelfHarmSurveyIntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive() {
        // The survey provider travels as its enum ordinal, so the consent screen must read it back
        // with the same enum order.
        activity.startActivity(new Intent(activity, InformedConsentActivity.class)
                .putExtra("talklife.extra.survey.provider", activity.provider.ordinal()));
        // Finishing the intro means that back from the consent screen does not return to the age
        // question.
        activity.finish();
    }

    @Override
    public void onNegative() {
        SelfHarmSurveyIntroActivity.showUnderAgeDialogDelayed(activity);
    }

    @Override
    public void onDismiss() {
    }
}
