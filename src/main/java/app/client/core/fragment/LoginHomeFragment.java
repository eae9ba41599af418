/*
 * Reads the email and password fields, refuses empty ones, and sends them through the inherited
 * send and service calls; the answer arrives in an ApiCallback. On success the token and user are
 * stored through AppConfigProvider, and the main feed starts in a cleared task, so the sign-in
 * screens are gone. A 403 answer instead puts a pending VerificationFragment for the typed email
 * on top. Every error also shows a message from the response, with login_failed passed as the
 * fallback.
 */
package app.client.core.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quabeto.talklife.MainFeedActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.LoginResponse;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/**
 * The sign-in home: signs in with email and password, or starts creating an account. A signed-in
 * user's session and profile are kept and the main feed opens in place of the sign-in screens.
 */
public class LoginHomeFragment extends LoginFragment {

    /** The server's answer to a sign-in of an account that is not verified yet. */
    public static final int NOT_VERIFIED = 403;

    /**
     * Bound in onCreateView and read by signIn, so signIn must not run before the view exists.
     */
    public EditText emailInput, passwordInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_home, container, false);
        emailInput = view.findViewById(R.id.et_email);
        passwordInput = view.findViewById(R.id.et_password);
        view.findViewById(R.id.btn_sign_in).setOnClickListener(v -> signIn());
        // With no arguments, VerificationFragment opens in its write state, where a new account is
        // filled in.
        view.findViewById(R.id.btn_create_account).setOnClickListener(v ->
                hostActivity.replaceFragment(new VerificationFragment(), true, true));
        return view;
    }

    public void signIn() {
        // The email is trimmed but the password is sent as typed, so spaces around a password stay
        // part of it, and only the email counts as empty when it holds only spaces.
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            hostActivity.showMessage(getString(R.string.login_empty_field));
            return;
        }
        send(service().signIn(ApiClient.fields("Email", email, "Password", password)), new ApiCallback<LoginResponse>(hostActivity, true) {
            @Override
            public void onSuccess(Call<LoginResponse> call, LoginResponse response) {
                // Token and user are saved before the feed starts, so the new activity finds the
                // session already stored.
                AppConfigProvider.getInstance(hostActivity).saveAuthToken(response.token);
                AppConfigProvider.getInstance(hostActivity).saveUser(response.user);
                // NEW_TASK with CLEAR_TASK removes every activity of the task, so back from the
                // feed cannot return to sign-in; finish also ends the host itself.
                hostActivity.startActivity(new Intent(hostActivity, MainFeedActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                hostActivity.finish();
            }

            @Override
            public void onError(Call<LoginResponse> call, int code, LoginResponse response) {
                // Only a 403 leads to verification; it passes the email captured before the
                // request, not the field's current text.
                if (code == NOT_VERIFIED) {
                    hostActivity.replaceFragment(VerificationFragment.newInstance(
                            VerificationFragment.Source.HOME, email), true, true);
                }
                // This runs for every error, 403 included, so the verification screen opens with
                // the message shown over it.
                hostActivity.showMessage(message(response, R.string.login_failed));
            }
        });
    }
}
