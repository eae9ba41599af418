/*
 * Holds the feed activity and the survey manager it was built with. Only a positive answer acts,
 * calling tryOpenWritePost with both flags false; a negative answer is ignored.
 */
package app.shared.core.managers;

import com.quabeto.talklife.MainFeedActivity;

import app.shared.core.fragments.PopupDialogFragment;

/**
 * The no-post warning's answer: yes opens the write screen.
 */
public class NoPostListener implements PopupDialogFragment.Listener {

    public final SurveyManager surveyManager;
    public final MainFeedActivity activity;

    public NoPostListener(SurveyManager surveyManager, MainFeedActivity activity) {
        this.surveyManager = surveyManager;
        this.activity = activity;
    }

    @Override
    public void onAnswer(boolean positive) {
        if (positive) {
            activity.tryOpenWritePost(false, false);
        }
    }
}
