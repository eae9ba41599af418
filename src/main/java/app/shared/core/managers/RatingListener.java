/*
 * Reacts to the rating popup's answer by opening the Play Store listing built from the running
 * package name, so the link follows whatever application id the app was built with.
 */
package app.shared.core.managers;

import android.content.Intent;
import android.net.Uri;

import com.quabeto.talklife.MainFeedActivity;

import app.shared.core.fragments.PopupDialogFragment;

/**
 * The rating prompt's answer: yes opens the app's store page.
 */
public class RatingListener implements PopupDialogFragment.Listener {

    public final SurveyManager surveyManager;
    public final MainFeedActivity activity;

    public RatingListener(SurveyManager surveyManager, MainFeedActivity activity) {
        this.surveyManager = surveyManager;
        this.activity = activity;
    }

    @Override
    public void onAnswer(boolean positive) {
        // A negative answer does nothing here.
        if (positive) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
