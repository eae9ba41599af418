/*
 * One fragment serves two states, chosen by its arguments: created plain it is the write state,
 * and created through newInstance it is the pending state for one email. onCreate reads the
 * arguments, onCreateView shows only the matching panel, and the two buttons lead to createAccount
 * and verify. A successful sign-up puts a new pending instance on top, carrying the typed address.
 * A successful verification pops the whole back stack. Both requests go through the inherited send
 * and service, with errors shown as messages.
 */
package app.client.core.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.quabeto.talklife.R;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * Creating and verifying an account. In the write state the user writes name, email, password and
 * date of birth and the account is created; the pending state (on top of it) takes the emailed code.
 * Once verified the sign-in home shows again, where the user signs in.
 */
public class VerificationFragment extends LoginFragment {

    /**
     * Decides which panel onCreateView shows; it becomes PENDING only when the fragment has
     * arguments.
     */
    public enum State {
        WRITE, PENDING
    }

    /** Where a pending verification was reached from. */
    public enum Source {
        /**
         * HOME is used when a sign-in was answered with 403, and WRITE_STATE after a sign-up made
         * from this fragment.
         */
        HOME, WRITE_STATE;

        public boolean isFromWriteState() {
            return this == WRITE_STATE;
        }
    }

    /**
     * The defaults describe the write state. onCreate overwrites all three when arguments exist,
     * so email stays null in the write state.
     */
    public State state = State.WRITE;
    public Source source = Source.HOME;
    public String email;
    /**
     * All five are looked up on every inflate, including those in the hidden panel.
     */
    public EditText nameInput, emailInput, passwordInput, birthdayInput, codeInput;

    /** A pending verification of the account with this email. */
    public static VerificationFragment newInstance(Source source, String email) {
        VerificationFragment fragment = new VerificationFragment();
        Bundle args = new Bundle();
        // The source is stored by its name so that onCreate can rebuild it with valueOf. Arguments
        // are kept when the fragment is recreated, while the public fields are reset to their
        // defaults.
        args.putString("SOURCE", source.name());
        args.putString("EMAIL", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any arguments at all mean the pending state; newInstance is the only shown place that
        // sets them.
        if (getArguments() != null) {
            state = State.PENDING;
            source = Source.valueOf(getArguments().getString("SOURCE"));
            email = getArguments().getString("EMAIL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification, container, false);
        nameInput = view.findViewById(R.id.et_display_name);
        emailInput = view.findViewById(R.id.et_email);
        passwordInput = view.findViewById(R.id.et_password);
        birthdayInput = view.findViewById(R.id.et_birthday);
        codeInput = view.findViewById(R.id.et_code);
        // Exactly one panel is visible; the other is GONE, so it takes no space.
        view.findViewById(R.id.ll_write).setVisibility(state == State.WRITE ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ll_pending).setVisibility(state == State.PENDING ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tv_code_sent)).setText(getString(R.string.verification_code_sent, email));
        view.findViewById(R.id.btn_create).setOnClickListener(v -> createAccount());
        view.findViewById(R.id.btn_verify).setOnClickListener(v -> verify());
        return view;
    }

    public void createAccount() {
        String name = nameInput.getText().toString().trim();
        String address = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // The birthday is sent as typed text and its format is not checked here.
        String birthday = birthdayInput.getText().toString().trim();
        // All four fields are required, and only the password may be made of spaces.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address) || TextUtils.isEmpty(password) || TextUtils.isEmpty(birthday)) {
            hostActivity.showMessage(getString(R.string.login_empty_field));
            return;
        }
        send(service().signUp(ApiClient.fields("DisplayName", name, "Email", address, "Password", password, "DateOfBirth", birthday)), new ApiCallback<ApiResponse>(hostActivity, true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                // The address captured before the request, not the field's later text, becomes the
                // pending instance's email, with source WRITE_STATE.
                hostActivity.replaceFragment(newInstance(Source.WRITE_STATE, address), true, true);
            }

            @Override
            public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
                hostActivity.showMessage(message(response, R.string.verification_sign_up_failed));
            }
        });
    }

    public void verify() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            hostActivity.showMessage(getString(R.string.login_empty_field));
            return;
        }
        // Sends the email held from the arguments, not an input field, together with the trimmed
        // code.
        send(service().verifyAccount(ApiClient.fields("Email", email, "Code", code)), new ApiCallback<ApiResponse>(hostActivity, true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                // The text is taken from the host activity, which remains after the pop below.
                hostActivity.showMessage(hostActivity.getString(R.string.verification_done));
                // A null name with INCLUSIVE pops every back-stack entry, both the pending and the
                // write state, so the screen below the first added entry shows again.
                hostActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            @Override
            public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
                hostActivity.showMessage(message(response, R.string.verification_failed));
            }
        });
    }
}
