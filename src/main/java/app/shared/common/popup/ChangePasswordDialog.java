/*
 * Shows a three-field password form in an alert whose OK button is rewired after the dialog
 * appears, so validation can keep the dialog open. Valid input goes to send, which builds a JSON
 * body and enqueues the change request through the shared ApiClient. On success it shows a toast
 * and dismisses; on a server error it shows the server's message when one came back, or a fallback
 * string.
 */
package app.shared.common.popup;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quabeto.talklife.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * Asks for the current password and a new one twice. OK stays open on an empty field or a
 * mismatch; otherwise the change is sent and the dialog closes once the server has made it.
 */
public class ChangePasswordDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_change_password, null);
        EditText current = view.findViewById(R.id.et_current_password);
        EditText newPassword = view.findViewById(R.id.et_new_password);
        EditText confirm = view.findViewById(R.id.et_confirm_password);
        // Passing null still creates the OK button, which getButton needs later. Its default click
        // would close the dialog, so it is replaced once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.setting_change_password)
                .setView(view)
                .setPositiveButton(R.string.str_ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // getButton returns the button only after the dialog has been shown, hence the show
        // listener. Replacing its click listener stops the automatic dismiss.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String oldText = current.getText().toString();
            String newText = newPassword.getText().toString();
            if (TextUtils.isEmpty(oldText) || TextUtils.isEmpty(newText)) {
                toast(getString(R.string.msg_input_password_notify));
            } else if (!newText.equals(confirm.getText().toString())) {
                // Reached only when both fields are filled but the confirmation differs. For
                // example, new "abc" with confirm "abd" shows the mismatch toast and keeps the
                // dialog open.
                toast(getString(R.string.msg_password_not_match));
            } else {
                send(oldText, newText);
            }
        }));
        return dialog;
    }

    private void send(String oldPassword, String newPassword) {
        JSONObject body = new JSONObject();
        try {
            body.put("OldPassword", oldPassword);
            body.put("NewPassword", newPassword);
        } catch (JSONException e) {
            // If building the body fails, no request is made and the dialog stays open without a
            // message.
            return;
        }
        ApiClient apiClient = ApiClient.getInstance(requireContext());
        ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(requireActivity(), true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                toast(context.getString(R.string.msg_password_changed));
                // Allows state loss because the response may arrive after the host has saved its
                // state.
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
                toast(response != null && response.message != null ? response.message
                        : context.getString(R.string.msg_password_not_changed));
            }
        };
        Call<ApiResponse> call = apiClient.service().changePassword(ApiClient.jsonBody(body.toString()));
        apiClient.registerCall(callback, call);
        call.enqueue(callback);
    }

    private void toast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }
}
