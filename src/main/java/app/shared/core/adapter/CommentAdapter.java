/*
 * An adapter for the post screen's mixed list, working on the screen's own items list, which it
 * keeps by reference rather than copying. The view type comes from each object's class, and
 * onCreateViewHolder builds a plain holder for that type. onBindViewHolder then fills it: the
 * header view is moved into its holder, a control row gets a pluralised label, and comments and
 * replies share one layout filled by bindComment. Every tap goes to listener, which must be set
 * before rows are tapped.
 */
package app.shared.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.BaseComment;
import com.quabeto.talklife.model.ControlSubComment;
import com.quabeto.talklife.model.MainComment;
import com.quabeto.talklife.model.SubComment;
import com.quabeto.talklife.model.UserTag;
import com.quabeto.talklife.model.Users;

import java.util.ArrayList;
import java.util.List;

import app.shared.core.manager.AppConfigProvider;
import app.shared.core.util.AppUtils;

/**
 * The post screen's list: the header view first, then comments, their replies (indented), the
 * reply controls and the no-comments placeholder, as the screen's items hold them.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What a tap in the list asks the screen to do. */
    public interface Listener {
        /**
         * The author's avatar or name was tapped.
         */
        void onUserClick(BaseComment comment);

        void onLikeClick(BaseComment comment);

        void onReplyClick(BaseComment comment);

        void onOptionsClick(BaseComment comment);

        void onModToolsClick(BaseComment comment);

        /**
         * A load, open or hide control row was tapped.
         */
        void onControlClick(ControlSubComment control);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_REPLY = 2;
    private static final int TYPE_CONTROL = 3;
    private static final int TYPE_EMPTY = 4;

    public Listener listener;
    private final Context context;
    private final List<Object> items;

    public CommentAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The checks run in this order, and any object matching none of the classes falls through
        // to TYPE_EMPTY.
        if (item instanceof View) return TYPE_HEADER;
        if (item instanceof MainComment) return TYPE_COMMENT;
        if (item instanceof SubComment) return TYPE_REPLY;
        if (item instanceof ControlSubComment) return TYPE_CONTROL;
        return TYPE_EMPTY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (viewType == TYPE_HEADER) {
            // The header type gets an empty full-width frame; the header view itself is attached
            // at bind time, since a view can have only one parent.
            view = new FrameLayout(context);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (viewType == TYPE_CONTROL) {
            view = inflater.inflate(R.layout.item_comment_control, parent, false);
        } else if (viewType == TYPE_EMPTY) {
            view = inflater.inflate(R.layout.item_comment_empty, parent, false);
        } else {
            // Comments and replies share one layout and differ only by the left indent set in
            // bindComment.
            view = inflater.inflate(R.layout.item_comment, parent, false);
        }
        // An anonymous holder is enough because every bind looks its views up by id.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        View view = holder.itemView;
        if (item instanceof View) {
            // The one header view moves into whichever holder shows it.
            View header = (View) item;
            // If the header already sits in this holder, nothing is done; otherwise it is first
            // detached from its old parent, since adding a view that still has a parent throws.
            if (header.getParent() != view) {
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                ((ViewGroup) view).addView(header);
            }
        } else if (item instanceof ControlSubComment) {
            ControlSubComment control = (ControlSubComment) item;
            TextView text = view.findViewById(R.id.tv_control);
            // The count both picks the plural form and fills its number; e.g. a count of 3 selects
            // the form for 3 and inserts 3 into the text.
            int count = control.getCount();
            switch (control.getControlType()) {
                case LOAD:
                    text.setText(context.getResources().getQuantityString(R.plurals.comment_control_load, count, count));
                    break;
                case OPEN:
                    text.setText(context.getResources().getQuantityString(R.plurals.comment_control_open, count, count));
                    break;
                // Any other control type shows the fixed hide label.
                default:
                    text.setText(R.string.comment_control_hide);
            }
            // The click listener is set on every bind so that a recycled row acts on the control
            // it now shows.
            view.setOnClickListener(v -> listener.onControlClick(control));
        } else if (item instanceof BaseComment) {
            bindComment(view, (BaseComment) item);
        }
    }

    private void bindComment(View view, BaseComment comment) {
        // A hidden comment keeps its position but is made GONE with zero height, so positions
        // still match items.
        boolean hidden = comment.isHide(context);
        view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        // Both states are set on every bind because a recycled row may carry the previous
        // comment's hidden height.
        view.getLayoutParams().height = hidden ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Replies get a 40 dp left indent and top-level comments get 0, which resets recycled
        // reply rows; the other paddings keep the layout's values.
        int indent = comment instanceof SubComment ? AppUtils.dpToPx(context, 40) : 0;
        view.setPadding(indent, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

        ImageView avatar = view.findViewById(R.id.iv_comment_avatar);
        TextView name = view.findViewById(R.id.tv_comment_name);
        TextView time = view.findViewById(R.id.tv_comment_time);
        TextView content = view.findViewById(R.id.tv_comment_content);
        TextView likeCount = view.findViewById(R.id.tv_comment_like_count);
        ImageButton like = view.findViewById(R.id.ib_comment_like);
        TextView reply = view.findViewById(R.id.tv_comment_reply);
        TextView options = view.findViewById(R.id.ib_comment_options);
        TextView modTools = view.findViewById(R.id.ib_comment_mod_tools);
        View pinned = view.findViewById(R.id.tv_comment_pinned);
        View divider = view.findViewById(R.id.v_comment_divider);

        // The placeholder goes in first, so a recycled row never shows the previous author's
        // picture while a new one loads or when there is none.
        avatar.setImageResource(R.drawable.shape_avatar_placeholder);
        // The name is chosen in this order: the hawk, then an anonymous comment or one without an
        // author, then the author's display name; only the last case loads an avatar, and only
        // when its path is not null.
        if (comment.isFromTheHawk()) {
            name.setText(R.string.comment_the_hawk);
        } else if (comment.isAnonymous() || comment.getCreatedBy() == null) {
            name.setText(R.string.comment_anonymous);
        } else {
            name.setText(comment.getCreatedBy().getDisplayName());
            String avatarPath = comment.getCreatedBy().getAvatarPath();
            if (avatarPath != null) {
                ImageLoader.getInstance().displayImage(avatarPath, avatar);
            }
        }
        time.setText(comment.getTimePost());
        // A deleted comment shows a fixed text instead of its content; otherwise mentions are
        // rendered by mentionText.
        content.setText(comment.isDeleted() ? context.getString(R.string.comment_deleted) : mentionText(comment.getContent()));
        pinned.setVisibility(comment.isPinned() ? View.VISIBLE : View.GONE);
        likeCount.setText(String.valueOf(comment.getLikeCount()));
        like.setColorFilter(comment.isLike() ? Color.parseColor("#FF4F6D") : Color.GRAY);
        // The divider shows only when getNextItemType() is 1 or -1; any other value hides it.
        divider.setVisibility(comment.getNextItemType() == 1 || comment.getNextItemType() == -1 ? View.VISIBLE : View.GONE);

        // Comments from the hawk and deleted comments hide like, count, reply and options; mod
        // tools additionally need a current user who is an admin or moderator.
        boolean actions = !comment.isFromTheHawk() && !comment.isDeleted();
        like.setVisibility(actions ? View.VISIBLE : View.GONE);
        likeCount.setVisibility(actions ? View.VISIBLE : View.GONE);
        reply.setVisibility(actions ? View.VISIBLE : View.GONE);
        options.setVisibility(actions ? View.VISIBLE : View.GONE);
        Users me = AppConfigProvider.getInstance(context).getCurrentUser();
        modTools.setVisibility(actions && me != null && me.isAdminOrModerator() ? View.VISIBLE : View.GONE);

        // These listeners are reset on every bind so that each tap refers to the comment now in
        // this row.
        avatar.setOnClickListener(v -> listener.onUserClick(comment));
        name.setOnClickListener(v -> listener.onUserClick(comment));
        like.setOnClickListener(v -> listener.onLikeClick(comment));
        reply.setOnClickListener(v -> listener.onReplyClick(comment));
        options.setOnClickListener(v -> listener.onOptionsClick(comment));
        modTools.setOnClickListener(v -> listener.onModToolsClick(comment));
    }

    // Mentions ("@+{json}") show as their names, coloured.
    private CharSequence mentionText(String content) {
        // Null content gives an empty text rather than failing.
        if (content == null) {
            return "";
        }
        ArrayList<UserTag> tags = new ArrayList<>();
        // parseMentions fills tags, and each tag's position and length are used as offsets into
        // the text it returns.
        SpannableString text = new SpannableString(AppUtils.parseMentions(content, tags));
        for (UserTag tag : tags) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
            // edge of a mention.
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#01BDE5")), tag.position,
                    tag.position + tag.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
