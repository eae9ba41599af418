/*
 * Binds each Story to an item_story row: its icon resource, name and content. The text colors come
 * from UsageTracker on every bind, so rows follow the current colors. A tap reaches
 * onStoryClickListener only when isMe is true and a listener is set, so taps on another user's
 * story do nothing. The list is kept as given, not copied, so the caller's changes show once the
 * adapter is notified.
 */
package app.common.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.R;
import com.quabeto.talklife.model.Story;

import java.util.List;

import app.shared.core.theme.UsageTracker;

/**
 * A user's story items with their icons; on one's own story a tap opens the item to edit.
 */
public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.Holder> {

    public interface OnStoryClickListener {
        void onStoryClick(Story story);
    }

    public final Context context;
    public final List<Story> items;
    public final boolean isMe;
    /**
     * Set after construction and may stay null, which is checked on every tap.
     */
    public OnStoryClickListener onStoryClickListener;

    public StoryAdapter(Context context, List<Story> items, boolean isMe) {
        this.context = context;
        this.items = items;
        this.isMe = isMe;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_story, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Story story = items.get(position);
        holder.icon.setImageResource(story.getIconRes());
        holder.name.setText(story.getStoryName());
        // The colors are looked up at bind time, so a change shows when rows are bound again.
        holder.name.setTextColor(UsageTracker.getInstance(context).getTextColor());
        holder.content.setText(story.getStoryContent());
        holder.content.setTextColor(UsageTracker.getInstance(context).getSecondaryTextColor());
        // The listener captures the story of this bind, and binding the holder again replaces it.
        holder.itemView.setOnClickListener(v -> {
            if (isMe && onStoryClickListener != null) {
                onStoryClickListener.onStoryClick(story);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the three views once per inflated row, so binding does not search the layout again.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView content;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_icon);
            name = view.findViewById(R.id.tv_name);
            content = view.findViewById(R.id.tv_content);
        }
    }
}
