/*
 * A BaseAdapter over a list it owns and only appends to, for the gifts given on a post. Each row
 * view is inflated once, reused, and filled with the giver's name, the gift's name, date and a
 * picture loaded by Glide. Each getView sets a click listener that hands the row's GiftDTO to
 * onItemAction, if one is set.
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
import com.quabeto.talklife.model.CreatedBy;
import com.quabeto.talklife.model.GiftDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the gifts given on a post: the gift, who gave it and when. Tapping a row hands its gift
 * to onItemAction.
 */
public class GivenGiftAdapter extends BaseAdapter {

    /** Hears a tap on a row. */
    public interface ItemAction {
        void onAction(Object item);
    }

    public final Context context;
    /**
     * Owned here and only ever grows: addItems appends, so pages loaded one after another follow
     * each other in order.
     */
    public final List<GiftDTO> items = new ArrayList<>();
    public ItemAction onItemAction;

    public GivenGiftAdapter(Context context) {
        this.context = context;
    }

    public void addItems(ArrayList<GiftDTO> gifts) {
        // Does not notify the list view; the caller must call notifyDataSetChanged after adding.
        items.addAll(gifts);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_given_gift, parent, false);
        }
        GiftDTO gift = items.get(position);
        // A gift without a giver shows an empty name instead of failing, because TextView shows
        // null as empty text.
        CreatedBy giver = gift.getGivenBy();
        ((TextView) view.findViewById(R.id.tv_giver_name)).setText(giver == null ? null : giver.getDisplayName());
        ((TextView) view.findViewById(R.id.tv_gift_name)).setText(gift.getGiftName());
        ((TextView) view.findViewById(R.id.tv_gift_date)).setText(gift.getCreatedDate());
        Glide.with(context).load(gift.getImageUrl()).placeholder(R.drawable.img_gift_placeholder)
                .into((ImageView) view.findViewById(R.id.iv_gift));
        // A new listener is set on every call, so a reused row always hands over the gift it
        // currently shows.
        view.setOnClickListener(v -> {
            if (onItemAction != null) {
                onItemAction.onAction(gift);
            }
        });
        return view;
    }
}
