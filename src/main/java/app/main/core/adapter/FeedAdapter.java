package app.main.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.QuestionDTO;

import java.util.List;

/**
 * The rows of a post list: each post on a card of its colour, with its author (its date in the
 * diary), text, photo and counts; any other item (a month header) as a line of its text.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Gets a tap on a post. */
    public interface ItemListener {
        void onItemClick(QuestionDTO post, int position);
    }

    private static final int HEADER = 0;
    private static final int POST = 1;

    public final Context context;
    public final List<Object> items;
    public final boolean isDiary;
    public ItemListener itemListener;

    public FeedAdapter(Context context, List<Object> items, boolean isDiary) {
        this.context = context;
        this.items = items;
        this.isDiary = isDiary;
    }

    /** Shows the list again as it is now. */
    public void reload() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof QuestionDTO ? POST : HEADER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == POST ? R.layout.item_feed_post : R.layout.item_feed_header;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        View view = holder.itemView;
        if (!(item instanceof QuestionDTO)) {
            ((TextView) view).setText(String.valueOf(item));
            return;
        }
        QuestionDTO post = (QuestionDTO) item;
        String[] colours = context.getResources().getStringArray(R.array.post_colours);
        ((CardView) view).setCardBackgroundColor(Color.parseColor(colours[post.getIndexColor(context)]));
        String author = post.isIsAnonymous() || post.getCreatedBy() == null
                ? context.getString(R.string.feed_anonymous) : post.getCreatedBy().getDisplayName();
        ((TextView) view.findViewById(R.id.tv_name)).setText(isDiary ? post.getCreatedOn() : author);
        ((TextView) view.findViewById(R.id.tv_time)).setText(isDiary ? "" : post.getCreatedOn());
        ((TextView) view.findViewById(R.id.tv_content)).setText(post.getContent());
        ((TextView) view.findViewById(R.id.tv_counts)).setText(
                context.getString(R.string.feed_counts, post.getAnswerCount(), post.getHeartCount()));
        ImageView photo = view.findViewById(R.id.iv_photo);
        photo.setVisibility(post.isPhotoFeed() ? View.VISIBLE : View.GONE);
        if (post.isPhotoFeed()) {
            Glide.with(context).load(post.getPhotoFeedUrl()).into(photo);
        }
        view.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(post, holder.getAdapterPosition());
            }
        });
    }
}
