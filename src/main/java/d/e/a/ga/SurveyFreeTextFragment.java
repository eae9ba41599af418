/*
 * Builds the answer rows of a typed-text question: a themed label with the answer text, then a
 * themed field filled with any earlier input. Every edit copies the field's whole text into the
 * answer and calls answered(), so the survey screen rechecks on each keystroke.
 */
package d.e.a.ga;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabeto.talklife.model.SurveyAnswer;

/**
 * A page of typed answers: each answer's text labels a field the user fills in.
 */
public class SurveyFreeTextFragment extends SurveyPageFragment {

    @Override
    public void addAnswer(LinearLayout answers, SurveyAnswer answer) {
        TextView label = styled(new TextView(getContext()));
        label.setText(answer.getAnswer());
        answers.addView(label);
        EditText input = styled(new EditText(getContext()));
        // The earlier input is set before the watcher is attached, so restoring it is not reported
        // as an edit.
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
                // The whole text replaces the stored input, and clearing the field stores an empty
                // string.
                answer.setUserInput(s.toString());
                answered();
            }
        });
        answers.addView(input);
    }
}
