/*
 * Builds a confirmation dialog from the serialized conversation in the fragment's arguments. The
 * positive button sends a join request for that conversation's id through the chat manager's
 * request manager. Only a successful response runs the onJoined hook, and Cancel just closes the
 * dialog.
 */
package app.main.core.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quabeto.talklife.R;
import com.quabeto.talklife.firebasechat.app.models.AppConversation;
import com.quabeto.talklife.firebasechat.core.models.ChatResponse;

import app.shared.core.manager.ChatManager;
import retrofit2.Call;

/**
 * Asks whether to join a public group (argument CONVERSATION); joining runs onJoined.
 */
public class JoinPublicGroupDialog extends DialogFragment {

    /**
     * Set by the host after it creates the dialog. As a plain field it is not restored when the
     * system recreates the fragment, so it can be null at that point, and the success branch
     * allows for that.
     */
    public Runnable onJoined;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppConversation conversation = (AppConversation) getArguments().getSerializable("CONVERSATION");
        return new AlertDialog.Builder(requireContext())
                .setTitle(conversation.getName())
                .setMessage(R.string.chat_join_group_question)
                .setPositiveButton(R.string.chat_join, (dialog, which) -> ChatManager.getInstance(requireContext()).requestManager
                        .joinGroup(conversation.getId(), new ChatManager.ChatCallback(requireActivity(), true) {
                            @Override
                            public void onSuccess(Call<ChatResponse> call, ChatResponse response) {
                                if (onJoined != null) {
                                    onJoined.run();
                                }
                            }
                        }))
                .setNegativeButton(R.string.base_cancel, null)
                .create();
    }
}
