/*
 * Keeps the survey screen's page history and its Back and Next buttons in step with the pager. It
 * writes into SurveyActivity's shared pageHistory list and reads its questions list, so questions
 * must hold an entry for every page index the pager can select.
 */
package d.e.a;

import androidx.viewpager.widget.ViewPager;

import com.quabeto.talklife.SurveyActivity;

import java.util.List;

/**
 * Follows the survey's page changes: records each newly shown page in the history that Back
 * walks, and enables Back and Next for the page shown.
 */
public class SurveyPageListener implements ViewPager.OnPageChangeListener {

    private final SurveyActivity activity;

    public SurveyPageListener(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        List<Integer> history = activity.pageHistory;
        // A position is added only when it differs from the last entry, so selecting the same page
        // twice leaves one entry. For example, selecting pages 0, 1, 1 gives [0, 1]. The != works
        // on values because Integer is unboxed to compare with an int.
        if (history.isEmpty() || history.get(history.size() - 1) != position) {
            history.add(position);
        }
        // Back is off on the first page, since there is no earlier page to return to.
        activity.backText.setEnabled(position > 0);
        // Next starts enabled only when the page already has an answer, as on a revisited page.
        // The page enables it later as the user answers.
        activity.nextText.setEnabled(activity.isQuestionAnswered(activity.questions.get(position)));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
