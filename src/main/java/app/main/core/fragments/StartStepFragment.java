/*
 * Mood picker built on WritePostActivity's static tables. moodsByGroup holds the moods for each
 * group, moodDrawables and moodGroupNamesShort use the same group index, and selectedMoodIndex
 * holds the chosen group and mood as a pair. Tapping a group tile only changes which moods are
 * listed; tapping a mood writes both indexes and redraws the list. Because the selection is
 * static, it outlives this fragment and the activity instance.
 */
package app.main.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nex3z.flowlayout.FlowLayout;
import com.quabeto.talklife.R;
import com.quabeto.talklife.WritePostActivity;

import app.main.core.base.WizardStep;

/**
 * The mood step of the write wizard: a mood group, then a mood of that group.
 */
public class StartStepFragment extends Fragment implements WizardStep {

    private FlowLayout moodsLayout;
    private TextView selectedText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_step, container, false);
        LinearLayout groups = view.findViewById(R.id.ll_mood_groups);
        moodsLayout = view.findViewById(R.id.fl_moods);
        selectedText = view.findViewById(R.id.tv_selected_mood);
        for (int g = 0; g < WritePostActivity.moodsByGroup.length; g++) {
            View item = inflater.inflate(R.layout.item_mood_group, groups, false);
            ((ImageView) item.findViewById(R.id.iv_mood)).setImageResource(WritePostActivity.moodDrawables[g]);
            ((TextView) item.findViewById(R.id.tv_mood)).setText(WritePostActivity.moodGroupNamesShort[g]);
            int group = g;
            item.setOnClickListener(v -> showMoods(group));
            groups.addView(item);
        }
        // An index of -1 means no mood has been chosen, and the first group is shown. A stored
        // pair of {2, 5} reopens group 2 with its sixth mood selected.
        int group = WritePostActivity.selectedMoodIndex[0];
        showMoods(group == -1 ? 0 : group);
        view.findViewById(R.id.btn_next).setOnClickListener(v -> {
            WritePostActivity activity = (WritePostActivity) getActivity();
            // Records whether the user moved on without a mood, judged by getMood returning null.
            activity.noneStatus = activity.getMood() == null;
            activity.onStepCompleted(this);
        });
        return view;
    }

    private void showMoods(int group) {
        // The chip list is rebuilt from scratch both on a group switch and after a mood tap, so
        // the highlighted chip always matches the stored indexes.
        moodsLayout.removeAllViews();
        String[] moods = WritePostActivity.moodsByGroup[group];
        for (int m = 0; m < moods.length; m++) {
            TextView chip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_mood, moodsLayout, false);
            chip.setText(moods[m]);
            // A chip is highlighted only when both indexes match, so the same position in another
            // group stays plain.
            chip.setSelected(WritePostActivity.selectedMoodIndex[0] == group && WritePostActivity.selectedMoodIndex[1] == m);
            int mood = m;
            chip.setOnClickListener(v -> {
                WritePostActivity.selectedMoodIndex[0] = group;
                WritePostActivity.selectedMoodIndex[1] = mood;
                showMoods(group);
            });
            moodsLayout.addView(chip);
        }
        String mood = ((WritePostActivity) getActivity()).getMood();
        selectedText.setText(mood == null ? getString(R.string.write_no_mood) : getString(R.string.write_feeling, mood));
    }
}
