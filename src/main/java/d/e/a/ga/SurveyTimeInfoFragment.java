/*
 * Inflates a fixed layout with no state or listeners, without attaching it to the container, which
 * the pager does.
 */
package d.e.a.ga;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quabeto.talklife.R;

/**
 * The survey time intro's last page: what taking part in the surveys means.
 */
public class SurveyTimeInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_survey_time_info, container, false);
    }
}
