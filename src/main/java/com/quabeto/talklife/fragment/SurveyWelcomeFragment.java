/*
 * Inflates the welcome layout and exposes its two text views so that the hosting screen can set
 * their text.
 */
package com.quabeto.talklife.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quabeto.talklife.R;

/**
 * The survey welcome's subject and description, which the welcome screen fills in.
 */
public class SurveyWelcomeFragment extends Fragment {

    /**
     * Null until onCreateView has run, so the host can fill them only after the view exists.
     */
    public TextView subjectText;
    public TextView descriptionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View root = inflater.inflate(R.layout.fragment_survey_welcome, container, false);
        subjectText = root.findViewById(R.id.tv_welcome_subject);
        descriptionText = root.findViewById(R.id.tv_welcome_description);
        return root;
    }
}
