/*
 * Builds the answer rows of a time question: a themed label with the answer text and a button that
 * opens a 24-hour time picker starting at 12:00. The picked time is stored in the answer, shown on
 * the button and reported to the survey screen through answered().
 */
package d.e.a.ga;

import android.app.TimePickerDialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabeto.talklife.R;
import com.quabeto.talklife.model.SurveyAnswer;

import java.util.Locale;

/**
 * A page of times: each answer's button opens a time picker and keeps the time as "HH:mm".
 */
public class SurveyChooseTimeFragment extends SurveyPageFragment {

    @Override
    public void addAnswer(LinearLayout answers, SurveyAnswer answer) {
        TextView label = styled(new TextView(getContext()));
        label.setText(answer.getAnswer());
        answers.addView(label);
        Button button = new Button(getContext());
        // A stored answer shows its time on the button, so a page rebuilt after the user picked
        // 7:05 reads "07:05" instead of the prompt.
        button.setText(answer.getUserInput() != null ? answer.getUserInput() : getString(R.string.survey_choose_time));
        button.setOnClickListener(v -> new TimePickerDialog(getContext(), (picker, hour, minute) -> {
            // Locale.US keeps the digits ASCII, and %02d pads them: hour 7 and minute 5 give
            // "07:05".
            String time = String.format(Locale.US, "%02d:%02d", hour, minute);
            answer.setUserInput(time);
            button.setText(time);
            answered();
        }, 12, 0, true).show());
        answers.addView(button);
    }
}
