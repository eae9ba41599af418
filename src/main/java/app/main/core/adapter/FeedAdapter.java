package app.main.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.R;
import com.quabeto.talklife.model.FeedTimeHeader;
import com.quabeto.talklife.model.QuestionDTO;

import java.text.DateFormatSymbols;
import java.util.List;

/**
 * The rows of the own-posts and diary lists: month headers and posts. Diary rows carry a share
 * action that a swipe shows.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Hears taps on a post and on its share action. */
    public interface ItemListener {
        void onItemClick(QuestionDTO post);

        default void onShareClick(QuestionDTO post) {
        }
    }

    private static final int HEADER = 0;
    private static final int POST = 1;

    private final Context context;
    private final List<Object> items;
    private final boolean isDiary;
    public ItemListener itemListener;

    public FeedAdapter(Context context, List<Object> items, boolean isDiary) {
        this.context = context;
        this.items = items;
        this.isDiary = isDiary;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof FeedTimeHeader ? HEADER : POST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == HEADER ? R.layout.item_feed_header : R.layout.item_feed_post;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object item = items.get(position);
        if (item instanceof FeedTimeHeader) {
            FeedTimeHeader header = (FeedTimeHeader) item;
            ((TextView) view.findViewById(R.id.tv_month)).setText(
                    new DateFormatSymbols().getMonths()[header.getMonth() - 1] + " " + header.getYear());
            return;
        }
        QuestionDTO post = (QuestionDTO) item;
        String mood = post.getNewMood() == null ? "" : context.getString(R.string.write_feeling, post.getNewMood());
        String category = post.getCategory() == null ? "" : post.getCategory().getName();
        ((TextView) view.findViewById(R.id.tv_meta)).setText(mood.isEmpty() || category == null || category.isEmpty()
                ? mood + (category == null ? "" : category) : mood + " · " + category);
        ((TextView) view.findViewById(R.id.tv_content)).setText(post.getContent());
        String date = post.getCreatedOn();
        ((TextView) view.findViewById(R.id.tv_date)).setText(date == null ? "" : date.replace('T', ' '));
        view.findViewById(R.id.tv_shared).setVisibility(isDiary && post.isShared() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ll_content).setTranslationX(0);
        view.findViewById(R.id.ll_content).setOnClickListener(v -> {
            if (itemListener != null) itemListener.onItemClick(post);
        });
        TextView share = view.findViewById(R.id.btn_share);
        view.findViewById(R.id.ll_menu).setVisibility(isDiary ? View.VISIBLE : View.GONE);
        share.setText(post.isShared() ? R.string.diary_unshare : R.string.diary_share);
        share.setOnClickListener(v -> {
            view.findViewById(R.id.ll_content).setTranslationX(0);
            if (itemListener != null) itemListener.onShareClick(post);
        });
    }
}
