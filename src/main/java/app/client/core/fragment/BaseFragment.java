/*
 * Gives subclasses their host as a BaseActivity by casting getActivity(); a host of any other type
 * throws ClassCastException.
 */
package app.client.core.fragment;

import androidx.fragment.app.Fragment;

import app.shared.core.base.BaseActivity;

/**
 * A fragment of the app's screens, placed by BaseActivity.replaceFragment.
 */
public abstract class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
