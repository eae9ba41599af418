/*
 * Delivers a fetched profile to the fragment that asked for it; failures are ignored and nothing
 * is shown.
 */
package app.main.core;

import android.content.Context;

import app.main.core.api.UserProfileResponse;
import app.main.core.fragment.UserProfileFragment;
import app.shared.core.api.ApiCallback;
import retrofit2.Call;

/**
 * Shows a loaded profile in UserProfileFragment, while the fragment is still shown.
 */
public class UserInfoCallback extends ApiCallback<UserProfileResponse> {

    public final UserProfileFragment fragment;

    public UserInfoCallback(UserProfileFragment fragment, Context context, boolean showProgress) {
        super(context, showProgress);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Call<UserProfileResponse> call, UserProfileResponse response) {
        // The answer can arrive after the fragment has left its activity; showing it then would
        // touch views that are gone, so it is dropped.
        if (fragment.isAdded()) {
            fragment.showProfile(response);
        }
    }

    @Override
    public void onError(Call<UserProfileResponse> call, int code, UserProfileResponse response) {
    }
}
