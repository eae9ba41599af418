/*
 * Feeds the survey pager: getCount is the size of the question list, and getItem creates a fresh
 * page for a position, choosing its class from the type of the question's first answer. The page
 * gets only the position as an argument and reads its question from the survey screen's own list,
 * so that list and this adapter's list must hold the same questions in the same order.
 */
package d.e.a.y9;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quabeto.talklife.model.SurveyAnswer;
import com.quabeto.talklife.model.SurveyQuestion;

import java.util.List;

import d.e.a.ga.SurveyChoiceFragment;
import d.e.a.ga.SurveyChooseTimeFragment;
import d.e.a.ga.SurveyFreeTextFragment;
import d.e.a.ga.SurveyPageFragment;

/**
 * One page per survey question; the page kind follows the question's first answer: typed text,
 * a time, or choices.
 */
public class SurveyPagerAdapter extends FragmentStatePagerAdapter {

    private final List<SurveyQuestion> questions;

    public SurveyPagerAdapter(FragmentManager fm, List<SurveyQuestion> questions) {
        // Only the current page is resumed; as a state adapter, pages that leave the pager are
        // destroyed with their state saved and rebuilt through getItem.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.questions = questions;
    }

    @Override
    public Fragment getItem(int position) {
        List<SurveyAnswer> answers = questions.get(position).getSurveyAnswers();
        // A question with null or no answers gets type 0, which leads to the choice page unless 0
        // is the value of FREE_TEXT or CHOOSE_TIME.
        int type = answers == null || answers.isEmpty() ? 0 : answers.get(0).getAnswerType();
        SurveyPageFragment page;
        if (type == SurveyAnswer.AnswerType.FREE_TEXT.getValue()) {
            page = new SurveyFreeTextFragment();
        } else if (type == SurveyAnswer.AnswerType.CHOOSE_TIME.getValue()) {
            page = new SurveyChooseTimeFragment();
        } else {
            // Every other type, unknown values included, gets the choice page.
            page = new SurveyChoiceFragment();
        }
        Bundle args = new Bundle();
        // Only the position is passed, so the fragment can be rebuilt from its arguments after the
        // pager restores it.
        args.putInt(SurveyPageFragment.ARG_INDEX, position);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return questions.size();
    }
}
