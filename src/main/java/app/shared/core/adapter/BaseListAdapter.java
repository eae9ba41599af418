/*
 * A base for filterable lists: subclasses supply each item's text and build the rows. items holds
 * everything, and filteredItems holds the shown subset that getItemCount reports. setItems
 * replaces the data and reapplies the current query, while filter rebuilds the subset and redraws
 * the whole list.
 */
package app.shared.core.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A list adapter over items, showing those whose text contains the query (all of them when the
 * query is empty); a tapped row goes to onItemClickListener.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    public final List<T> items = new ArrayList<>();
    public final List<T> filteredItems = new ArrayList<>();
    public OnItemClickListener<T> onItemClickListener;
    private String query = "";

    /** The text that the query is looked for in. */
    protected abstract String getFilterText(T item);

    public void setItems(ArrayList<T> data) {
        items.clear();
        items.addAll(data);
        filter(query);
    }

    public void filter(String query) {
        // Lowercasing both sides with Locale.ROOT makes the match case-insensitive without
        // depending on the device locale; the query must not be null.
        this.query = query.toLowerCase(Locale.ROOT);
        filteredItems.clear();
        for (T item : items) {
            String text = getFilterText(item);
            // An item whose text is null appears only when the query is empty.
            if (this.query.isEmpty() || (text != null && text.toLowerCase(Locale.ROOT).contains(this.query))) {
                filteredItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }
}
