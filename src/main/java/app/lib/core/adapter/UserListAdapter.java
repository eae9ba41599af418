/*
 * Serves a ListView from its own items list. getView reuses a recycled row when given one and
 * fills the name from the user and the status text from hiddenMode. It also colours the name with
 * the current theme colour on every bind. The owner changes items directly and must then tell the
 * adapter the data changed.
 */
package app.lib.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabeto.talklife.R;
import com.quabeto.talklife.model.Users;

import java.util.ArrayList;
import java.util.List;

import app.shared.core.theme.UsageTracker;

/** The rows of a hidden or blocked users list: each user's name and whether hidden or blocked. */
public class UserListAdapter extends BaseAdapter {

    /** What the screen hears from the rows. */
    public interface Listener {
    }

    public final Context context;
    public final boolean hiddenMode;
    public final Listener listener;
    /**
     * Public and final: callers change its contents but never replace the list.
     */
    public final List<Users> items = new ArrayList<>();

    public UserListAdapter(Context context, boolean hiddenMode, Listener listener) {
        this.context = context;
        this.hiddenMode = hiddenMode;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Users getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow a user when items changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_user_list, parent, false);
        TextView name = view.findViewById(R.id.tv_name);
        TextView status = view.findViewById(R.id.tv_status);
        name.setText(items.get(position).getDisplayName());
        // Set on each bind, so a recycled row takes the colour that is current at that moment.
        name.setTextColor(UsageTracker.getInstance(context).getTextColor());
        status.setText(hiddenMode ? R.string.user_list_hidden : R.string.user_list_blocked);
        return view;
    }
}
