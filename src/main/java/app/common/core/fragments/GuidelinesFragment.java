/*
 * Only inflates fragment_guidelines, without attaching it; the layout holds everything shown, and
 * the fragment keeps no state or listeners.
 */
package app.common.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quabeto.talklife.R;

/** The community guidelines, as scrolling text. */
public class GuidelinesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guidelines, container, false);
    }
}
