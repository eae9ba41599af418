/*
 * Shows a mixed list in a RecyclerView. getItemViewType picks one of two layouts from each item's
 * class. onBindViewHolder then fills in either the header title or the achievement's name,
 * description and status line, finding the views by id at bind time. The public items field is set
 * from outside and read on every call, so the caller must notify the adapter after replacing or
 * changing it.
 */
package app.shared.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.R;

import java.util.List;

import app.shared.core.api.RewardsResponse;

/**
 * The achievements list: header items and achievements, completed ones with their date and the
 * others with their progress.
 */
public class RewardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A section title in the list. */
    public static class HeaderItem {
        public final String title;

        public HeaderItem(String title) {
            this.title = title;
        }
    }

    /**
     * HeaderItem objects get TYPE_HEADER and every other item gets TYPE_ACHIEVEMENT;
     * onCreateViewHolder picks the layout from this value.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ACHIEVEMENT = 1;

    public final Context context;
    /**
     * Raw list that mixes HeaderItem and RewardsResponse.Achievement objects; any other object
     * falls to the achievement branch and fails its cast. Null until assigned, and getItemCount
     * treats null as empty.
     */
    public List items;

    public RewardsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof HeaderItem ? TYPE_HEADER : TYPE_ACHIEVEMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_achievement_header : R.layout.item_achievement;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made; the views
        // are looked up in onBindViewHolder instead of being cached here.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        View view = holder.itemView;
        if (item instanceof HeaderItem) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(((HeaderItem) item).title);
            // Header rows stop here, so the achievement views and the cast below are reached only
            // for non-header items.
            return;
        }
        // A non-empty completedAt fills the completed-at string with that value; a null or empty
        // one fills the progress string with progress and goal instead, for example 3 and 10.
        RewardsResponse.Achievement achievement = (RewardsResponse.Achievement) item;
        ((TextView) view.findViewById(R.id.tv_name)).setText(achievement.name);
        ((TextView) view.findViewById(R.id.tv_description)).setText(achievement.description);
        ((TextView) view.findViewById(R.id.tv_progress)).setText(!TextUtils.isEmpty(achievement.completedAt)
                ? context.getString(R.string.achievement_completed_at, achievement.completedAt)
                : context.getString(R.string.achievement_progress, achievement.progress, achievement.goal));
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list lets the adapter be attached before any data has arrived.
        return items == null ? 0 : items.size();
    }
}
