/*
 * Private-chat settings screen that adds to the shared settings a profile button; it opens the
 * other participant's profile through BaseActivity, with the peer taken from the conversation.
 */
package app.shared.core.fragment;

import android.view.View;

import com.quabeto.talklife.R;

import app.shared.core.base.BaseActivity;

/**
 * The settings of a private chat: the other user's profile, and muting the chat.
 */
public class UserSettingFragment extends ConversationSettingFragment {

    @Override
    protected int layout() {
        return R.layout.fragment_user_setting;
    }

    @Override
    protected void setup(View view) {
        view.findViewById(R.id.tv_profile).setOnClickListener(v ->
                ((BaseActivity) requireActivity()).openProfile(conversation.getPeerUserId(requireContext())));
    }
}
