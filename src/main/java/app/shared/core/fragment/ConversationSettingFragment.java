/*
 * Base screen for a conversation's settings. Subclasses give the layout and add their own views in
 * setup, while this class fills in the name, avatar, back button and mute controls. It stays
 * registered with ChatManager as a conversation listener while its view exists, and each update
 * for the same conversation replaces the local copy and refreshes the mute status line.
 */
package app.shared.core.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.R;
import com.quabeto.talklife.firebasechat.app.models.AppConversation;
import com.quabeto.talklife.firebasechat.core.models.FBConversation;

import app.shared.core.chat.engine.callbacks.ConversationListener;
import app.shared.core.manager.ChatManager;
import app.shared.core.manager.DialogManager;

/**
 * The settings of a conversation (argument APP_CONVERSATION): its name and picture, and muting
 * it, whose state follows the conversation's updates.
 */
public abstract class ConversationSettingFragment extends Fragment implements ConversationListener {

    protected AppConversation conversation;
    private TextView muteStatus;

    /**
     * The layout must contain tv_name, iv_avatar, tv_mute_status, iv_back and tv_mute, because
     * onCreateView looks them all up without null checks.
     */
    protected abstract int layout();

    protected abstract void setup(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        // Must be set before setup() runs, since subclasses read conversation there.
        conversation = (AppConversation) getArguments().getSerializable("APP_CONVERSATION");
        ((TextView) view.findViewById(R.id.tv_name)).setText(conversation.getName());
        ImageView avatar = view.findViewById(R.id.iv_avatar);
        Glide.with(avatar).load(conversation.getAvatarUrl()).placeholder(R.drawable.chat_avatar_placeholder).into(avatar);
        muteStatus = view.findViewById(R.id.tv_mute_status);
        view.findViewById(R.id.iv_back).setOnClickListener(v -> requireActivity().onBackPressed());
        view.findViewById(R.id.tv_mute).setOnClickListener(v ->
                DialogManager.getInstance().showMuteDialog(requireActivity(), conversation));
        ChatManager.getInstance(requireContext()).addConversationListener(this);
        setup(view);
        showMute();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Mirrors the add in onCreateView; without it the manager would keep calling back into a
        // fragment whose views are gone.
        ChatManager.getInstance(requireContext()).listeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onUpdatedConversation(FBConversation updated) {
        // Updates arrive for every conversation, so only the one whose id matches is taken.
        if (updated.getId().equals(conversation.getId())) {
            conversation = new AppConversation(updated);
            showMute();
        }
    }

    private void showMute() {
        // The mute end is shown as a time of day in the device's 12- or 24-hour format, with no
        // date.
        muteStatus.setText(conversation.isMuted()
                ? getString(R.string.chat_muted_until, DateFormat.getTimeFormat(requireContext())
                .format(conversation.getConversation().getMutedUntil()))
                : getString(R.string.chat_not_muted));
    }
}
