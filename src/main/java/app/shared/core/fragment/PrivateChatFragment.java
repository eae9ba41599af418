/*
 * Private-chat version of ChatThreadFragment. startParams takes the peer ID, display name and
 * avatar from the arguments, with no conversation ID. findConversation asks ChatManager for the
 * private conversation with that peer and opens it by the ID the backend returns. Settings opens
 * UserSettingFragment with the loaded conversation.
 */
package app.shared.core.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quabeto.talklife.R;
import com.quabeto.talklife.firebasechat.app.models.AppConversation;
import com.quabeto.talklife.firebasechat.core.models.ChatResponse;

import app.shared.core.base.BaseActivity;
import app.shared.core.chat.heads.params.ChatStartParams;
import app.shared.core.manager.ChatManager;
import retrofit2.Call;

/**
 * The private chat with one user (arguments PEER_ID, NAME, AVATAR_URL); the chat is made on the
 * backend when the two have none yet.
 */
public class PrivateChatFragment extends ChatThreadFragment {

    @Override
    protected ChatStartParams startParams() {
        Bundle args = getArguments();
        return new ChatStartParams(args.getString("PEER_ID"), null, args.getString("NAME"), args.getString("AVATAR_URL"), false);
    }

    @Override
    protected void findConversation() {
        // The title comes from the arguments right away, before the backend answers, so it shows
        // even when opening fails.
        titleView.setText(params.displayName);
        BaseActivity activity = (BaseActivity) requireActivity();
        ChatManager.getInstance(activity).openPrivateConversation(params.peerId, new ChatManager.ChatCallback(activity, false) {
            @Override
            public void onSuccess(Call<ChatResponse> call, ChatResponse response) {
                // open runs only on success; on an error the title stays, no conversation opens,
                // and a message is shown instead.
                open(response.conversation.getId());
            }

            @Override
            public void onError(Call<ChatResponse> call, int code, ChatResponse response) {
                activity.showMessage(activity.getString(R.string.chat_cannot_open));
            }
        });
    }

    @Override
    protected Fragment settingsFragment() {
        Fragment fragment = new UserSettingFragment();
        Bundle args = new Bundle();
        args.putSerializable("APP_CONVERSATION", new AppConversation(conversation));
        fragment.setArguments(args);
        return fragment;
    }
}
