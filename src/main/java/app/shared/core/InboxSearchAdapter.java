/*
 * Adapter for the chat search rows. The constructor attaches a TextWatcher to the activity's
 * et_search field, and each edit passes the trimmed text to BaseListAdapter.filter, which matches
 * it against getFilterText. Rows bind from filteredItems and show the name, a status line, a
 * relative last-message time and a Glide avatar. Clicks go to the base adapter's
 * onItemClickListener.
 */
package app.shared.core;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.R;
import com.quabeto.talklife.SearchChatActivity;
import com.quabeto.talklife.model.InboxSearch;

import app.shared.core.adapter.BaseListAdapter;

/**
 * The chat search's rows (groups and people), narrowed by name as the user types in the screen's
 * search field.
 */
public class InboxSearchAdapter extends BaseListAdapter<InboxSearch> {

    private final Context context;

    /**
     * The activity's layout must be in place before this adapter is built, because et_search is
     * looked up in the constructor.
     */
    public InboxSearchAdapter(Context context, SearchChatActivity activity) {
        this.context = context;
        EditText search = activity.findViewById(R.id.et_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because of the trim, leading or trailing spaces never change the matches, and
                // text made only of spaces filters with an empty string.
                filter(s.toString().trim());
            }
        });
    }

    @Override
    protected String getFilterText(InboxSearch item) {
        return item.getName();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and each
        // bind looks up the views by id.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_inbox_search, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InboxSearch item = filteredItems.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(item.getName());
        TextView info = holder.itemView.findViewById(R.id.tv_info);
        // A group shows its member count. For a person, typeItem 1 shows the new-chats label and
        // any other value shows the chatting-with label.
        if (item.isGroup()) {
            info.setText(context.getString(R.string.chat_members, item.getNumMember()));
        } else {
            info.setText(item.getTypeItem() == 1 ? R.string.chat_filter_new_chats : R.string.chat_filter_chatting_with);
        }
        ((TextView) holder.itemView.findViewById(R.id.tv_time)).setText(item.getLastMessageAt() == null ? ""
                : DateUtils.getRelativeTimeSpanString(item.getLastMessageAt().getTime()));
        // The placeholder shows while the avatar loads.
        ImageView avatar = holder.itemView.findViewById(R.id.iv_avatar);
        Glide.with(avatar).load(item.getAvatarUrl()).placeholder(R.drawable.chat_avatar_placeholder).into(avatar);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item);
            }
        });
    }
}
