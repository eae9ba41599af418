/*
 * Not an adapter itself: a list adapter asks getViewType for each post, then calls
 * createViewHolder and bindViewHolder with that type. A post is of the video type when a YouTube
 * id can be read from its posted url, and that type gets a VideoPostViewHolder. bindViewHolder
 * sets colours, texts, images and tap handlers afresh on every call. The update methods let a
 * listener redraw the heart, its count and the star after a tap.
 */
package app.shared.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.QuestionDTO;
import com.quabeto.talklife.model.Users;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.shared.core.listener.ItemActionListener;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.util.AppUtils;

/**
 * Builds and fills the view of one post: author, time, category, text (mentions as names,
 * #keywords tappable), photo or YouTube video, heart, star, comment count, share, options and, for
 * staff, mod tools. Taps go to the listener, read at tap time.
 */
public class QuestionViewBuilder {

    /**
     * These are the two values getViewType returns; callers pass the same value back to
     * createViewHolder and bindViewHolder.
     */
    public static final int TYPE_POST = 0;
    public static final int TYPE_VIDEO = 1;
    /**
     * Matches # followed by one or more word characters, so a keyword ends at the first space or
     * punctuation; e.g. in "#sleep, ok" the match is "#sleep".
     */
    private static final Pattern KEYWORD = Pattern.compile("#\\w+");

    private final Context context;
    private final boolean compact;
    public ItemActionListener listener;
    /** On the post's own screen the text is not a link to the post. */
    public boolean isDetailMode;

    /** compact: the text is cut to a few lines, as in a list of posts. */
    public QuestionViewBuilder(Context context, ItemActionListener listener, boolean compact) {
        this.context = context;
        this.listener = listener;
        this.compact = compact;
    }

    /**
     * A post is of the video type only when getYoutubeVideoId returns a non-null id for its posted
     * url.
     */
    public int getViewType(QuestionDTO question) {
        return AppUtils.getYoutubeVideoId(question.getPostedUrl()) != null ? TYPE_VIDEO : TYPE_POST;
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Both types inflate the same layout; only the holder class differs, and the video frame
        // is shown or hidden at bind time.
        View view = LayoutInflater.from(context).inflate(R.layout.item_question, parent, false);
        return viewType == TYPE_VIDEO ? new VideoPostViewHolder(view) : new PostViewHolder(view);
    }

    public void bindViewHolder(int viewType, QuestionDTO q, RecyclerView.ViewHolder viewHolder) {
        // Every holder made by createViewHolder is a PostViewHolder, so this cast holds for both
        // types.
        PostViewHolder holder = (PostViewHolder) viewHolder;
        // The colour index selects the same position in the start, end and flat colour arrays, so
        // it must be within their length.
        int colorIndex = q.getIndexColor(context);
        // Gradient mode draws the card from bottom-left to top-right between the two colours at
        // that index; otherwise a flat colour is used. Both cases use the dark-mode arrays.
        if (AppConfigProvider.getInstance(context).isGradient()) {
            String[] start = context.getResources().getStringArray(R.array.post_gradient_start_colours_dark_mode);
            String[] end = context.getResources().getStringArray(R.array.post_gradient_end_colours_dark_mode);
            holder.contentView.setBackground(new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                    new int[]{Color.parseColor(start[colorIndex]), Color.parseColor(end[colorIndex])}));
        } else {
            holder.contentView.setBackgroundColor(Color.parseColor(
                    context.getResources().getStringArray(R.array.post_colours_dark_mode)[colorIndex]));
        }

