/*
 * A BaseAdapter for the gift grid. Each tile view is inflated from item_gift once, reused
 * afterwards, and given its gift's name and its picture loaded by Glide with a placeholder
 * drawable.
 */
package app.common.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.GiftRepositoryDTO;

import java.util.List;

/**
 * The gift grid's tiles: each gift's picture and name.
 */
public class GiftAdapter extends BaseAdapter {

    public final Context context;
    public final List<GiftRepositoryDTO> items;

    @SuppressWarnings("unchecked")
    public GiftAdapter(Context context, List list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no tiles until a list is given.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same id names a different gift once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_gift, parent, false);
        }
        GiftRepositoryDTO gift = items.get(position);
        ((TextView) view.findViewById(R.id.tv_gift_name)).setText(gift.getName());
        Glide.with(context).load(gift.getImageUrl()).placeholder(R.drawable.img_gift_placeholder)
                .into((ImageView) view.findViewById(R.id.iv_gift));
        return view;
    }
}
