/*
 * Binds a list of conversations to rows of one layout and forwards taps and long presses to a
 * ClickListener set from outside. Each bind reads the conversation's name, latest message, time,
 * unread count, mute flag and picture, and sets fresh click handlers for that row.
 */
package app.main.core.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.R;
import com.quabeto.talklife.firebasechat.app.models.AppConversation;
import com.quabeto.talklife.firebasechat.core.models.FBMessage;

import java.util.Date;
import java.util.List;

/**
 * Conversation rows: picture, name, the latest message and its time, the unread count and a muted
 * mark. A tap opens the conversation, a long press its settings.
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ClickListener {
        void onClick(AppConversation conversation);

        void onLongClick(AppConversation conversation);
    }

    private final Context context;
    /**
     * Every element must be an AppConversation, because onBindViewHolder casts each one. The
     * adapter keeps the caller's list itself, so changes to it show once the adapter is notified.
     */
    private final List<Object> items;
    /**
     * May be null; taps then do nothing and long presses are not consumed.
     */
    public ClickListener clickListener;

    public ConversationAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppConversation conversation = (AppConversation) items.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tv_name)).setText(conversation.getName());
        FBMessage latest = conversation.getLatestMessage();
        // With no latest message the line is empty; a message with null or empty text is shown as
        // the photo label.
        String text = latest == null ? "" : latest.getText() != null && !latest.getText().isEmpty()
                ? latest.getText() : context.getString(R.string.chat_photo);
        // Group chats prefix the sender, e.g. "A: hi"; a group message without a sender name keeps
        // the bare text.
        if (latest != null && conversation.isGroup() && latest.getSenderName() != null) {
            text = latest.getSenderName() + ": " + text;
        }
        ((TextView) row.findViewById(R.id.tv_message)).setText(text);
        Date time = conversation.getLatestMessageCreatedAt();
        ((TextView) row.findViewById(R.id.tv_time)).setText(time == null ? "" : DateUtils.getRelativeTimeSpanString(time.getTime()));
        TextView unread = row.findViewById(R.id.tv_unread);
        unread.setVisibility(conversation.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        // The count text is set even when hidden, so a recycled row never shows a stale number
        // once it becomes visible.
        unread.setText(String.valueOf(conversation.getUnreadCount()));
        row.findViewById(R.id.tv_muted).setVisibility(conversation.isMuted() ? View.VISIBLE : View.GONE);
        ImageView avatar = row.findViewById(R.id.iv_avatar);
        Glide.with(avatar).load(conversation.getAvatarUrl()).placeholder(R.drawable.chat_avatar_placeholder).into(avatar);
        row.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(conversation);
            }
        });
        row.setOnLongClickListener(v -> {
            if (clickListener != null) {
                clickListener.onLongClick(conversation);
            }
            // Returning false without a listener lets the long press fall through to the view's
            // default handling.
            return clickListener != null;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