        // A post counts as anonymous when it is flagged so or has no author.
        boolean anonymous = q.isIsAnonymous() || q.getCreatedBy() == null;
        // The placeholder goes in first so that a recycled row never shows the previous author's
        // avatar.
        holder.avatar.setImageResource(R.drawable.shape_avatar_placeholder);
        if (anonymous) {
            holder.name.setText(R.string.comment_anonymous);
        } else {
            holder.name.setText(q.getCreatedBy().getDisplayName());
            if (q.getCreatedBy().getAvatarPath() != null) {
                ImageLoader.getInstance().displayImage(q.getCreatedBy().getAvatarPath(), holder.avatar);
            }
            holder.avatar.setOnClickListener(v -> listener.onAvatarClick(q));
            holder.name.setOnClickListener(v -> listener.onUserClick(q.getCreatedBy().getId()));
        }
        holder.time.setText(q.getTimePost());
        // A missing category gives null, and a null or empty name hides the label; a tap passes
        // the post's star state along with the category name.
        String category = q.getCategory() != null ? q.getCategory().getName() : null;
        holder.category.setVisibility(TextUtils.isEmpty(category) ? View.GONE : View.VISIBLE);
        holder.category.setText(category);
        holder.category.setOnClickListener(v -> listener.onKeywordClick(q.isStar(), category));

        holder.content.setText(contentText(q));
        // LinkMovementMethod is what lets the keyword spans receive clicks.
        holder.content.setMovementMethod(LinkMovementMethod.getInstance());
        // Compact mode caps the text at 6 lines; otherwise the line count is unlimited.
        holder.content.setMaxLines(compact ? 6 : Integer.MAX_VALUE);
        holder.content.setOnClickListener(v -> {
            // isDetailMode is read at tap time, so changing it also affects rows already bound.
            if (!isDetailMode) listener.onPostClick(q);
        });

        // The feed photo url takes precedence, the displayed url is the fallback, and with neither
        // the photo view is hidden.
        String photo = !TextUtils.isEmpty(q.getPhotoFeedUrl()) ? q.getPhotoFeedUrl() : q.getDisplayedUrl();
        holder.photo.setVisibility(TextUtils.isEmpty(photo) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(photo)) {
            ImageLoader.getInstance().displayImage(photo, holder.photo);
            holder.photo.setOnClickListener(v -> listener.onImageClick(photo));
        }

        // The heart and star are drawn from the post's current state; each tap hands the listener
        // the opposite state and the views to redraw, leaving the change itself to the listener.
        updateHeartButton(holder.heart, q, q.isHeart());
        updateHeartCount(q, holder.heartCount);
        holder.heart.setOnClickListener(v -> listener.onHeartClick(q, !q.isHeart(), holder.heart, holder.heartCount));
        updateStarButton(holder.star, q, q.isStar());
        holder.star.setOnClickListener(v -> listener.onStarClick(q, !q.isStar(), holder.star));
        // The answer count both picks the plural form and is the number shown.
        holder.commentCount.setText(context.getResources().getQuantityString(R.plurals.post_comment_count, q.getAnswerCount(), q.getAnswerCount()));
        holder.commentCount.setOnClickListener(v -> listener.onCommentClick(q));
        holder.shareView.setOnClickListener(v -> listener.onShareClick(q));
        holder.options.setOnClickListener(v -> listener.onOptionsClick(q));
        Users me = AppConfigProvider.getInstance(context).getCurrentUser();
        // Mod tools show only for a current user who is an admin or moderator.
        holder.modTools.setVisibility(me != null && me.isAdminOrModerator() ? View.VISIBLE : View.GONE);
        holder.modTools.setOnClickListener(v -> listener.onModToolsClick(q));

