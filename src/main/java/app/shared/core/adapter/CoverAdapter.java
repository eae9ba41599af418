/*
 * An adapter over the caller's cover list, which it keeps by reference. Each row gets the cover's
 * name and its image, loaded by Glide with a placeholder colour shown meanwhile, and invalid
 * covers are drawn at half opacity. Invalid covers stay tappable; what happens then is left to the
 * listener.
 */
package app.shared.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.Cover;

import java.util.List;

/**
 * The covers to choose from, each with its image and name; a tap tells the listener whether the
 * cover is valid.
 */
public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.Holder> {

    public interface Listener {
        void onCoverSelected(boolean isValid, Cover cover);
    }

    public final List<Cover> items;
    public final Context context;
    public Listener listener;

    public CoverAdapter(List<Cover> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_cover, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Cover cover = items.get(position);
        holder.name.setText(cover.getName());
        // Alpha is set in both cases so that a recycled row never keeps the faded look of an
        // invalid cover.
        holder.itemView.setAlpha(cover.isValid() ? 1f : 0.5f);
        Glide.with(context).load(cover.getImageUrl()).placeholder(R.color.profile_cover_place_holder).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after binding still receives taps, and
            // with none set the tap is ignored.
            if (listener != null) {
                listener.onCoverSelected(cover.isValid(), cover);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_cover);
            name = view.findViewById(R.id.tv_name);
        }
    }
}
