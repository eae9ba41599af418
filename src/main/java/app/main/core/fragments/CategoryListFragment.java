/*
 * Lists the categories decoded from the JSON in the CATEGORY argument as radio buttons. The
 * checked one is written straight into WritePostActivity's categoryId and categoryName, so the
 * wizard host, not this fragment, holds the choice. When the view is rebuilt, the earlier choice
 * is checked again by matching ids. Next hands control back through onStepCompleted, and its label
 * reads as the final post step when the quick flow is on.
 */
package app.main.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quabeto.talklife.R;
import com.quabeto.talklife.WritePostActivity;
import com.quabeto.talklife.model.Category;

import java.util.ArrayList;

import app.main.core.base.WizardStep;

/**
 * The category step of the write wizard: one category of those in the "CATEGORY" argument.
 */
public class CategoryListFragment extends Fragment implements WizardStep {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        WritePostActivity activity = (WritePostActivity) getActivity();
        ArrayList<Category> categories = new Gson().fromJson(getArguments().getString("CATEGORY"),
                new TypeToken<ArrayList<Category>>() {}.getType());
        RadioGroup group = view.findViewById(R.id.rg_categories);
        for (Category category : categories) {
            RadioButton button = (RadioButton) inflater.inflate(R.layout.item_category, group, false);
            // A RadioGroup keeps a single button checked only when every button has a distinct id,
            // so each inflated button gets a fresh one.
            button.setId(View.generateViewId());
            button.setText(category.getName());
            group.addView(button);
            // Checked before the listener is attached, so restoring the earlier choice does not
            // write the activity fields again.
            button.setChecked(category.getId().equals(activity.categoryId));
            button.setOnCheckedChangeListener((b, checked) -> {
                if (checked) {
                    activity.categoryId = category.getId();
                    activity.categoryName = category.getName();
                }
            });
        }
        Button next = view.findViewById(R.id.btn_next);
        next.setText(WritePostActivity.quickFlow ? R.string.write_post : R.string.write_next);
        next.setOnClickListener(v -> activity.onStepCompleted(this));
        return view;
    }
}
