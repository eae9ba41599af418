/*
 * Renders a mixed list in which QuestionDTO items become post cards and every other item gets the
 * month-header layout. The same adapter serves the public feed and the diary, switched by isDiary,
 * and reports card and share taps to an ItemListener set from outside. The share menu sits under
 * the card, and each bind resets the card's sideways offset so recycled rows start closed.
 */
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
import com.quabeto.talklife.model.FeedTimeHeader;
import com.quabeto.talklife.model.QuestionDTO;

import java.text.DateFormatSymbols;
import java.util.List;

/**
 * The rows of a post list: each post on a card of its colour, with its author (its date in the
 * diary), mood and category, text, photo and counts; month headers between them. Diary rows carry
 * a share action that a swipe shows.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Hears taps on a post and on its share action. */
    public interface ItemListener {
        void onItemClick(QuestionDTO post, int position);

        default void onShareClick(QuestionDTO post) {
        }
    }

    private static final int HEADER = 0;
    private static final int POST = 1;

    public final Context context;
    /**
     * Must hold only QuestionDTO and FeedTimeHeader items, because onBindViewHolder casts
     * everything that is not a FeedTimeHeader to QuestionDTO.
     */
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
        if (item instanceof FeedTimeHeader) {
            FeedTimeHeader header = (FeedTimeHeader) item;
            ((TextView) view).setText(new DateFormatSymbols().getMonths()[header.getMonth() - 1] + " " + header.getYear());
            return;
        }
        QuestionDTO post = (QuestionDTO) item;
        String[] colours = context.getResources().getStringArray(R.array.post_colours);
        CardView card = view.findViewById(R.id.ll_content);
        card.setCardBackgroundColor(Color.parseColor(colours[post.getIndexColor(context)]));
        // Rows are recycled, so a card left swiped open by an earlier post is slid back.
        card.setTranslationX(0);
        String author = post.isIsAnonymous() || post.getCreatedBy() == null
                ? context.getString(R.string.feed_anonymous) : post.getCreatedBy().getDisplayName();
        ((TextView) view.findViewById(R.id.tv_name)).setText(isDiary ? post.getCreatedOn() : author);
        String mood = post.getNewMood() == null ? "" : context.getString(R.string.write_feeling, post.getNewMood());
        String category = post.getCategory() == null || post.getCategory().getName() == null ? "" : post.getCategory().getName();
        ((TextView) view.findViewById(R.id.tv_meta)).setText(mood.isEmpty() || category.isEmpty() ? mood + category : mood + " · " + category);
        ((TextView) view.findViewById(R.id.tv_content)).setText(post.getContent());
        ((TextView) view.findViewById(R.id.tv_counts)).setText(
                context.getString(R.string.feed_counts, post.getAnswerCount(), post.getHeartCount()));
        ImageView photo = view.findViewById(R.id.iv_photo);
        photo.setVisibility(post.isPhotoFeed() ? View.VISIBLE : View.GONE);
        if (post.isPhotoFeed()) {
            Glide.with(context).load(post.getPhotoFeedUrl()).into(photo);
        }
        view.findViewById(R.id.tv_shared).setVisibility(isDiary && post.isShared() ? View.VISIBLE : View.GONE);
        card.setOnClickListener(v -> {
            if (itemListener != null) {
                // The position is read at tap time, not at bind time, so it stays right after rows
                // above have been added or removed.
                itemListener.onItemClick(post, holder.getAdapterPosition());
            }
        });
        view.findViewById(R.id.ll_menu).setVisibility(isDiary ? View.VISIBLE : View.GONE);
        TextView share = view.findViewById(R.id.btn_share);
        share.setText(post.isShared() ? R.string.diary_unshare : R.string.diary_share);
        share.setOnClickListener(v -> {
            // Tapping share first slides the card back over the menu, then reports the tap.
            card.setTranslationX(0);
            if (itemListener != null) {
                itemListener.onShareClick(post);
            }
        });
    }
}
