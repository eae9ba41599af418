/*
 * Binds search rows from a caller-owned list of SearchDTO into a single row layout. Each row's
 * type selects the label string and the class that its getObject is cast to, and the title is read
 * from that object. Hidden rows stay in the list, so positions keep matching the caller's data,
 * but they collapse to nothing. A tap hands the row's SearchDTO to onItemClickListener, read when
 * the tap happens.
 */
package app.shared.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.R;
import com.quabeto.talklife.model.MainComment;
import com.quabeto.talklife.model.QuestionDTO;
import com.quabeto.talklife.model.SearchDTO;
import com.quabeto.talklife.model.Users;
import com.quabeto.talklife.model.ViewerProfile;

import java.util.ArrayList;

/**
 * The keyword search's rows: users, blogs, posts, answers and viewed profiles, each with its kind;
 * hidden rows are not shown.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Hears a tap on a row. */
    public interface OnItemClickListener {
        void onItemClick(SearchDTO item);
    }

    private final Context context;
    /**
     * The caller's own list is kept rather than a copy, so changes to it appear once the caller
     * notifies the adapter. It must not be null, because getItemCount calls size on it.
     */
    private final ArrayList<SearchDTO> items;
    /**
     * May be set or replaced at any time; while it is null, taps on rows do nothing.
     */
    public OnItemClickListener onItemClickListener;

    public SearchResultsAdapter(Context context, ArrayList<SearchDTO> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Hidden rows are counted too; they are collapsed in onBindViewHolder rather than removed
        // from the list.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchDTO item = items.get(position);
        View view = holder.itemView;
        // Visibility and height are both set on every bind because holders are recycled. Without
        // the reset, a holder last used for a hidden row would stay collapsed when reused for a
        // visible one.
        view.setVisibility(item.isHide() ? View.GONE : View.VISIBLE);
        view.getLayoutParams().height = item.isHide() ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        String kind;
        String title;
        // The object behind each type must match the cast below: USER is Users, BLOG and QUESTION
        // are QuestionDTO, and ANSWER is MainComment. Every other type, viewed profiles included,
        // is read as a ViewerProfile, so a mismatch throws ClassCastException.
        switch (item.getType()) {
            case USER:
                kind = context.getString(R.string.search_kind_user);
                title = ((Users) item.getObject()).getDisplayName();
                break;
            case BLOG:
                kind = context.getString(R.string.search_kind_blog);
                title = ((QuestionDTO) item.getObject()).getContent();
                break;
            case QUESTION:
                kind = context.getString(R.string.search_kind_post);
                title = ((QuestionDTO) item.getObject()).getContent();
                break;
            case ANSWER:
                kind = context.getString(R.string.search_kind_answer);
                title = ((MainComment) item.getObject()).getContent();
                break;
            default:
                kind = context.getString(R.string.search_kind_viewed);
                title = ((ViewerProfile) item.getObject()).getDisplayName();
                break;
        }
        ((TextView) view.findViewById(R.id.tv_kind)).setText(kind);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        // The lambda captures this bind's item, so a tap reports the row as last bound. The
        // listener is read at tap time, which lets it be set after binding.
        view.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(item);
        });
    }
}
