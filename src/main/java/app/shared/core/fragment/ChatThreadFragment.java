/*
 * Sets up the message list, input and buttons. It then registers with ChatManager, connects with
 * the subclass's start parameters and asks the subclass to find the conversation, which comes back
 * through open(). Messages load in pages: the newest page replaces the list, and earlier pages are
 * put in front as the user reaches the top. Sent messages come back in ChatManager's reply and are
 * appended; others' messages arrive through onMessageReceived. onDestroyView removes the listener
 * and closes the chat with the same parameters.
 */
package app.shared.core.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.R;
import com.quabeto.talklife.firebasechat.core.models.ChatResponse;
import com.quabeto.talklife.firebasechat.core.models.FBConversation;
import com.quabeto.talklife.firebasechat.core.models.FBMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.shared.common.base.MessageDialog;
import app.shared.core.base.BaseActivity;
import app.shared.core.chat.engine.callbacks.ChatEventListener;
import app.shared.core.chat.engine.callbacks.ConversationListener;
import app.shared.core.chat.heads.helpers.ChatKeyboardHelper;
import app.shared.core.chat.heads.params.ChatStartParams;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.ChatManager;
import retrofit2.Call;
import shared.media.SerializationUtils;

/**
 * One open conversation: its messages (earlier ones load when scrolled to the top), the input to
 * send text or a photo, and the other side's messages as they arrive. Private chats and groups
 * differ only in how they find the conversation and which settings they open.
 */
