/*
 * Opens a group chat on top of ChatThreadFragment, using the ID passed in the arguments.
 * startParams supplies that ID with no peer, findConversation shows the optional welcome line and
 * the group title and then opens the conversation, and settingsFragment hands the loaded
 * conversation to the group settings screen.
 */
package app.shared.core.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quabeto.talklife.R;
import com.quabeto.talklife.firebasechat.app.models.AppConversation;

import app.shared.core.chat.heads.params.ChatStartParams;

/**
 * A group conversation (arguments CONVERSATION_ID, IS_SHOW_WELCOME: a welcome line for a group
 * just made or joined).
 */
public class ConversationFragment extends ChatThreadFragment {

    @Override
    protected ChatStartParams startParams() {
        return new ChatStartParams(null, getArguments().getString("CONVERSATION_ID"), null, null, true);
    }

    @Override
    protected void findConversation() {
        // IS_SHOW_WELCOME defaults to false when absent, so the welcome line stays hidden unless
        // the caller asks for it.
        welcomeView.setVisibility(getArguments().getBoolean("IS_SHOW_WELCOME") ? View.VISIBLE : View.GONE);
        titleView.setText(R.string.chat_group);
        open(params.conversationId);
    }

    @Override
    protected Fragment settingsFragment() {
        Fragment fragment = new GroupSettingFragment();
        Bundle args = new Bundle();
        // Wraps the loaded conversation in an AppConversation so it can travel in the arguments as
        // a Serializable.
        args.putSerializable("APP_CONVERSATION", new AppConversation(conversation));
        fragment.setArguments(args);
        return fragment;
    }
}
