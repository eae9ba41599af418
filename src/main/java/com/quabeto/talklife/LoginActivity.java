/*
 * Hosts the sign-in flow as fragments, starting on the login-option screen, and decides what back
 * does for each kind of fragment. From the home fragment, back leaves login entirely: it opens
 * onboarding once, or the main feed, when app config is loaded, then clears the task. From a
 * pending verification reached from the write state, back pops two back-stack entries at once.
 * Every other case falls to the default back handling.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.shared.core.base.BaseActivity;
import app.shared.core.manager.ChatManager;
import app.client.core.fragment.LoginFragment;
import app.client.core.fragment.LoginHomeFragment;
import app.client.core.fragment.VerificationFragment;
import app.shared.core.manager.AppConfigProvider;

public class LoginActivity extends BaseActivity {

    @Override
    public void setupContentView() {

    }


    public enum SocialLoginType {
        NONE, FACEBOOK, GOOGLE_PLUS
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // finishAffinity runs whether or not app config exists, so with no config the whole task
        // closes without opening another screen.
        if (fragment instanceof LoginHomeFragment) {
            if (AppConfigProvider.getInstance(this).getAppConfig() != null) {
                // Onboarding is marked as shown before it is launched, so this path opens it at
                // most once.
                if (AppConfigProvider.getInstance(this).shouldShowOnBoarding()) {
                    AppConfigProvider.getInstance(this).markOnBoardingShown();
                    startActivity(new Intent(this, OnBoardingActivity.class));
                } else {
                    startActivity(new Intent(this, MainFeedActivity.class));
                }
            }
            ActivityCompat.finishAffinity(this);
        } else if (fragment instanceof VerificationFragment) {
            VerificationFragment verificationFragment = (VerificationFragment) fragment;
            boolean handled = false;
            // Coming from the write state, pop back to the entry below the current one
            if (verificationFragment.state == VerificationFragment.State.PENDING
                    && verificationFragment.source.isFromWriteState()) {
                FragmentManager fragmentManager = verificationFragment.hostActivity.getSupportFragmentManager();
                // With 3 entries the index is 1, and the inclusive pop removes entries 1 and 2.
                // With fewer than 2 entries the index is negative, nothing is popped, and default
                // back handling runs.
                int index = fragmentManager.getBackStackEntryCount() - 2;
                if (index >= 0) {
                    int entryId = fragmentManager.getBackStackEntryAt(index).getId();
                    handled = true;
                    fragmentManager.popBackStack(entryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
            // This is reached when the state is not pending, the source is not the write state, or
            // the stack is too shallow.
            if (!handled) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Obtains the chat manager singleton with this context before any login fragment runs. The
        // returned instance is not kept.
        ChatManager.getInstance(this);

        // Login-option mode is shown first, so getCurrentFragment in onBackPressed starts from a
        // LoginFragment.
        replaceFragment(LoginFragment.newInstance(LoginFragment.Mode.LOGIN_OPTION), false, false);
    }
}
