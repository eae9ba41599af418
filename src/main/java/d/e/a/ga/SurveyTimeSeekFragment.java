/*
 * Inflates the seek page, keeps its seek bar and label in public fields, and rewrites the label on
 * every progress change so it names the slot under the thumb. The bar's range comes from the
 * layout; only the label text is computed here.
 */
package d.e.a.ga;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quabeto.talklife.R;

/**
 * The survey time intro's first page: a seek bar over the day's eight three-hour slots, with the
 * chosen slot's hours shown.
 */
public class SurveyTimeSeekFragment extends Fragment {

    public SeekBar seekBar;
    public TextView slotText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_survey_time_seek, container, false);
        seekBar = root.findViewById(R.id.sb_survey_time);
        slotText = root.findViewById(R.id.tv_survey_time_slot);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Runs for both user drags and programmatic changes of progress, since fromUser is
                // not checked.
                showSlot(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Fills the label for the starting progress, because the listener fires only when progress
        // later changes.
        showSlot(seekBar.getProgress());
        return root;
    }

    private void showSlot(int progress) {
        // Each step is three hours: progress 0 gives hours 0 and 3, progress 2 gives 6 and 9,
        // progress 7 gives 21 and 24.
        slotText.setText(getString(R.string.survey_time_slot, progress * 3, progress * 3 + 3));
    }
}