public abstract class ChatThreadFragment extends Fragment implements ChatContent, BackHandler,
        ConversationListener, ChatEventListener {

    /**
     * Set once in onCreateView and used again in onDestroyView, so connect and closeChat get the
     * same object.
     */
    protected ChatStartParams params;
    /**
     * Null until the subclass calls open(); send does nothing while it is null.
     */
    protected String conversationId;
    /**
     * The latest conversation from a load or an update; the adapter reads its group flag and its
     * read and delivered ids.
     */
    protected FBConversation conversation;
    protected TextView titleView;
    protected TextView welcomeView;
    private EditText messageInput;
    private RecyclerView messageList;
    /**
     * Oldest first: index 0 gives the id to page back from, and the last index is the newest
     * message.
     */
    private final List<FBMessage> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    /**
     * True only while an earlier page is being requested, so the top-of-list scroll does not start
     * a second request.
     */
    private boolean loadingEarlier;
    /**
     * Set once an earlier page comes back empty; after that, no more earlier pages are requested.
     */
    private boolean reachedStart;

    /** What this screen opens, for ChatManager. */
    protected abstract ChatStartParams startParams();

    /** Finds the conversation and then calls open(conversationId). */
    protected abstract void findConversation();

    /** The settings of this conversation. */
    protected abstract Fragment settingsFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_thread, container, false);
        titleView = view.findViewById(R.id.tv_title);
        welcomeView = view.findViewById(R.id.tv_welcome);
        messageInput = view.findViewById(R.id.et_message);
        messageList = view.findViewById(R.id.rv_messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end keeps a short conversation at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires on an upward scroll that has reached the top. It requests a page before
                // the oldest shown id, unless a request is in flight, the start was reached, or
                // nothing is shown yet.
                if (dy < 0 && !recyclerView.canScrollVertically(-1) && !loadingEarlier && !reachedStart && !messages.isEmpty()) {
                    load(messages.get(0).getId());
                }
            }
        });
        view.findViewById(R.id.iv_back).setOnClickListener(v -> handleBackPress());
        view.findViewById(R.id.tv_setting).setOnClickListener(v -> {
            // Settings need the loaded conversation, so the button does nothing until the first
            // load returns.
            if (conversation != null) {
                ((BaseActivity) requireActivity()).replaceFragment(settingsFragment(), true, true);
            }
        });
        view.findViewById(R.id.tv_send).setOnClickListener(v -> send(messageInput.getText().toString().trim(), null));
        // The tap only asks for storage permission, with request code 2; the photo itself arrives
        // later through setImage.
        view.findViewById(R.id.tv_photo).setOnClickListener(v -> ActivityCompat.requestPermissions(requireActivity(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2));
        // Called for its side effect: the helper sets this activity's window to resize for the
        // keyboard.
        ChatKeyboardHelper.getInstance(requireActivity());
        // params must be set before connect uses it; findConversation runs last, after connect has
        // been called with those params.
        params = startParams();
        ChatManager chat = ChatManager.getInstance(requireContext());
        chat.addConversationListener(this);
        chat.connect(params);
        findConversation();
        return view;
    }

    @Override
    public void onDestroyView() {
        ChatManager chat = ChatManager.getInstance(requireContext());
        chat.listeners.remove(this);
        // The listener is removed before closing, so no event reaches a fragment that is losing
        // its views.
        chat.closeChat(params);
        super.onDestroyView();
    }

    /** Shows the conversation's latest messages, unless another chat replaced this one meanwhile. */
    protected void open(String conversationId) {
        // findConversation may answer after this fragment was removed; in that case nothing is
        // loaded.
        if (!isAdded()) {
            return;
        }
        this.conversationId = conversationId;
        load(0);
    }

    private void load(long beforeId) {
        // Zero asks for the newest page, which is not an earlier-page load, so only a positive id
        // sets the flag.
        loadingEarlier = beforeId > 0;
        ChatManager.getInstance(requireContext()).loadMessages(conversationId, beforeId,
                new ChatManager.ChatCallback(requireActivity(), false) {
                    @Override
                    public void onSuccess(Call<ChatResponse> call, ChatResponse response) {
                        loadingEarlier = false;
                        showConversation(response.conversation);
                        List<FBMessage> page = response.messages != null ? response.messages : new ArrayList<>();
                        if (beforeId > 0) {
                            // An empty earlier page means the start of the conversation was
                            // reached, which stops further paging.
                            reachedStart = page.isEmpty();
                            messages.addAll(0, page);
                            // Only the new rows at the front are announced, so the rows already
                            // shown are not rebound.
                            adapter.notifyItemRangeInserted(0, page.size());
                        } else {
                            // The newest page replaces everything and scrolls to the end; then the
                            // conversation is marked through requestManager, as also happens when
                            // a message arrives.
                            messages.clear();
                            messages.addAll(page);
                            adapter.notifyDataSetChanged();
                            scrollToEnd();
                            ChatManager.getInstance(context).requestManager.markConversation(conversationId, true);
                        }
                    }

                    @Override
                    public void onError(Call<ChatResponse> call, int code, ChatResponse response) {
                        loadingEarlier = false;
                        // A 403 offers to close the screen; other errors leave the list as it is.
                        if (code == 403) {
                            askToClose();
                        }
                    }
                });
    }

    private void showConversation(FBConversation conversation) {
        // A response without a conversation leaves the current one, and the title, unchanged.
        if (conversation == null) {
            return;
        }
        this.conversation = conversation;
        if (!TextUtils.isEmpty(conversation.getName())) {
            titleView.setText(conversation.getName());
        }
        // All rows are redrawn because the group flag and the read and delivered ids decide each
        // row's sender line and status.
        adapter.notifyDataSetChanged();
    }

    /** Sends the text, or the photo when image is given (base64 JPEG). */
    private void send(String text, String image) {
        BaseActivity activity = (BaseActivity) requireActivity();
        // Nothing is sent before the conversation is known, or for empty text without an image.
        // The caller trims the text, so spaces alone count as empty.
        if (conversationId == null || (image == null && text.isEmpty())) {
            return;
        }
        // A suspended user is stopped here, and the input keeps what was typed.
        if (activity.isUserSuspended()) {
            activity.showSuspendedDialog();
            return;
        }
        // The input is cleared only for text sends, before the reply arrives; a photo send leaves
        // any typed text in place.
        if (image == null) {
            messageInput.setText("");
        }
        ChatManager.getInstance(activity).sendMessage(conversationId, text, image, new ChatManager.ChatCallback(activity, false) {
            @Override
            public void onSuccess(Call<ChatResponse> call, ChatResponse response) {
                // The reply carries the stored message, which addMessage appends unless its id is
                // already shown.
                addMessage(response.chatMessage);
            }

            @Override
            public void onError(Call<ChatResponse> call, int code, ChatResponse response) {
                activity.showMessage(activity.getString(R.string.chat_send_failed));
            }
        });
    }

    private void addMessage(FBMessage message) {
        // A linear scan by id: a message whose id is already listed is dropped, so one that
        // arrives twice shows once.
        for (FBMessage shown : messages) {
            if (shown.getId() == message.getId()) {
                return;
            }
        }
        messages.add(message);
        adapter.notifyItemInserted(messages.size() - 1);
        scrollToEnd();
    }

    private void scrollToEnd() {
        if (!messages.isEmpty()) {
            messageList.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Offers to close the chat screen; only the positive answer finishes the activity, and the
     * other answers leave it open.
     */
    private void askToClose() {
        ((BaseActivity) requireActivity()).showDialog(new MessageDialog.Listener() {
            @Override
            public void onPositive() {
                requireActivity().finish();
            }

            @Override
            public void onNegative() {
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    @Override
    public void onMessageReceived(FBMessage message) {
        // Events cover every conversation, so only those for the open one are shown and marked.
        if (message.getConversationId().equals(conversationId)) {
            addMessage(message);
            ChatManager.getInstance(requireContext()).requestManager.markConversation(conversationId, true);
        }
    }

    @Override
    public void onUpdatedConversation(FBConversation conversation) {
        if (conversation.getId().equals(conversationId)) {
            showConversation(conversation);
        }
    }

    @Override
    public void onConversationTimeUpdated(String conversationId, Date time) {
        // A time still in the future means the user is kept out now, so the screen offers to
        // close; a null or past time changes nothing.
        if (conversationId.equals(this.conversationId) && time != null && time.after(new Date())) {
            askToClose();
        }
    }

    @Override
    public void setImage(File file) {
        // A file that does not decode as an image is ignored.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            setImage(bitmap);
        }
    }

    @Override
    public void setImage(Bitmap bitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The bitmap is scaled with a limit of 1024 and written as JPEG at quality 80; NO_WRAP
        // keeps the base64 on one line.
        SerializationUtils.scaleBitmap(bitmap, 1024).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        // Empty text with an image makes send treat this as a photo message.
        send("", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
    }

    @Override
    public void handleBackPress() {
        ChatKeyboardHelper.getInstance(requireActivity()).hideKeyboard();
        requireActivity().finish();
    }

    /** My messages on the right with their state (sent, delivered, read); others' on the left. */
    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_message, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FBMessage message = messages.get(position);
            View row = holder.itemView;
            // A message counts as mine when its sender id equals the user id AppConfigProvider
            // holds.
            boolean mine = message.getSenderId().equals(AppConfigProvider.getInstance(row.getContext()).getUserId());
            ((LinearLayout) row).setGravity(mine ? Gravity.END : Gravity.START);
            row.findViewById(R.id.ll_bubble).setBackgroundResource(mine ? R.drawable.chat_bubble_mine : R.drawable.chat_bubble_other);
            TextView sender = row.findViewById(R.id.tv_sender);
            // Sender names show only on others' messages in a group, and not before the
            // conversation has loaded.
            sender.setVisibility(!mine && conversation != null && conversation.isGroup() ? View.VISIBLE : View.GONE);
            sender.setText(message.getSenderName());
            TextView text = row.findViewById(R.id.tv_text);
            // Text and image each hide when absent, so a photo message shows no empty text line.
            text.setVisibility(TextUtils.isEmpty(message.getText()) ? View.GONE : View.VISIBLE);
            text.setText(message.getText());
            text.setTextColor(mine ? Color.WHITE : Color.BLACK);
            ImageView image = row.findViewById(R.id.iv_image);
            image.setVisibility(message.getImageUrl() == null ? View.GONE : View.VISIBLE);
            if (message.getImageUrl() != null) {
                Glide.with(image).load(message.getImageUrl()).into(image);
            }
            String meta = DateFormat.getTimeFormat(row.getContext()).format(message.getCreatedAt());
            if (mine && conversation != null) {
                // Status comes from the conversation's ids. With read id 10 and delivered id 12,
                // message 9 shows read, 11 shows delivered and 13 shows sent.
                meta += " · " + getString(message.getId() <= conversation.getReadMessageId() ? R.string.chat_status_read
                        : message.getId() <= conversation.getDeliveredMessageId() ? R.string.chat_status_delivered
                        : R.string.chat_status_sent);
            }
            ((TextView) row.findViewById(R.id.tv_meta)).setText(meta);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
