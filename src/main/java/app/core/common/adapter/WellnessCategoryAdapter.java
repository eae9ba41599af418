/*
 * Binds each WellnessCategory to a card by position. Holder caches the image and two text views,
 * so findViewById runs once per created view rather than on every bind. The list is held by
 * reference, so the owner must notify the adapter when its contents change. A card tap hands over
 * the category at that position and needs onCategoryClick to be set.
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
import com.quabeto.talklife.model.WellnessCategory;

import java.util.List;

/**
 * The wellness center's list: one card a category (image, title, description); a tap hands the
 * category to onCategoryClick.
 */
public class WellnessCategoryAdapter extends RecyclerView.Adapter<WellnessCategoryAdapter.Holder> {

    public interface OnCategoryClick {
        void onCategoryClick(WellnessCategory category);
    }

    public OnCategoryClick onCategoryClick;
    private final Context context;
    private final List<WellnessCategory> categories;

    public WellnessCategoryAdapter(Context context, List<WellnessCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_wellness_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        WellnessCategory category = categories.get(position);
        holder.title.setText(category.title);
        holder.description.setText(category.description);
        // The image fills its view by centre-crop, with a solid placeholder colour while it loads.
        // A recycled holder's new load replaces any pending request for the same ImageView.
        Glide.with(context).load(category.imageUrl).centerCrop().placeholder(R.color.wellness_image_place_holder).into(holder.image);
        // The listener is reset on each bind, so a recycled card reports the category now at its
        // position, not the one it was first bound to.
        holder.itemView.setOnClickListener(v -> onCategoryClick.onCategoryClick(category));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_image);
            title = view.findViewById(R.id.tv_title);
            description = view.findViewById(R.id.tv_description);
        }
    }
}
