/*
 * Flattens a mixed list of Header and Section entries into rows, and redoes the flattening on
 * every count, type and bind call. Header rows get their texts and a close button. Any other row
 * is taken as a WellBeingItems.Item, turned into a Category, and bound with name, user, subtitle,
 * avatar and two click handlers. The three listener fields must be set before rows can be tapped,
 * since the click lambdas call them directly.
 */
package app.core.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.client.core.ExpertClickListener;
import app.client.core.adapter.WellBeingItems;

/**
 * The well-being experts list: a Header row (title, text, close), then one card for each item of
 * each Section. A card's tap hands its Category to onCategoryClick; its link text goes to
 * expertClickListener.
 */
public class WellBeingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What the detail screen shows of an expert. */
    public static class ExpertDetail implements Serializable {
        public int id;
        public String userName;
        public String subtitle;
        public String title;
        public String content;
        public String linkName;
        public String avatarUrl;
        public String youtubeUrl;
        public String blogLink;
    }

    /** An expert category card: the expert's detail under the category's name. */
    public static class Category extends ExpertDetail {
        /**
         * Only the card binds name; the inherited ExpertDetail fields fill the user, subtitle,
         * link and avatar views.
         */
        public String name;
    }

    /**
     * Marks a row as view type 0; an object of any other class in the rows becomes a card.
     */
    public static class Header {
        public final String title;
        public final String desc;

        public Header(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }
    }

    /**
     * Expands in place into its items, one row each. Its non-Header items must be
     * WellBeingItems.Item, since binding casts every non-Header row to that type.
     */
    public static class Section {
        public final ArrayList<Object> items;

        public Section(ArrayList<Object> items) {
            this.items = items;
        }
    }

    public interface OnCategoryClick {
        void onCategoryClick(Category category);
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Raw list of Header, Section or item objects; null gives zero rows. Changes show on the next
     * count or bind, because rows() rereads the list each time.
     */
    public List items;
    public OnCategoryClick onCategoryClick;
    public OnCloseListener onCloseListener;
    public ExpertClickListener expertClickListener;
    private final Context context;

    public WellBeingAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /** The rows in order: each Header, then each Section's items one a row. */
    private List<Object> rows() {
        List<Object> rows = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Section) {
                    // Sections are flattened one level only. For example, [Header, Section(a, b),
                    // Section(c)] gives the rows Header, a, b, c, so position 2 is b.
                    rows.addAll(((Section) item).items);
                } else {
                    rows.add(item);
                }
            }
        }
        return rows;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for a header and 1 for a card; onCreateViewHolder picks the layout from these
        // same two values.
        return rows().get(position) instanceof Header ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.item_well_being_header : R.layout.item_well_being_category;
        // An empty anonymous holder: views are looked up by id on each bind instead of being
        // cached.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows().get(position);
        View view = holder.itemView;
        if (row instanceof Header) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(((Header) row).title);
            ((TextView) view.findViewById(R.id.tv_desc)).setText(((Header) row).desc);
            // Calls onCloseListener directly, so it must be set before a header can be tapped.
            view.findViewById(R.id.ib_close).setOnClickListener(v -> onCloseListener.onClose());
            return;
        }
        // Each bind converts the item again, so the category handed to the listeners is a new
        // object built with this context.
        Category category = ((WellBeingItems.Item) row).toCategory(context);
        ((TextView) view.findViewById(R.id.tv_name)).setText(category.name);
        ((TextView) view.findViewById(R.id.tv_user)).setText(category.userName);
        ((TextView) view.findViewById(R.id.tv_subtitle_user)).setText(category.subtitle);
        // The link text and the whole card have separate handlers. A tap on the link goes to
        // expertClickListener; a tap elsewhere on the card goes to onCategoryClick.
        TextView link = view.findViewById(R.id.tv_link_name);
        link.setText(category.linkName);
        link.setOnClickListener(v -> expertClickListener.onExpertClick(category));
        // The avatar is cropped to a circle, with a solid colour shown while it loads.
        Glide.with(context).load(category.avatarUrl).circleCrop().placeholder(R.color.profile_avatar_place_holder)
                .into((ImageView) view.findViewById(R.id.iv_avatar));
        view.setOnClickListener(v -> onCategoryClick.onCategoryClick(category));
    }
}
