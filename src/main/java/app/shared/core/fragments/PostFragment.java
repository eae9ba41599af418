/*
 * Base class for the main screen's pages, with hooks that do nothing by default; a page that wants
 * back presses or setting changes overrides them.
 */
package app.shared.core.fragments;

import androidx.fragment.app.Fragment;

import com.quabeto.talklife.model.SettingChanged;

/**
 * A page of the main screen's pager: the screen hands it its activity results, back presses and
 * setting changes.
 */
public class PostFragment extends Fragment {

    /** Whether the page used the back press; by default it does not. */
    public boolean handleBackPress() {
        return false;
    }

    public void onSettingChanged(SettingChanged settingChanged) {
    }
}
