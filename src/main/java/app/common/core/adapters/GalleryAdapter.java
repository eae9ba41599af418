/*
 * Binds each UserPicDTO to an item_gallery_photo cell, loading its image with Glide. The delete
 * button shows only when isOwn is true, and a tap on it reports the photo's id and the holder's
 * position to onDeleteListener, if one is set. The list is kept as given; removing the item and
 * notifying the adapter are left to the listener's owner.
 */
package app.common.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.UserPicDTO;

import java.util.List;

/**
 * A gallery's photos; on one's own gallery each has a delete button that reports the photo's id
 * and position.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {

    public interface OnDeleteListener {
        void onDelete(String id, int position);
    }

    public final Context context;
    public final List<UserPicDTO> items;
    /**
     * Fixed for the adapter's life; it decides whether every cell shows its delete button.
     */
    public final boolean isOwn;
    public OnDeleteListener onDeleteListener;

    public GalleryAdapter(Context context, List<UserPicDTO> items, boolean isOwn) {
        this.context = context;
        this.items = items;
        this.isOwn = isOwn;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_gallery_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UserPicDTO photo = items.get(position);
        // Glide loads the URL center-cropped into this holder's view, showing a color while it
        // loads. A recycled holder's earlier request is replaced by this one.
        Glide.with(context).load(photo.getImageUrl()).placeholder(R.color.gallery_photo_place_holder)
                .centerCrop().into(holder.photo);
        // Set on every bind, because a reused holder keeps its last visibility.
        holder.delete.setVisibility(isOwn ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(v -> {
            if (onDeleteListener != null) {
                // The position is read from the holder at tap time, so it reflects moves made
                // since this bind, while the id comes from the photo bound here.
                onDeleteListener.onDelete(photo.getId(), holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final ImageView delete;

        Holder(View view) {
            super(view);
            photo = view.findViewById(R.id.iv_photo);
            delete = view.findViewById(R.id.iv_delete);
        }
    }
}
