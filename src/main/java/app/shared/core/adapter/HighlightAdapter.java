/*
 * An adapter over the caller's highlight list. Each row shows the name on its colour and a label
 * chosen from the highlight's type code. A tap hands the highlight to the listener if one is set.
 */
package app.shared.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.R;
import com.quabeto.talklife.model.Highlight;

import java.util.List;

/**
 * The highlights to choose from, each in its colour with what a tap does (use, pin or buy).
 */
public class HighlightAdapter extends RecyclerView.Adapter<HighlightAdapter.Holder> {

    public interface Listener {
        void onHighlightSelected(Highlight highlight);
    }

    public final List<Highlight> items;
    public final Context context;
    public Listener listener;

    public HighlightAdapter(List<Highlight> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_highlight, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Highlight highlight = items.get(position);
        holder.name.setText(highlight.getName());
        // Only a non-empty colour is applied, and it must be in a form Color.parseColor accepts,
        // or parsing throws.
        if (!TextUtils.isEmpty(highlight.getColor())) {
            holder.name.setBackgroundColor(Color.parseColor(highlight.getColor()));
        }
        int label;
        // Type codes map to labels: 1 is owned, 2 is free and 4 is hero pin; any other code, 3
        // included, shows the buy label.
        switch (highlight.getType()) {
            case 1:
                label = R.string.highlight_owned;
                break;
            case 2:
                label = R.string.highlight_free;
                break;
            case 4:
                label = R.string.highlight_hero_pin;
                break;
            default:
                label = R.string.highlight_buy;
                break;
        }
        holder.type.setText(label);
        // The listener is read at tap time, so it can be set or replaced after the list is shown.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onHighlightSelected(highlight);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView type;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            type = view.findViewById(R.id.tv_type);
        }
    }
}
