/*
 * Inflates one intro page and fills its image, title and text from three parallel static arrays of
 * OnBoardingActivity, all read at the same INDEX argument.
 */
package app.client.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quabeto.talklife.OnBoardingActivity;
import com.quabeto.talklife.R;

/**
 * One page of the intro: the background, title and text of OnBoardingActivity's arrays at its INDEX.
 */
public class OnBoardingPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_page, container, false);
        // With no arguments the first page shows, and a missing INDEX key also reads as 0, because
        // getInt defaults to 0. The index must be below the arrays' length.
        int index = getArguments() == null ? 0 : getArguments().getInt("INDEX");
        ((ImageView) view.findViewById(R.id.iv_background)).setImageResource(OnBoardingActivity.BG_IMAGES[index]);
        ((TextView) view.findViewById(R.id.tv_title)).setText(OnBoardingActivity.TITLE_RES[index]);
        ((TextView) view.findViewById(R.id.tv_content)).setText(OnBoardingActivity.CONTENT_RES[index]);
        return view;
    }
}