        // The frame is shown only for the video type, and only a VideoPostViewHolder gets a
        // thumbnail.
        holder.videoFrame.setVisibility(viewType == TYPE_VIDEO ? View.VISIBLE : View.GONE);
        if (viewHolder instanceof VideoPostViewHolder) {
            VideoPostViewHolder video = (VideoPostViewHolder) viewHolder;
            // The thumbnail is fetched from YouTube's image path for the post's video id; no
            // player is created in this class.
            ImageLoader.getInstance().displayImage("https://img.youtube.com/vi/"
                    + AppUtils.getYoutubeVideoId(q.getPostedUrl()) + "/0.jpg", video.thumbnailView);
        }
    }

    public void updateStarButton(ImageButton button, QuestionDTO question, boolean isStarred) {
        // The tint alone shows the state: the starred colour when starred, white otherwise.
        button.setColorFilter(isStarred ? Color.parseColor("#FFC83D") : Color.WHITE);
    }

    public void updateHeartButton(ImageButton button, QuestionDTO question, boolean isHeart) {
        button.setColorFilter(isHeart ? Color.parseColor("#FF4F6D") : Color.WHITE);
    }

    public void updateHeartCount(QuestionDTO question, TextView countView) {
        // The heart count is shown as a plain number.
        countView.setText(String.valueOf(question.getHeartCount()));
    }

    // Mentions show as names; each #keyword opens its search.
    private CharSequence contentText(QuestionDTO q) {
        // Mentions are replaced first so that keywords are found, and their spans placed, in the
        // text actually shown; the mention tags are not kept.
        String text = q.getContent() == null ? "" : AppUtils.parseMentions(q.getContent(), new ArrayList<>());
        SpannableString spannable = new SpannableString(text);
        Matcher m = KEYWORD.matcher(text);
        while (m.find()) {
            String keyword = m.group();
            // Each span captures its own keyword and the post, and calls whichever listener is set
            // at the time of the tap.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onKeywordClick(q.isStar(), keyword);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** A post's views; contentView is the coloured card, contentContainer holds its parts. */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        /**
         * These three are public so that code outside the package can reach the card, the
         * container and the share button.
         */
        public final View contentView;
        public final View contentContainer;
        public final View shareView;
        final ImageView avatar;
        final TextView name;
        final TextView time;
        final TextView category;
        final TextView content;
        final ImageView photo;
        final ImageButton heart;
        final TextView heartCount;
        final ImageButton star;
        final TextView commentCount;
        final TextView options;
        final TextView modTools;
        final View videoFrame;

        public PostViewHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.ll_post_content);
            contentContainer = view.findViewById(R.id.ll_post_container);
            shareView = view.findViewById(R.id.ib_post_share);
            avatar = view.findViewById(R.id.iv_post_avatar);
            name = view.findViewById(R.id.tv_post_name);
            time = view.findViewById(R.id.tv_post_time);
            category = view.findViewById(R.id.tv_post_category);
            content = view.findViewById(R.id.tv_post_content);
            photo = view.findViewById(R.id.iv_post_photo);
            heart = view.findViewById(R.id.ib_post_heart);
            heartCount = view.findViewById(R.id.tv_post_heart_count);
            star = view.findViewById(R.id.ib_post_star);
            commentCount = view.findViewById(R.id.tv_post_comment_count);
            options = view.findViewById(R.id.ib_post_options);
            modTools = view.findViewById(R.id.ib_post_mod_tools);
            videoFrame = view.findViewById(R.id.fl_post_video);
        }
    }

    /** A video post's views: the player goes in videoContainer, under the thumbnail and play button until it is ready. */
    public static class VideoPostViewHolder extends PostViewHolder {
        public final View anchorView;
        public final LinearLayout videoContainer;
        public final ImageView thumbnailView;
        public final View playButtonView;
        public final View videoToggle;

        public VideoPostViewHolder(View view) {
            super(view);
            anchorView = view.findViewById(R.id.ll_post_actions);
            videoContainer = view.findViewById(R.id.ll_post_video_container);
            thumbnailView = view.findViewById(R.id.iv_post_video_thumbnail);
            playButtonView = view.findViewById(R.id.iv_post_video_play);
            videoToggle = view.findViewById(R.id.ib_post_video_toggle);
            // The play button only uncovers the container beneath; this handler starts no playback
            // itself.
            playButtonView.setOnClickListener(v -> {
                thumbnailView.setVisibility(View.GONE);
                playButtonView.setVisibility(View.GONE);
            });
        }
    }
}
