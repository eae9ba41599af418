/*
 * Builds a page's answer rows in the container that SurveyPageFragment supplies, calling addAnswer
 * once per answer. Each button writes its checked state into the SurveyAnswer, and checking a
 * button clears the buttons that must not stay checked with it. A FREE answer gets a text box
 * under its button that stores the typed text on the answer. Every change calls answered() so the
 * page can refresh.
 */
package d.e.a.ga;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.quabeto.talklife.R;
import com.quabeto.talklife.model.SurveyAnswer;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of choices: a multiple-choice answer is a check box, any other a radio button that
 * clears the rest; a FREE answer also takes the text the user types.
 */
public class SurveyChoiceFragment extends SurveyPageFragment {

    /**
     * Every button on the page, in the order added, so the listener can clear the others.
     */
    private final List<CompoundButton> buttons = new ArrayList<>();

    @Override
    public void addAnswer(LinearLayout answers, SurveyAnswer answer) {
        // The answer type chooses the widget: MULTIPLE_CHOICE gives a CheckBox, and every other
        // type, including FREE and SINGLE_CHOICE, gives a RadioButton.
        CompoundButton button = answer.getAnswerType() == SurveyAnswer.AnswerType.MULTIPLE_CHOICE.getValue()
                ? styled(new CheckBox(getContext())) : styled(new RadioButton(getContext()));
        CompoundButtonCompat.setButtonTintList(button,
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.gs_survey)));
        button.setText(answer.getAnswer());
        // The saved selection is set before the listener is attached, so restoring it does not
        // clear other buttons or call answered().
        button.setChecked(answer.isSelected());
        // Keeps the SurveyAnswer in step with the widget, since the answers object is what is sent
        // back.
        button.setOnCheckedChangeListener((buttonView, checked) -> {
            answer.setSelected(checked);
            if (checked) {
                for (CompoundButton other : buttons) {
                    // Check boxes spare each other and nothing else. Checking a radio button
                    // clears every other button, check boxes included, while checking a check box
                    // clears only the radio buttons. For example, with boxes A and B and radio C,
                    // checking A then B keeps both, and checking C then clears A and B.
                    if (other != buttonView && !(buttonView instanceof CheckBox && other instanceof CheckBox)) {
                        // Each cleared button fires its own listener with checked false, which
                        // marks its answer unselected and calls answered() without clearing
                        // anything more.
                        other.setChecked(false);
                    }
                }
            }
            // Called on both check and uncheck, so the page rechecks whether it is answered either
            // way.
            answered();
        });
        buttons.add(button);
        answers.addView(button);
        // Only FREE adds a text box, placed right after its button in the container.
        if (answer.getAnswerType() == SurveyAnswer.AnswerType.FREE.getValue()) {
            EditText input = styled(new EditText(getContext()));
            input.setHint(R.string.survey_free_hint);
            // The saved input is restored before the watcher is added, so it does not count as a
            // new edit.
            input.setText(answer.getUserInput());
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the text on every change, even while its button is not checked, so
                    // typed text is kept if the user picks the answer later.
                    answer.setUserInput(s.toString());
                    answered();
                }
            });
            answers.addView(input);
        }
    }
}
