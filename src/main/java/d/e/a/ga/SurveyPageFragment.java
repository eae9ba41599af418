/*
 * Base of the survey question pages. onCreateView inflates the page, reads the question index from
 * the arguments, takes that question from the survey screen's list, shows its text and hands each
 * of its answers to the subclass's addAnswer in list order. Subclasses write input into those
 * shared SurveyAnswer objects and then call answered(), which passes the question id and the whole
 * answer list back to the screen. activity and question are set only in onCreateView, so
 * answered() works only after the view exists.
 */
package d.e.a.ga;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quabeto.talklife.R;
import com.quabeto.talklife.SurveyActivity;
import com.quabeto.talklife.model.SurveyAnswer;
import com.quabeto.talklife.model.SurveyQuestion;

/**
 * A survey page: the question of the survey screen at the page's index and a view per answer;
 * each change of an answer goes back to the survey screen, which rechecks Next.
 */
public abstract class SurveyPageFragment extends Fragment {

    /**
     * The argument key holding the question's position, set by the pager's adapter.
     */
    public static final String ARG_INDEX = "survey_page_index";

    public SurveyActivity activity;
    public SurveyQuestion question;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.survey_page, container, false);
        activity = (SurveyActivity) requireActivity();
        // requireArguments throws if no arguments were set, and the index must be a valid position
        // in the screen's question list.
        question = activity.questions.get(requireArguments().getInt(ARG_INDEX));
        ((TextView) root.findViewById(R.id.tv_question)).setText(question.getQuestion());
        LinearLayout answers = root.findViewById(R.id.ll_answers);
        for (SurveyAnswer answer : question.getSurveyAnswers()) {
            addAnswer(answers, answer);
        }
        return root;
    }

    /** Adds the views that take this answer. */
    public abstract void addAnswer(LinearLayout answers, SurveyAnswer answer);

    /** Gives an answer view the page's text colour, whatever the app's light or dark theme. */
    public <V extends TextView> V styled(V view) {
        // Both colours come from resources, so a field gets the normal colour for its text and the
        // secondary one for its hint.
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.gs_text));
        view.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.gs_text_secondary));
        return view;
    }

    public void answered() {
        // Sends every answer of the question, not just the one that changed, so the screen always
        // gets the question's full current state.
        activity.updateAnswers(question.getQuestionId(), question.getSurveyAnswers());
    }
}
