/*
 * Hosts a UserProfileFragment for the profile id from the intent extras, and closes at once when
 * the id is missing. The id is passed to the fragment as its USER_ID argument. Activity results
 * are forwarded to every attached fragment, so the hosted profile fragment receives them too.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.base.BaseActivity;
import app.main.core.fragment.UserProfileFragment;
import timber.log.Timber;

import java.util.List;

public class ProfileActivity extends BaseActivity {

    public String profileId;

    /**
     * Every non-null fragment the manager returns gets the same request code, result code and
     * data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = FirebasePerformance.startTrace("ProfileActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        backEnabled = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            profileId = extras.getString("talklife.intent.profile_id");
        }
        if (profileId == null) {
            Timber.tag("ProfileActivity").d("userID is null, can't get profile!");
            finish();
        } else {
            Fragment fragment = new UserProfileFragment();
            // The argument bundle is set before replaceFragment, since fragment arguments cannot
            // be changed once the fragment is attached and its state saved.
            Bundle arguments = new Bundle();
            arguments.putString("USER_ID", profileId);
            fragment.setArguments(arguments);
            replaceFragment(fragment, false, false);
        }
        myTrace.stop();
    }

    @Override
    public void setupContentView() {
    }
}
