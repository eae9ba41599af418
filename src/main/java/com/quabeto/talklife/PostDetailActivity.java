/*
 * Shows one post with its threaded comments and lets the user react, send a gift, message the
 * author, and write, edit, reply to or delete comments. The post may arrive as an intent extra and
 * is then fetched again by loadPost. On success, loadPost binds the header through bindPost and
 * restarts the list through refreshComments, which either loads one reply thread or pages main
 * comments through loadComments. The shared items list backs the CommentAdapter: each rebuild puts
 * the header view first, followed by main comments, their replies and control rows, and
 * updateCommentItems must run after each change. A new comment passes a server content check in
 * submitComment before sendAnswer posts it. Unsent text is kept per post as a JSON draft list in
 * preferences, and Pusher delivers new comments on the post's channel once a page has loaded.
 */
package com.quabeto.talklife;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quabeto.talklife.model.BaseComment;
import com.quabeto.talklife.model.ControlSubComment;
import com.quabeto.talklife.model.CreatedBy;
import com.quabeto.talklife.model.DraftComment;
import com.quabeto.talklife.model.EditCommentInfo;
import com.quabeto.talklife.model.EmptyComment;
import com.quabeto.talklife.model.LastGiftDTO;
import com.quabeto.talklife.model.MainComment;
import com.quabeto.talklife.model.QuestionDTO;
import com.quabeto.talklife.model.ReactionType;
import com.quabeto.talklife.model.SubComment;
import com.quabeto.talklife.model.UserTag;
import com.quabeto.talklife.model.Users;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;
import com.ogaclejapan.arclayout.ArcLayout;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.rafakob.drawme.DrawMeLinearLayout;

import app.shared.core.AdapterListener;
import app.shared.core.AnimationEndListener;
import app.shared.core.AnimationRepeatListener;
import app.shared.core.CommentCountClickListener;
import app.shared.core.CommentFlagCallback;
import app.shared.core.ContentWarningListener;
import app.shared.core.CreateQuestionCallback;
import app.shared.core.DeleteAnswerCallback;
import app.shared.core.DeleteReplyCallback;
import app.shared.core.EditReplyCallback;
import app.shared.core.FullScreenCallback;
import app.shared.core.GiftAvatarCallback;
import app.shared.core.HeartCallback;
import app.shared.core.LikeAnswerCallback;
import app.shared.core.LikeReplyCallback;
import app.shared.core.MentionTextWatcher;
import app.shared.core.NewCommentCallback;
import app.shared.core.PostAnswerCallback;
import app.shared.core.PostAnswerModelCallback;
import app.shared.core.PostReplyCallback;
import app.shared.core.ReplyListCallback;
import app.shared.core.ScrollListener;
import app.shared.core.SortModeCallback;
import app.shared.core.TouchFeedback;
import app.shared.core.YouTubeInitListener;
import app.shared.core.adapter.CommentAdapter;
import app.shared.core.adapter.QuestionViewBuilder;
import app.shared.core.api.ActivityApiCallback;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import app.shared.core.api.CommentListResponse;
import app.shared.core.api.ContentCheckResponse;
import app.shared.core.api.LikeResponse;
import app.shared.core.api.PostAnswerResponse;
import app.shared.core.api.ReplyListResponse;
import app.shared.common.base.MessageDialog;
import app.shared.core.base.BaseActivity;
import app.shared.core.dialog.OptionListDialog;
import app.shared.core.listener.ItemActionListener;
import app.shared.core.manager.AnalyticsTracker;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.PusherCommentListener;
import app.shared.core.manager.PusherConnectionListener;
import app.shared.core.manager.PusherManager;
import app.shared.core.mention.MentionSuggestions;
import app.shared.core.text.BaseTextWatcher;
import app.shared.core.theme.UsageTracker;
import app.shared.core.util.AppUtils;
import app.shared.core.util.ColorUtils;
import app.shared.core.util.PostMenuHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.connection.ConnectionState;
import com.google.firebase.perf.FirebasePerformance;
import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import shared.media.SerializationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Serves as the click listener for each child of the arc menu, which onCreate wires to this
 * activity. onClick tells the gift, comment and message buttons apart by comparing the clicked
 * view with each button field. Many helper classes such as AdapterListener, ScrollListener and the
 * API callbacks are built with this activity and work on its public fields.
 */
public class PostDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list for the CommentAdapter. It mixes the header View with BaseComment subclasses,
     * ControlSubComment rows and an EmptyComment, so any code that walks it checks instanceof
     * before casting. After any insert or removal, call updateCommentItems, which recomputes each
     * comment's next-item type and notifies the adapter.
     */
    public final List<Object> items = new ArrayList<>();
    /**
     * Hidden at the start of every page load in loadComments. When tapped, it hides itself and
     * reloads the whole post.
     */
    public DrawMeLinearLayout newCommentLayout;
    public RelativeLayout emojiReactionLayoutView;
    public LinearLayout heartLayout;
    public ImageView heartIcon;
    public TextView heartCountView;
    public TextView commentCountView;
    public ImageView emojiReactionView;
    public ImageView emojiReactionBackground;
    public RelativeLayout givenGiftLayout;
    public TextView givenGiftCountView;
    public ImageView givenGiftIcon;
    /**
     * Null until the intent supplies a DTO or loadPost succeeds. Most methods dereference it
     * without a check, so they assume a post is already bound.
     */
    public QuestionDTO question = null;
    /**
     * Set to true when a page request starts. It is cleared on error, and on success only in the
     * branch for a post that is not deleted.
     */
    public boolean isLoading = false;
    public FloatingActionButton giftFab;
    public FloatingActionButton commentFab;
    public FloatingActionButton messageFab;
    public RecyclerView recyclerView;
    public CommentAdapter adapter;
    public EditText commentInput;
    public ImageButton sendButton;
    public RelativeLayout commentLayout;
    public View headerView;
    public LinearLayout headerContainer;
    public ImageView heartAnimationView;
    public View overlayView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Copied from the fetched post when that post has a non-empty channel name. subscribeComments
     * binds nothing while it is empty.
     */
    public String channelName;
    public ArcLayout menuArcLayout;
    public FloatingActionButton menuFab;
    public RelativeLayout rootLayout;
    public CoordinatorLayout bottomMenuLayout;
    public BottomAppBar bottomAppBar;

    /**
     * These display hints come from the intent DTO in onCreate. loadPost copies them onto each
     * freshly fetched DTO, so the values set by the opening screen carry over to the server copy.
     */
    public String latestAction;
    public boolean superHeartHighlight;
    public Users thankYouPostForUser;
    public Integer thankYouPostTypeValue;
    public String highLightUrl;
    public MentionSuggestions mentionSuggestions;
    public YouTubePlayerView youTubePlayerView;
    public boolean showVideoControls;
    /**
     * Set by post and user actions. When it is true, onBackPressed replaces the result with code
     * 101.
     */
    public boolean resultChanged = false;
    /**
     * Mentions typed in the comment input. Each tag records a start position, a length, the
     * display text (key) and the encoded form (value). The send button swaps each intact key for
     * its value.
     */
    public final ArrayList<UserTag> userTags = new ArrayList<>();
    /**
     * Taken from the intent when the screen opens on a reply. When both ids are set,
     * refreshComments loads that reply thread instead of the first page, and loadComments leaves
     * mainCommentId out of the pages. Swipe refresh clears both ids.
     */
    public String postReplyId;
    public String mainCommentId;
    /**
     * Start index in the comment text of the mention being typed. mentionCallback replaces text
     * from this index, clearCommentInput resets it to 0, and restoreDraft reloads it from a draft.
     */
    public int curtag = -1;
    public ImageButton backButton;
    public int colorIndex;
    public int answerCount = 0;

    public QuestionViewBuilder.VideoPostViewHolder headerHolder;

    public BaseTextWatcher textWatcher;

    /**
     * When non-empty, sendAnswer posts a new reply to this answer id instead of a new comment. The
     * comment button and showMentionEditor reset it to null.
     */
    public String replyAnswerId;
    /**
     * Number of main comments added from pages since the last refresh; duplicates and the skipped
     * notification comment are not counted. If it is still 0 after a page of a post that is not
     * deleted, an EmptyComment row is appended.
     */
    public int commentTotal;
    /**
     * Paging cursor returned by each comment page and sent with the next request. refreshComments
     * resets it to null and 0 so the next load starts from the first page.
     */
    public Date nextCursorDate;
    public int nextCursorIndex;
    /**
     * Post colour index from the intent DTO. The default of -1 means none, and bindPost applies
     * any other value to the bound post.
     */
    public int indexColor = -1;
    public boolean isPrivate;
    public boolean isShared;

    /**
     * Replies loaded per main comment id. showSubComments re-inserts from here without a request.
     */
    public final Map<String, List<SubComment>> subCommentsByMain = new HashMap<>();
    /**
     * Reply paging cursor for each main comment id. The value "end" stops insertSubComments from
     * adding a LOAD control. addNewReply seeds it with the new reply's id when a main comment has
     * no cursor yet.
     */
    public final Map<String, String> subCommentCursors = new HashMap<>();

    /**
     * Reset to -1 by refreshComments. Otherwise it holds the raw size of the last page received,
     * including comments that were skipped as duplicates.
     */
    public int lastPageSize = -1;
    public int pageCount;
    public PostMenuHelper postMenuHelper;

    /**
     * Non-null while the input is editing an existing comment. The send button then passes the
     * edited comment to submitComment, saveDraft deletes the draft instead of saving one, and
     * hideCommentInput discards the edit.
     */
    public EditCommentInfo editingComment;
    /**
     * Overwritten by styleReaction with the post's palette colour whenever a reaction is drawn as
     * selected.
     */
    public int headerColor = Color.parseColor("#2a2833");
    /**
     * Stops a second locked-comment dialog from stacking on an open one. Only the positive button
     * clears it again.
     */
    public boolean commentDialogShown = false;
    public int givenGiftTotal = 0;

    /**
     * The ordinal is sent as the order parameter of getComments, so the declaration order matters:
     * MOST_RECENT sends 0, RELEVANT sends 1 and HEART_COUNT sends 2. updateCommentCountLabel maps
     * each mode to its label text.
     */
    public enum SortMode {
        MOST_RECENT,
        RELEVANT,
        HEART_COUNT
    }

    public SortMode sortMode = SortMode.MOST_RECENT;

    // Replaces the typed "@query" with the picked user and records the tag
    public final MentionSuggestions.Callback mentionCallback = new MentionSuggestions.Callback() {
        @Override
        public void onUserSelected(String query, JSONObject user) {
            // A null selection leaves both the text and the tags unchanged.
            if (user == null) {
                return;
            }
            String name = user.optString("Name");
            StringBuilder builder = new StringBuilder(commentInput.getText().toString());
            // The typed query runs from curtag for query.length() characters. For example, with
            // curtag 3 and a 3-character query, characters 3 to 5 are replaced by the name plus a
            // trailing space.
            int start = curtag;
            builder.replace(start, query.length() + start, name + " ");
            // The watcher is detached while the text is set in code, so the replacement does not
            // reach the mention watcher. It is attached again after the tag is recorded.
            commentInput.removeTextChangedListener(textWatcher);
            commentInput.setText(builder.toString());
            commentInput.setSelection(builder.toString().length());
            // The tag length is the name without the trailing space, and the value is "@+"
            // followed by the user's JSON. The send button later matches the key at this position
            // to swap in the value.
            userTags.add(new UserTag(curtag, name.length(), name, "@+" + user.toString()));
            commentInput.addTextChangedListener(textWatcher);
        }
    };

    /**
     * This and the other static forwarders below only call the instance method of the same name on
     * the given activity.
     */
    public static boolean isCommentLocked(PostDetailActivity activity) {
        return activity.isCommentLocked();
    }

    public static void refreshComments(PostDetailActivity activity) {
        activity.refreshComments();
    }

    public static void bindHeartReaction(PostDetailActivity activity) {
        activity.bindHeartReaction();
    }

    public static void updateCommentItems(PostDetailActivity activity) {
        activity.updateCommentItems();
    }

    // Connects to Pusher and listens for new comments on the post's channel
    public static void subscribeComments(PostDetailActivity activity) {
        activity.connectPusher();
        // Without a channel name nothing is subscribed. Pusher is still connected by the line
        // above.
        if (!TextUtils.isEmpty(activity.channelName)) {
            PusherManager manager = PusherManager.getInstance();
            String channel = activity.channelName;
            NewCommentCallback callback = new NewCommentCallback(activity);
            Pusher pusher = PusherManager.pusher;
            // A missing client is only logged, and no listener is bound.
            if (pusher == null) {
                Log.d("PostActivity", "pusher: binding fail");
            } else if (pusher.getChannel(channel) == null) {
                PusherManager.pusher.subscribe(channel);
                // Each "new-comment" event goes through PusherCommentListener to a
                // NewCommentCallback that holds this activity.
                PusherManager.pusher.getChannel(channel).bind("new-comment", new PusherCommentListener(manager, callback));
            }
        }
    }

    public static void loadComments(PostDetailActivity activity) {
        activity.loadComments();
    }

    @Override
    public void onPostActionCompleted() {
        hideLoading();
        resultChanged = true;
    }

    /**
     * Redraws the header parts from question, which must be non-null, and then resets the list to
     * the header alone. Comment rows are not reloaded here, so callers follow up; loadPost, for
     * example, calls refreshComments next.
     */
    public void bindPost() {
        if (indexColor != -1) {
            question.setIndexColor(indexColor);
        }
        bindHeader();
        bindHeader();
        updateCommentCountLabel();
        // The gift badge shows only when a last gift exists and the total is above 0. Otherwise it
        // is hidden.
        if (question.getLastGift() == null) {
            givenGiftLayout.setVisibility(View.GONE);
        } else {
            givenGiftTotal = question.getTotalGift();
            if (givenGiftTotal > 0) {
                updateGiftCount(givenGiftTotal, false);
                givenGiftLayout.setVisibility(View.VISIBLE);

                LastGiftDTO lastGift = question.getLastGift();

                if (lastGift != null) {
                    // The avatar of the last gift loads asynchronously into GiftAvatarCallback.
                    ImageLoader.getInstance().loadImage(lastGift.getAvatarPathGift(), new GiftAvatarCallback(this));
                }
            } else {
                givenGiftLayout.setVisibility(View.GONE);
            }
        }

        // Closes and re-enables the arc menu for the new post before the heart row is bound.
        updateMenuButtons();
        bindHeartReaction();
        emojiReactionView.setVisibility(View.GONE);
        emojiReactionLayoutView.setVisibility(View.GONE);
        emojiReactionBackground.setVisibility(View.GONE);

        // Drops every comment row, so the adapter shows only the header until the comments are
        // loaded again.
        items.clear();
        items.add(headerView);
        updateCommentItems();
    }

    /**
     * Tags are cleared with the text because their positions refer to the old content. curtag goes
     * back to 0, not to its starting value of -1.
     */
    public final void clearCommentInput() {
        commentInput.setText("");
        userTags.clear();
        curtag = 0;
    }

    /**
     * Does nothing without a bound post. Otherwise it removes this post's draft from the stored
     * list and writes the list back.
     */
    public final void deleteDraft() {
        if (question == null) return;
        AppConfigProvider appConfigProvider = AppConfigProvider.getInstance(this);
        String questionID = question.getId();
        List<DraftComment> draftComments = appConfigProvider.getDraftComments();
        // The loop stops right after the removal, because continuing a for-each over a list
        // changed in place would throw ConcurrentModificationException.
        for (DraftComment draftComment : draftComments) {
            if (draftComment.getQuestionID().equals(questionID)) {
                draftComments.remove(draftComment);
                break;
            }
        }
        // The remaining drafts are serialised with Gson under the shared draft key in the "users"
        // store. When the list becomes empty, null is stored instead of "[]".
        if (draftComments.size() > 0) {
            appConfigProvider.saveString("talklife_pref_draft_comment_v2", new Gson().toJson(draftComments), "users");
        } else {
            appConfigProvider.saveString("talklife_pref_draft_comment_v2", null, "users");
        }
    }

    /**
     * Hides the input row and the keyboard, saves or drops the draft, and shows the bottom menu
     * again.
     */
    public final void hideCommentInput() {
        // An edit in progress is discarded. The emptied input then makes saveDraft delete this
        // post's draft rather than save the edit text as a draft.
        if (editingComment != null) {
            editingComment = null;
            clearCommentInput();
        }
        commentLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        saveDraft();

        // The bottom menu was made invisible by showCommentInput; this restores it.
        bottomMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Makes sure the static Pusher client exists and asks it to connect. The client is shared
     * through PusherManager.pusher.
     */
    public final void connectPusher() {
        PusherManager manager = PusherManager.getInstance();
        // The connection callback overrides nothing. Connection state changes are forwarded
        // through PusherConnectionListener to this empty callback.
        PusherManager.ConnectionCallback callback = new PusherManager.ConnectionCallback() {
        };
        // Host, ws port and wss port of the Pusher socket
        PusherOptions options = new PusherOptions();
        options.setHost("ws-eu.pusher.com");
        options.setWsPort(80);
        options.setWssPort(443);
        // PusherManager gets the options after the defaults above and can change the host settings
        // for this context.
        PusherManager.applyHostSetting(this, options);
        // Options are built on every call, but only the first call uses them to create the client.
        // Later calls reuse the existing client unchanged.
        if (PusherManager.pusher == null) {
            PusherManager.pusher = new Pusher("YOUR_PUSHER_APP_KEY", options);
            PusherManager.pusher.getConnection().bind(ConnectionState.ALL, new PusherConnectionListener(manager, callback));
        }
        try {
            // The connection listener is bound once, with the client. Connection failures are only
            // logged.
            PusherManager.pusher.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Disconnects only a client that reports CONNECTED. Other states, a missing client and any
     * exception are left alone or logged.
     */
    public final void disconnectPusher() {
        try {
            if (PusherManager.pusher != null) {
                Pusher pusher = PusherManager.pusher;
                if (pusher.getConnection().getState() == ConnectionState.CONNECTED) {
                    pusher.disconnect();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from onDestroy. It unsubscribes the post's channel before disconnecting, and any
     * failure is only logged.
     */
    public final void releasePusher() {
        try {
            if (!TextUtils.isEmpty(channelName)) {
                PusherManager.getInstance().unsubscribe(channelName);
            }
            disconnectPusher();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests the next page of main comments at the current cursor and appends the new ones to
     * items. A LOAD control row goes under each comment that has replies. Nothing is requested for
     * a missing post or a removed post the viewer may not see.
     */
    public final void loadComments() {
        newCommentLayout.setVisibility(View.GONE);
        // A removed post shows its comments only to the author, admins and lead moderators,
        // and to nobody when the author removed it
        boolean canLoad = false;
        if (question != null) {
            if (question.isDeleted()) {
                if (!question.getCreatedBy().getId().equals(question.getDeletedById())) {
                    if (!question.getCreatedBy().isMe(this)) {
                        Users me = AppConfigProvider.getInstance(this).getCurrentUser();
                        // The viewer must be an admin or a lead moderator. A signed-out viewer (me
                        // null) fails both checks, so comments stay hidden.
                        if (me != null && me.isAdmin() || me != null && me.isModLead()) {
                            canLoad = true;
                        }
                    } else {
                        canLoad = true;
                    }
                }
            } else {
                canLoad = true;
            }
        }
        if (!canLoad) {
            return;
        }
        // A removed post is read in one large page of 100 comments. A live post uses pages of 20.
        int pageSize = question.isDeleted() ? 100 : 20;
        isLoading = true;
        swipeRefresh.setRefreshing(true);

        ApiClient apiClient = ApiClient.getInstance(this);
        String questionId = question.getId();
        // The cursor and sort order are read once here, so the request uses the values from when
        // it was sent, even if the fields change before the reply arrives.
        int cursorIndex = nextCursorIndex;
        Date cursorDate = nextCursorDate;
        int order = sortMode.ordinal();
        ActivityApiCallback callback = new ActivityApiCallback(this, true) {

            @Override
            public void onSuccess(Call call, Object responseObject) {
                CommentListResponse response = (CommentListResponse) responseObject;

                // If the post has been cleared while the request was in flight, the reply is
                // ignored.
                if (question == null) return;

                // The cursor moves forward before any filtering, so comments skipped below are not
                // asked for again.
                nextCursorDate = response.nextDate;
                nextCursorIndex = response.nextIndex;

                List<MainComment> comments = response.comments;

                List<String> fetchCommentIds = new ArrayList<>();

                if (comments != null) {
                    int count = 0;
                    for (MainComment comment : comments) {
                        // skip comments already listed and the one opened from a notification
                        if (findCommentIndex(comment.getId()) != -1 || comment.getId().equals(mainCommentId)) {
                            continue;
                        }
                        items.add(comment);
                        count++;
                        // Replies are not fetched here. Each main comment that has replies gets a
                        // LOAD control carrying its reply count and latest reply time, placed
                        // right after it.
                        int repliesCount = comment.getReplyCount();
                        if (repliesCount > 0) {
                            fetchCommentIds.add(comment.getId());
                            ControlSubComment controlSubComment = new ControlSubComment(ControlSubComment.ControlType.LOAD, comment.getId(), repliesCount, comment.getLatestRepliedAt());
                            items.add(controlSubComment);
                        }
                    }
                    // Only newly added comments count toward commentTotal. For example, a page of
                    // 20 with 2 already listed adds 18 while lastPageSize becomes 20.
                    commentTotal += count;
                    lastPageSize = comments.size();
                }
                PostDetailActivity.this.hideLoading();
                swipeRefresh.setRefreshing(false);
                // For a removed post, the author (unless the author removed it), admins and lead
                // moderators see the delete reason. It appears as a synthetic comment flagged
                // from-the-hawk at index 1, just below the header.
                if (question.isDeleted()) {
                    Users me = AppConfigProvider.getInstance(PostDetailActivity.this).getCurrentUser();
                    if (question.getCreatedBy() != null) {
                        if (!question.getCreatedBy().getId().equals(question.getDeletedById())) {
                            if (question.getCreatedBy().isMe(PostDetailActivity.this) || me.isAdmin() || me.isModLead()) {
                                BaseComment comment = new MainComment();
                                comment.setContent(question.getDeleteReason());
                                comment.setFromTheHawk(true);
                                items.add(1, comment);
                                updateCommentItems();
                            }
                        }
                    }
                } else {
                    // An EmptyComment placeholder is added only when no main comment has been
                    // added since the last refresh.
                    if (commentTotal == 0) {
                        items.add(new EmptyComment());
                    }
                    updateCommentItems();
                    isLoading = false;
                    // Live updates are subscribed once the first page is in. A later call is
                    // harmless because subscribeComments skips a channel that is already
                    // subscribed.
                    subscribeComments(PostDetailActivity.this);
                }
            }

            // On failure, loading and refresh indicators are cleared and live updates are still
            // subscribed, so new comments can arrive even without a page.
            @Override
            public void onError(Call call, int errorCode, String errorBody) {
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                PostDetailActivity.this.hideLoading();
                subscribeComments(PostDetailActivity.this);
            }
        };
        // The call is registered with ApiClient together with its callback before it is enqueued.
        Call<CommentListResponse> call = ApiClientProvider.getInstance(apiClient.context).getService()
                .getComments(questionId, cursorIndex, pageSize, cursorDate, order);
        apiClient.registerCall(callback, call);
        call.enqueue(callback);
    }

    /**
     * Animates each arc child from its place back to the menu button while shrinking it to scale 0
     * over 50 ms, and turns the button back from 45 to 0 degrees. The button's tint and size are
     * restored at once. This reverses toggleMenu.
     */
    public final void closeMenu() {
        menuFab.setSelected(false);
        menuFab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.getColor(this, R.color.app_tint_color)));
        menuFab.setCustomSize(getResources().getDimensionPixelSize(R.dimen.post_menu_circle_bottom_large_size));

        List<Animator> animList = new ArrayList<>();

        // Children are collected from last to first. All animators then run together in one
        // AnimatorSet.
        for (int i = menuArcLayout.getChildCount() - 1; i >= 0; i--) {
            View childView = menuArcLayout.getChildAt(i);

            // The target offset is the menu button's position relative to the child, lifted by the
            // animation offset dimension. It is the same offset toggleMenu starts from.
            float fx = menuFab.getX() - childView.getX();
            float fy = menuFab.getY() - childView.getY() - getResources().getDimensionPixelSize(R.dimen.post_menu_circle_animation_offset);

            Animator animator = ObjectAnimator.ofPropertyValuesHolder(
                    childView,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                    PropertyValuesHolder.ofFloat("translationX", 0f, fx),
                    PropertyValuesHolder.ofFloat("translationY", 0f, fy));

            animator.setInterpolator(new DecelerateInterpolator());
            // AnimationEndListener is given the child view and runs when that child's collapse
            // animation ends.
            animator.addListener(new AnimationEndListener(this, childView));
            animator.setDuration(50);

            animList.add(animator);
        }
        // The button's rotation from 45 back to 0 degrees plays in the same set as the children.
        animList.add(ObjectAnimator.ofPropertyValuesHolder(
                menuFab, PropertyValuesHolder.ofFloat("rotation", 45f, 0f)));

        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(animList);
        animationSet.start();
    }

    /**
     * Tells whether the current user may not comment. Admins are never locked. isABC users who are
     * lead moderators or senior moderators are not locked either. Everyone else is locked when the
     * post's comments are locked or the owner has blocked them. A signed-in user is required,
     * since me is dereferenced.
     */
    public final boolean isCommentLocked() {
        AppConfigProvider provider = AppConfigProvider.getInstance(this);
        Users me = provider.getCurrentUser();
        if (me.isAdmin()) {
            return false;
        } else if (me.isABC()) {
            if (me.isModLead()) {
                return false;
            }
            if (me.getUserRole() == Users.UserRole.SENIOR_MODERATOR.getValue()) {
                return false;
            }
        }
        // Users with the isABC flag but neither of those roles fall through to the same post
        // checks as ordinary users.
        if (question.isLockComment() || question.isBlockedByOwner()) {
            return true;
        }
        return false;
    }

    /**
     * Shows the gift icon and plays the looping fade animation once forward and once back,
     * starting after a 2-second offset. AnimationRepeatListener receives the animation events.
     */
    public void animateGiftIcon() {
        givenGiftIcon.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_loop);
        animation.setRepeatMode(Animation.REVERSE);
        // With REVERSE mode, a repeat count of 1 means one forward pass plus one reverse pass.
        animation.setRepeatCount(1);
        animation.setStartOffset(2000);
        animation.setAnimationListener(new AnimationRepeatListener(this));
        givenGiftIcon.startAnimation(animation);
    }

    /**
     * Loads this post's saved draft, if one exists, into the input with its tags and mention
     * index, and puts the cursor at the end. Without a draft the input is left as it is.
     */
    public void restoreDraft() {
        AppConfigProvider provider = AppConfigProvider.getInstance(this);
        String questionID = question.getId();

        DraftComment draft = null;

        // Drafts are matched by question id, and the first match wins.
        for (DraftComment draftComment : provider.getDraftComments()) {
            if (draftComment.getQuestionID().equals(questionID)) {
                draft = draftComment;
                break;
            }
        }

        if (draft != null) {
            commentInput.setText(draft.getContent());
            userTags.clear();
            userTags.addAll(draft.getUserTags());
            curtag = draft.getCurtag();
            commentInput.setSelection(commentInput.getText().toString().length());
        }
    }

    /**
     * Fetches the bound post again by id. Through loadPost this also rebinds the header and
     * reloads the comments. It does nothing when no post is bound.
     */
    public final void reloadPost() {
        if (question == null) return;
        loadPost(question.getId());
    }

    /**
     * Clears the reply caches and paging state, reduces the list to the header, and starts loading
     * again. The next page begins from the first cursor.
     */
    public final void refreshComments() {
        subCommentCursors.clear();
        subCommentsByMain.clear();
        items.clear();
        items.add(headerView);
        updateCommentItems();
        lastPageSize = -1;
        nextCursorDate = null;
        nextCursorIndex = 0;
        isLoading = false;
        commentTotal = 0;
        // Opened on a reply: load that thread first, otherwise the first page of comments
        if (!TextUtils.isEmpty(postReplyId) && !TextUtils.isEmpty(mainCommentId)) {
            if (question != null) {
                swipeRefresh.setRefreshing(true);
                ApiClient apiClient = ApiClient.getInstance(this);
                String questionId = question.getId();
                ReplyListCallback callback = new ReplyListCallback(this, this, true);
                // The reply thread is requested only for a signed-in user. ReplyListCallback
                // receives the result, and otherwise the refresh indicator stays on.
                if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                    Call<ReplyListResponse> call = ApiClientProvider.getInstance(apiClient.context).getService()
                            .getReplies(questionId, mainCommentId, postReplyId);
                    apiClient.registerCall(callback, call);
                    call.enqueue(callback);
                }
            }
        } else {
            // Clearing the reply ids here means later pages no longer skip the main comment that
            // came from a notification.
            postReplyId = null;
            mainCommentId = null;
            loadComments();
        }
    }

    /**
     * Builds a fresh post view holder in detail mode, binds the post, and puts it into the header
     * container in place of the old one. Video posts also get the shared YouTube player and the
     * bottom PostMenuHelper.
     */
    public final void bindHeader() {
        QuestionViewBuilder viewBuilder = new QuestionViewBuilder(this, null, false);
        viewBuilder.isDetailMode = true;
        int viewType = viewBuilder.getViewType(question);
        RecyclerView.ViewHolder holder = viewBuilder.createViewHolder(headerContainer, viewType);
        viewBuilder.bindViewHolder(viewType, question, holder);
        QuestionViewBuilder.PostViewHolder postHolder = (QuestionViewBuilder.PostViewHolder) holder;
        // Clicks in the header go through this listener: profile and image links, the options and
        // mod-tool menus, keyword search, star and heart. Post, share and comment clicks do
        // nothing here.
        viewBuilder.listener = new ItemActionListener() {
            @Override
            public void onUserClick(String userId) {
                openProfile(userId);
            }

            @Override
            public void onImageClick(String imagePath) {
                Intent intent = new Intent(PostDetailActivity.this, ViewImageActivity.class);
                intent.putExtra("URL", imagePath);
                startActivity(intent);
            }

            @Override
            public void onAvatarClick(QuestionDTO q) {
                openProfile(q.getCreatedBy().getId());
            }

            // Options for a removed post are offered only to admins. For anyone else the tap does
            // nothing.
            @Override
            public void onOptionsClick(QuestionDTO q) {
                Users me = AppConfigProvider.getInstance(PostDetailActivity.this).getCurrentUser();
                if (q != null && q.isDeleted() && !me.isAdmin()) {
                    return;
                }
                showPostOptions(q, false);
            }

            @Override
            public void onKeywordClick(boolean isStarred, String keyword) {
                Intent intent = new Intent(PostDetailActivity.this, SearchKeywordActivity.class);
                intent.putExtra("KEYWORD", keyword);
                startActivity(intent);
            }

            @Override
            public void onModToolsClick(QuestionDTO q) {
                showPostOptions(q, true);
            }

            // Starring is ignored on removed posts and gated on login, suspension and app access.
            // It is then applied locally and sent. The response handlers are empty, so the local
            // star state stays as set.
            @Override
            public void onStarClick(QuestionDTO q, boolean isStarred, ImageButton starIcon) {
                if (q.isDeleted()) return;

                Users me = AppConfigProvider.getInstance(PostDetailActivity.this).getCurrentUser();
                if (me == null) {
                    showLoginRequired();
                    return;
                }
                if (me.isSuspended()) {
                    showSuspendedDialog();
                    return;
                }
                if (!me.isAllowToUseApp()) {
                    showNotAllowedDialog();
                    return;
                }

                q.setStar(isStarred);

                viewBuilder.updateStarButton(starIcon, q, isStarred);
                ApiClient.getInstance(PostDetailActivity.this).react(q.getId(), ReactionType.STAR.getValue(), isStarred, new ActivityApiCallback(PostDetailActivity.this, false) {
                    @Override
                    public void onSuccess(Call call, Object responseObject) {
                    }

                    @Override
                    public void onError(Call call, int errorCode, String errorBody) {
                    }
                });
                AnalyticsTracker.getInstance(PostDetailActivity.this).logEvent(getString(R.string.event_star_post));
            }

            // Hearting is updated optimistically: the flag and count change, the header is
            // redrawn, and the request is sent afterwards. For example, an unhearted post with 5
            // hearts shows 6 at once.
            @Override
            public void onHeartClick(QuestionDTO q, boolean isHeart, ImageButton heartButton, TextView heartCount) {
                if (q.isDeleted()) return;
                Users me = AppConfigProvider.getInstance(PostDetailActivity.this).getCurrentUser();
                if (me == null) {
                    showLoginRequired();
                    return;
                }
                if (me.isSuspended()) {
                    showSuspendedDialog();
                    return;
                }
                if (!me.isAllowToUseApp()) {
                    showNotAllowedDialog();
                    return;
                }
                q.setHeart(isHeart);
                int heartCountValue = q.getHeartCount();
                if (isHeart) {
                    heartCountValue = heartCountValue + 1;
                    ColorUtils.playHeartAnimation(heartAnimationView, overlayView);
                } else {
                    heartCountValue = heartCountValue - 1;
                }
                q.setHeartCount(heartCountValue);

                viewBuilder.updateHeartButton(heartButton, q, isHeart);
                viewBuilder.updateHeartCount(q, heartCount);
                bindHeartReaction();

                // On error, the flag and count are rolled back. In the example, the count returns
                // from 6 to 5.
                ApiClient.getInstance(PostDetailActivity.this).react(q.getId(), ReactionType.HEART.getValue(), isHeart, new ActivityApiCallback(PostDetailActivity.this, true) {
                    @Override
                    public void onSuccess(Call call, Object responseObject) {
                    }

                    @Override
                    public void onError(Call call, int errorCode, String errorBody) {
                        // roll the optimistic update back
                        q.setHeart(!isHeart);
                        int heartCountValue = q.getHeartCount();
                        if (isHeart) {
                            heartCountValue = heartCountValue - 1;
                        } else {
                            heartCountValue = heartCountValue + 1;
                        }
                        q.setHeartCount(heartCountValue);
                        viewBuilder.updateHeartButton(heartButton, q, !isHeart);
                        viewBuilder.updateHeartCount(q, heartCount);
                        bindHeartReaction();
                    }
                });
                AnalyticsTracker.getInstance(PostDetailActivity.this).logEvent(getString(R.string.event_gave_reaction));
            }

            @Override
            public void onPostClick(QuestionDTO q) {
            }

            @Override
            public void onPostAction(QuestionDTO q, boolean value) {
            }

            @Override
            public void onShareClick(QuestionDTO q) {
            }

            @Override
            public void onCommentClick(QuestionDTO q) {
            }
        };

        // Only one header view is kept: earlier ones are removed before the new holder's view is
        // added.
        headerContainer.removeAllViews();
        headerContainer.addView(postHolder.itemView);
        LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) postHolder.contentView.getLayoutParams();
        headerLayoutParams.setMargins(0, 0, 0, 0);
        headerLayoutParams.setMarginEnd(0);
        headerLayoutParams.setMarginStart(0);
        postHolder.contentView.setLayoutParams(headerLayoutParams);

        // The content is padded with the detail margin on both sides and the top margin on top,
        // after the holder's own margins are zeroed above.
        int defaultTopMargin = getResources().getDimensionPixelSize(R.dimen.post_detail_top_margin);
        int postDetailMargin = getResources().getDimensionPixelSize(R.dimen.post_detail_margin_size);

        postHolder.contentContainer.setPadding(postDetailMargin, defaultTopMargin, postDetailMargin, 0);
        // Only video posts set headerHolder and postMenuHelper. The share button is hidden on this
        // screen.
        if (postHolder instanceof QuestionViewBuilder.VideoPostViewHolder) {
            QuestionViewBuilder.VideoPostViewHolder itemHeader = (QuestionViewBuilder.VideoPostViewHolder) postHolder;
            headerHolder = itemHeader;

            itemHeader.shareView.setVisibility(View.GONE);

            // The post menu attaches to the bottom menu layout and anchors to the video holder's
            // anchor view.
            postMenuHelper = new PostMenuHelper(this, null, bottomMenuLayout, itemHeader.anchorView);

            // The video id comes from the post's URL. It is used only when the player is first
            // created below.
            String videoId = AppUtils.getYoutubeVideoId(question.getPostedUrl());

            // The player is created once and moved into the new header
            if (youTubePlayerView == null) {
                youTubePlayerView = (YouTubePlayerView) LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.layout_youtube_item, null, false);
                // The player observes this activity's lifecycle. Automatic initialisation is
                // turned off so initialize can pass YouTubeInitListener with the video id.
                getLifecycle().addObserver(youTubePlayerView);
                youTubePlayerView.setEnableAutomaticInitialization(false);
                youTubePlayerView.initialize(new YouTubeInitListener(this, videoId), false);
                youTubePlayerView.addFullScreenListener(new FullScreenCallback(this));
            }

            // A View may have only one parent, so the player is detached from the previous header
            // before it is added to the new container. Otherwise addView would throw
            // IllegalStateException.
            if (youTubePlayerView.getParent() != null) {
                ((ViewGroup) youTubePlayerView.getParent()).removeView(youTubePlayerView);
            }

            if (itemHeader.videoContainer != null) {
                itemHeader.videoContainer.removeAllViews();
                itemHeader.videoContainer.addView(youTubePlayerView);
                itemHeader.videoContainer.setVisibility(View.VISIBLE);
                // With controls enabled, the thumbnail and play button are hidden and the
                // full-screen toggle is shown.
                if (showVideoControls) {
                    itemHeader.thumbnailView.setVisibility(View.GONE);
                    itemHeader.playButtonView.setVisibility(View.GONE);
                    headerHolder.videoToggle.setVisibility(View.VISIBLE);
                }
                // The toggle switches the shared player between full screen and normal view.
                headerHolder.videoToggle.setOnClickListener(view -> {
                    if (youTubePlayerView.isFullScreen()) {
                        youTubePlayerView.exitFullScreen();
                    } else {
                        youTubePlayerView.enterFullScreen();
                    }
                });
            }
        }
    }

    // Marks each comment with the type of the item after it and refreshes the list
    public final void updateCommentItems() {
        // Next-item codes: 2 when the next row is a SubComment, 1 for a MainComment, 3 for a
        // ControlSubComment, and -1 for anything else or the last row. For example, in header,
        // main A, reply, LOAD control, main A gets 2 and the reply gets 3.
        for (Object object : items) {
            if (!(object instanceof BaseComment)) {
                continue;
            }
            BaseComment baseComment = (BaseComment) object;
            int currentIndex = items.indexOf(baseComment);
            if ((currentIndex + 1) >= items.size()) {
                baseComment.setNextItemType(-1);
                continue;
            }
            if (items.get(currentIndex + 1) instanceof SubComment) {
                baseComment.setNextItemType(2);
            } else if (items.get(currentIndex + 1) instanceof MainComment) {
                baseComment.setNextItemType(1);
            } else if (items.get(currentIndex + 1) instanceof ControlSubComment) {
                baseComment.setNextItemType(3);
            } else {
                baseComment.setNextItemType(-1);
            }
        }
        // The whole adapter is refreshed after every recomputation.
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the typed text as this post's draft, or deletes the draft when the input is empty or
     * an edit is in progress. Nothing happens without a bound post.
     */
    public final void saveDraft() {
        if (question == null) return;

        AppConfigProvider appConfigProvider = AppConfigProvider.getInstance(this);
        boolean isInputEmpty = commentInput.getText().toString().equals("");

        if (isInputEmpty || editingComment != null) {
            deleteDraft();
        } else {
            // The draft stores the current text, the post id, the current time in milliseconds,
            // the mention tags and curtag. Its comment id is null.
            DraftComment draft = new DraftComment(null, commentInput.getText().toString(), question.getId(), new Date().getTime(), userTags, curtag);

            boolean draftFound = false;
            // An existing draft for the post is updated in place. Otherwise the new one is
            // appended, so the list holds at most one draft per post.
            List<DraftComment> draftComments = appConfigProvider.getDraftComments();
            for (DraftComment draftComment : draftComments) {
                String questionID = draftComment.getQuestionID();
                if (questionID.equals(draft.getQuestionID())) {
                    draftComment.setCommentID(draft.getCommentID());
                    draftComment.setContent(draft.getContent());
                    draftComment.setCreatedAt(draft.getCreatedAt());
                    draftComment.setCurtag(draft.getCurtag());
                    draftComment.setUserTags(draft.getUserTags());
                    draftFound = true;
                    break;
                }
            }
            if (!draftFound) {
                draftComments.add(draft);
            }
            // The whole list is written back as JSON under the same key deleteDraft and
            // restoreDraft use.
            appConfigProvider.saveString("talklife_pref_draft_comment_v2", new Gson().toJson(draftComments), "users");
        }
    }

    /**
     * Shows the post's heart count and style, and wires the heart row to toggle the heart.
     */
    public final void bindHeartReaction() {
        heartCountView.setText("" + question.getHeartCount());
        styleReaction(ReactionType.HEART, question.isHeart(), heartLayout, null, heartCountView, heartIcon);
        // Taps are ignored on removed posts and on the user's own post. A post blocked by its
        // owner shows a message. Login, suspension and app-access gates come before the toggle.
        heartLayout.setOnClickListener(view -> {
            if (question.isDeleted()) return;
            if (question.isBlockedByOwner()) {
                showMessage("We’re sorry - sending heart on this post is no longer available.");
                return;
            }
            Users me = AppConfigProvider.getInstance(this).getCurrentUser();
            if (me == null) {
                showLoginRequired();
                return;
            }
            if (me.isSuspended()) {
                showSuspendedDialog();
                return;
            }
            if (!me.isAllowToUseApp()) {
                showNotAllowedDialog();
                return;
            }
            if (question.getCreatedBy() != null && question.getCreatedBy().isMe(this)) {
                return;
            }
            // Toggles the heart and adjusts the count. For example, a hearted post at 7 becomes
            // unhearted at 6, and an unhearted one at 7 becomes hearted at 8 with the heart
            // animation.
            boolean isHearted = question.isHeart();
            int heartCountValue = question.getHeartCount();
            if (isHearted) {
                isHearted = !isHearted;
                heartCountValue = heartCountValue - 1;
            } else {
                isHearted = !isHearted;
                heartCountValue = heartCountValue + 1;
                ColorUtils.playHeartAnimation(heartAnimationView, overlayView);
            }
            styleReaction(ReactionType.HEART, isHearted, heartLayout, null, heartCountView, heartIcon);
            // The request is sent before the post object is updated. HeartCallback receives the
            // reply, and the header is rebuilt afterwards so it shows the new state.
            ApiClient.getInstance(this).react(question.getId(), ReactionType.HEART.getValue(), isHearted, new HeartCallback(this, this, false));
            AnalyticsTracker.getInstance(this).logEvent(getString(R.string.event_gave_reaction));
            question.setHeart(isHearted);
            question.setHeartCount(heartCountValue);
            heartCountView.setText("" + heartCountValue);
            bindHeader();
        });
    }

    /**
     * Hides and closes the arc menu, then enables its buttons for this post. With no post, all
     * three buttons are disabled.
     */
    public final void updateMenuButtons() {

        menuArcLayout.setVisibility(View.INVISIBLE);
        closeMenu();

        if (question == null) {
            giftFab.setEnabled(false);
            messageFab.setEnabled(false);
            commentFab.setEnabled(false);

            return;
        }

        // The author can only comment. On an anonymous post by someone else, messaging is disabled
        // but gifts and comments are allowed. Otherwise all three buttons are enabled.
        if (question.getCreatedBy().isMe(this)) {
            giftFab.setEnabled(false);
            messageFab.setEnabled(false);
            commentFab.setEnabled(true);
        } else if (question.isIsAnonymous() && !question.getCreatedBy().isMe(this)) {
            giftFab.setEnabled(true);
            messageFab.setEnabled(false);
            commentFab.setEnabled(true);
        } else {
            giftFab.setEnabled(true);
            messageFab.setEnabled(true);
            commentFab.setEnabled(true);
        }

    }

    /**
     * Shows why commenting is unavailable: the owner's block message or the generic locked
     * message.
     */
    public final void showLockedCommentDialog() {
        // The guard keeps a second dialog from opening while one is showing. The dialog's positive
        // button clears it.
        if (!commentDialogShown) {
            commentDialogShown = true;
            String message;
            if (question.isBlockedByOwner()) {
                message = "We’re sorry - commenting on this post is no longer available.";
            } else {
                message = getString(R.string.msg_lock_comment);
            }
            showDialog(
                    new MessageDialog(null, message, getString(R.string.str_ok),
                            null, new MessageDialog.Listener() {
                        @Override
                        public void onPositive() {
                            commentDialogShown = false;
                        }

                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onDismiss() {
                        }
                    }
                    )
            );
        }
    }

    /**
     * Closes the menu, shows the input row with focus and a forced soft keyboard, and hides the
     * bottom menu.
     */
    public final void showCommentInput() {
        closeMenu();
        commentLayout.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
        // INVISIBLE keeps the bottom menu's space in the layout while the input is open.
        // hideCommentInput makes it visible again.
        bottomMenuLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the header and shows the sort label with the comment count. For example, "Most
     * Recent - 1 Comment" or "Best Comments - 12 Comments". The label is hidden when the count is
     * 0.
     */
    public final void updateCommentCountLabel() {
        bindHeader();
        if (question.getAnswerCount() > 0) {
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(
                    (
                    sortMode == SortMode.MOST_RECENT ? "Most Recent" :
                    sortMode == SortMode.RELEVANT ? "Most Relevant" :
                    sortMode == SortMode.HEART_COUNT ? "Best Comments" : ""
                    ) +
                            " - " + question.getAnswerCount() + (question.getAnswerCount() > 1 ? " Comments" : " Comment")
            );
        } else {
            commentCountView.setVisibility(View.GONE);
        }

    }

    @Override
    public void setupContentView() {
        setContentView(R.layout.activity_v154_post);
    }

    /**
     * Returns the index of the MainComment row with the given id, or -1. Only main comment rows
     * are checked, and a comment without an id never matches.
     */
    public final int findCommentIndex(String mainCommentId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof MainComment) {
                MainComment mainComment = (MainComment) items.get(i);
                if (mainComment != null && mainComment.getId() != null && mainComment.getId().equals(mainCommentId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Fetches the post by id with the loading indicator shown. On success it copies the opening
     * screen's display hints onto the result, replaces question, binds it, and reloads its
     * comments. On error it only hides the indicator.
     */
    public final void loadPost(String questionId) {
        ApiClient.getInstance(this).getQuestion(questionId, new ActivityApiCallback(this, true) {
            @Override
            public void onSuccess(Call call, Object responseObject) {
                QuestionDTO dto = (QuestionDTO) responseObject;
                if (dto != null) {
                    // These fields came from the intent DTO in onCreate and are copied onto the
                    // server's copy here.
                    dto.setHighLightUrl(highLightUrl);
                    dto.setLatestAction(latestAction);
                    dto.setSuperHeartHighlight(superHeartHighlight);
                    dto.setThankYouPostForUser(thankYouPostForUser);
                    dto.setThankYouPostTypeValue(thankYouPostTypeValue);
                    dto.setPrivate(isPrivate);
                    dto.setShared(isShared);
                    answerCount = dto.getAnswerCount();
                    // The post is replaced before bindPost and refreshComments, because both read
                    // question.
                    question = dto;
                    bindPost();
                    refreshComments();
                    PostDetailActivity.this.hideLoading();
                    // channelName is set after refreshComments has started its request. The
                    // subscription happens in that request's callback, which runs later.
                    if (!TextUtils.isEmpty(question.getChannelName())) {
                        channelName = question.getChannelName();
                    }
                }
            }

            @Override
            public void onError(Call call, int errorCode, String errorBody) {
                PostDetailActivity.this.hideLoading();
            }
        });
        // The indicator is shown after the request is enqueued. Both callbacks hide it.
        showLoading();
    }

    // Removes the replies shown right below the given main comment
    public final void removeSubComments(String mainCommentId) {
        // Walks forward from the main comment and collects the SubComment rows of the same main
        // comment, stopping at the first other row. If the main comment is missing, the walk
        // starts at the header and stops at once.
        int index = findCommentIndex(mainCommentId);
        List<SubComment> removed = new ArrayList<>();
        while (true) {
            index++;
            if (index >= items.size() || !(items.get(index) instanceof SubComment)) {
                break;
            }
            SubComment comment = (SubComment) items.get(index);
            if (!comment.getMainCommentId().equals(mainCommentId)) {
                break;
            }
            removed.add(comment);
        }
        // Only the collected rows are removed. The control row and the cached replies stay.
        items.removeAll(removed);
    }

    /**
     * Removes the first control row for the main comment and returns it, or returns null if none
     * exists. insertSubComments uses the returned row's type to choose the next control.
     */
    public final ControlSubComment removeControlItem(String mainCommentId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ControlSubComment) {
                ControlSubComment comment = (ControlSubComment) items.get(i);
                if (comment.getMainCommentId().equals(mainCommentId)) {
                    items.remove(comment);
                    return comment;
                }
            }
        }
        return null;
    }

    @Override
    public String getScreenName() {
        return getString(R.string.post_detail_screen);
    }

    /**
     * Request code 1 is the gift screen started from onClick. On RESULT_OK the post is reloaded
     * and a success dialog is shown. Request code 105 reloads the post whatever the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1) {
            if (requestCode == 105) {
                reloadPost();
            }
        } else if (resultCode == RESULT_OK) {
            loadPost(question.getId());
            showDialog(new MessageDialog(null, getString(R.string.msg_give_lift_successful_notify), getString(R.string.str_ok), null, null));
        }
    }

    /**
     * Back steps through the layers in order: an open menu closes, then an open input hides, then
     * a full-screen video exits. Only then does the screen finish with its result.
     */
    @Override
    public void onBackPressed() {
        if (menuFab.isSelected()) {
            closeMenu();
            return;
        }
        if (commentLayout.getVisibility() == View.VISIBLE) {
            hideCommentInput();
        } else if (youTubePlayerView != null && youTubePlayerView.isFullScreen()) {
            youTubePlayerView.exitFullScreen();
        } else {
            // The bound post is returned with RESULT_OK so the caller can update its copy.
            if (question != null) {
                try {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("talklife.intent.question.dto", question);
                    setResult(RESULT_OK, returnIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // setResult(int) clears the result data, so code 101 also drops the post extra set
            // above.
            if (resultChanged) {
                setResult(101);
            }
            finish();
        }
    }

    /**
     * Handles the three arc menu buttons. A removed post ignores every button except comment, and
     * a signed-out user is asked to log in first.
     */
    @Override
    public void onClick(View v) {
        if (question.isDeleted() && !v.equals(commentFab)) {
            return;
        }
        Users me = AppConfigProvider.getInstance(this).getCurrentUser();
        if (me == null) {
            showLoginRequired();
            return;
        }

        // The gift button checks suspension, app access and the owner's block. It then opens the
        // gift screen with the author, post id and anonymity flag, using request code 1.
        if (v.equals(giftFab)) {

            if (me.isSuspended()) {
                showSuspendedDialog();
                return;
            }
            if (!me.isAllowToUseApp()) {
                showNotAllowedDialog();
                return;
            }

            if (question.isBlockedByOwner()) {
                showMessage("We’re sorry - sending gift on this post is no longer available.");
                return;
            }
            closeMenu();

            Intent intent = new Intent(this, GiftActivity.class);
            intent.putExtra("talklife.intent.talklife_createdby_parcelable", question.getCreatedBy());
            intent.putExtra("talklife.intent.talklife_question_id", question.getId());
            intent.putExtra("talklife.intent.is.anonymous", String.valueOf(question.isIsAnonymous()));
            startActivityForResult(intent, 1);

        } else if (v.equals(commentFab)) {
            // A locked post shows the locked dialog. Otherwise suspension and access are checked
            // before the input opens.
            if (isCommentLocked()) {
                showLockedCommentDialog();
            } else {
                if (me.isSuspended()) {
                    showSuspendedDialog();
                    return;
                }
                if (!me.isAllowToUseApp()) {
                    showNotAllowedDialog();
                    return;
                }
                // On a removed post that the author did not remove themselves, the author gets a
                // prefilled review request to the admins. Admins and lead moderators get an empty
                // input. If the author removed the post, the button does nothing.
                if (question.isDeleted()) {
                    if (!question.getCreatedBy().getId().equals(question.getDeletedById())) {
                        if (question.getCreatedBy().isMe(this)) {
                            // the author asks the admins to review the removed post
                            closeMenu();
                            editingComment = null;
                            clearCommentInput();

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("Id", "1");
                                jsonObject.put("Name", "@admins");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            curtag = 0;

                            commentInput.setText("@admins " + "\n" + "Please Review My Post\nMy post was removed and I would like some additional information please.\n");
                            // The tag covers the first 8 characters, exactly "@admins " with its
                            // trailing space, so the send button can swap it for the encoded
                            // value.
                            userTags.add(new UserTag(curtag, 8, "@admins ", "@+" + jsonObject.toString()));

                            commentInput.setSelection(commentInput.getText().toString().length());
                            showCommentInput();
                        } else if (me.isAdmin() || me.isModLead()) {
                            closeMenu();
                            editingComment = null;
                            clearCommentInput();

                            showCommentInput();
                        }
                    }
                } else {
                    // On a live post the input starts from this post's draft, if one exists.
                    closeMenu();
                    editingComment = null;
                    clearCommentInput();
                    restoreDraft();
                    showCommentInput();
                }

            }
            // The comment button always starts a top-level comment, so any pending reply target is
            // cleared.
            replyAnswerId = null;

        } else if (v.equals(messageFab)) {

            // Messaging checks app access and the owner's block. It then opens a private chat with
            // the author's id, name and avatar. Nothing opens for a removed post.
            if (!me.isAllowToUseApp()) {
                showNotAllowedDialog();
                return;
            }

            if (question.isBlockedByOwner()) {
                showMessage("We’re sorry but you are no longer able to message this account.");
                return;
            }

            closeMenu();
            if (question != null && !question.isDeleted()) {
                String name = null;
                String avatar = null;
                if (question.getCreatedBy() != null) {
                    name = question.getCreatedBy().getDisplayName();
                    avatar = question.getCreatedBy().getAvatarPath();
                }
                openPrivateChat(question.getCreatedBy().getId(), name, avatar);
            }
        }
    }

    /**
     * Finds the views, connects Pusher, and sets up the adapter and header. It binds the intent
     * DTO at once if present, fetches the post again, and wires every listener. The performance
     * trace covers this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace trace = FirebasePerformance.startTrace("PostDetailActivity");
        super.onCreate(savedInstanceState);

        giftFab = findViewById(R.id.fab_gif);
        commentFab = findViewById(R.id.fab_comment);
        messageFab = findViewById(R.id.fab_message);

        recyclerView = findViewById(R.id.rv_data);
        commentInput = findViewById(R.id.et_comment);
        commentLayout = findViewById(R.id.rlCommentLayout);
        sendButton = findViewById(R.id.ib_send);
        heartAnimationView = findViewById(R.id.iv_heart_animation);
        overlayView = findViewById(R.id.v_overlay);
        swipeRefresh = findViewById(R.id.srl_refresh);
        menuArcLayout = findViewById(R.id.at_menu);
        menuFab = findViewById(R.id.fab_menu);
        rootLayout = findViewById(R.id.rl_root);
        bottomMenuLayout = findViewById(R.id.cl_bottom_menu);
        backButton = findViewById(R.id.ib_back);
        bottomAppBar = findViewById(R.id.bottom_app_bar);
        newCommentLayout = findViewById(R.id.dl_new_comment);

        // Connects early. subscribeComments connects again and subscribes after the first page
        // arrives.
        connectPusher();
        colorIndex = ColorUtils.getColorIndex(this);
        isAppCreated = false;

        // The adapter must exist before any bindPost call, because bindPost ends in
        // updateCommentItems, which notifies the adapter.
        adapter = new CommentAdapter(this, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The send button starts disabled and dimmed to half opacity.
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.5f);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The header is inflated without a parent and later placed into items as the first row.
        // The reaction and gift views below are looked up inside it and must exist before bindPost
        // runs.
        headerView = layoutInflater.inflate(R.layout.v154_post_detail_view, null);

        headerContainer = headerView.findViewById(R.id.ll_header_container);
        emojiReactionLayoutView = headerView.findViewById(R.id.rl_list_emoji_reacted_avatars);

        LinearLayout llSupport = headerView.findViewById(R.id.ll_support);
        TextView ftvSupportNum = headerView.findViewById(R.id.ftv_support_num);
        TextView tvSupportMessage = headerView.findViewById(R.id.tv_support_title);

        LinearLayout llHug = headerView.findViewById(R.id.ll_hug);
        TextView ftvHugNum = headerView.findViewById(R.id.ftv_hug_num);
        TextView tvHugMessage = headerView.findViewById(R.id.tv_hug_title);

        LinearLayout llOmg = headerView.findViewById(R.id.ll_omg);
        TextView ftvOmgNum = headerView.findViewById(R.id.ftv_omg_num);
        TextView tvOmgMessage = headerView.findViewById(R.id.tv_omg_title);
        heartLayout = headerView.findViewById(R.id.ll_heart);
        heartIcon = headerView.findViewById(R.id.iv_heart);
        heartCountView = headerView.findViewById(R.id.tv_heart_num);

        givenGiftLayout = headerView.findViewById(R.id.rl_given_gift);
        givenGiftCountView = headerView.findViewById(R.id.tv_given_gift_count);
        givenGiftIcon = headerView.findViewById(R.id.iv_given_gift);

        commentCountView = headerView.findViewById(R.id.tv_comment_count);
        emojiReactionView = headerView.findViewById(R.id.iv_emoji_reaction);
        emojiReactionBackground = headerView.findViewById(R.id.iv_emoji_reaction_background);

        // The post id comes from the id extra, or from the DTO extra when that is missing. With
        // neither, the screen finishes at once.
        String questionId = getIntent().getExtras().getString("talklife.intent.post_detail_id");
        postReplyId = getIntent().getExtras().getString("talklife.intent.post_detail_reply_id");
        mainCommentId = getIntent().getExtras().getString("talklife.intent.post_detail_main_comment_id");
        question = (QuestionDTO) getIntent().getSerializableExtra("talklife.intent.question.dto");
        if (questionId == null) {
            questionId = question != null ? question.getId() : null;
            if (questionId == null) {
                finish();
                return;
            }
        }
        if (question != null) {
            indexColor = question.getIndexColor(this);
            latestAction = question.getLatestAction();
            superHeartHighlight = question.isSuperHeartHighlight();
            thankYouPostForUser = question.getThankYouPostForUser();
            thankYouPostTypeValue = question.getThankYouPostTypeValue();
            highLightUrl = question.getHighLightUrl();
            isPrivate = question.isPrivate();
            isShared = question.isShared();
            answerCount = question.getAnswerCount();
            // Binding the intent copy shows the post while loadPost fetches the server version.
            bindPost();
        }

        loadPost(questionId);

        // Add text watcher for mention suggestions
        textWatcher = new MentionTextWatcher(this, this);
        commentInput.addTextChangedListener(textWatcher);

        sendButton.setOnTouchListener(TouchFeedback.touchListener);
        // The send button encodes mentions, drops blank text, and submits either an edit or a new
        // comment. Posts removed by their own author accept nothing.
        sendButton.setOnClickListener(view -> {
            if (question.isDeleted()) {
                if (question.getCreatedBy().getId().equals(question.getDeletedById())) {
                    return;
                }
            }
            swipeRefresh.setRefreshing(true);

            String content = commentInput.getText().toString();

            // Replace each still intact mention with its encoded tag
            int position = 0;

            // Each tag whose key still sits at its recorded position is swapped for its value.
            // position carries the growth from earlier swaps. For example, a 4-character key
            // replaced by a 20-character value shifts every later tag by 16. The tags must be in
            // increasing position order for this offset to stay right.
            for (int i = 0; i < userTags.size(); i++) {
                try {
                    if (userTags.get(i).position < content.length() + position) {
                        String textAtTag = content.substring(userTags.get(i).position + position, userTags.get(i).position + position + userTags.get(i).length);
                        String tagKey = userTags.get(i).key;
                        if (textAtTag.equals(tagKey)) {
                            content = content.substring(0, userTags.get(i).position + position) + userTags.get(i).value + content.substring(userTags.get(i).position + position + userTags.get(i).length);
                            position += userTags.get(i).value.length() - userTags.get(i).length;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // After encoding, blank content only stops the refresh indicator and sends nothing.
            if (AppUtils.isBlank(content)) {
                swipeRefresh.setRefreshing(false);
                return;
            }

            // An edit passes the edited comment to submitComment and leaves edit mode. A new
            // comment passes null. In both cases the date is the current Date as text.
            if (editingComment != null) {
                submitComment(editingComment.getComment(), content, new Date().toString());
                editingComment = null;
            } else {
                submitComment(null, content, new Date().toString());
            }

            AnalyticsTracker.getInstance(this).logEvent(getString(R.string.event_user_commented));
            // The input is hidden and cleared once the submit has started. The content check and
            // the post continue asynchronously.
            hideCommentInput();
            clearCommentInput();

        });

        // The shared open counter in AppConfigProvider goes up by one each time this screen is
        // created.
        int openCount = AppConfigProvider.getInstance(this).openCount;
        AppConfigProvider.getInstance(this).openCount = openCount + 1;

        updateMenuButtons();
        // Dark mode only changes the root background and the bottom bar tint here.
        if (UsageTracker.getInstance(this).isDarkMode()) {
            rootLayout.setBackgroundColor(Color.parseColor("#121212"));
            bottomAppBar.setBackgroundTint(ColorStateList.valueOf(Color.parseColor("#000000")));
        }
        givenGiftLayout.setOnClickListener(view -> {
            Intent i = new Intent(this, GivenGiftActivity.class);
            i.putExtra("talklife.intent.talklife_question_id", question.getId());
            startActivity(i);
        });

        backButton.setOnClickListener(v -> onBackPressed());
        // The menu button toggles the arc, and every arc child uses this activity's onClick.
        menuFab.setOnClickListener(this::toggleMenu);

        int n = menuArcLayout.getChildCount();
        for (int i = 0; i < n; i++) {
            menuArcLayout.getChildAt(i).setOnClickListener(this);
        }

        adapter.listener = new AdapterListener(this);

        recyclerView.addOnScrollListener(new ScrollListener(this));

        // Pull to refresh stops its own spinner, drops any input and reply focus, and reloads the
        // post from the first page.
        swipeRefresh.setOnRefreshListener(() -> {
            swipeRefresh.setRefreshing(false);
            hideCommentInput();
            clearCommentInput();

            postReplyId = null;
            mainCommentId = null;
            reloadPost();
        });

        // swallow clicks behind the open menu
        overlayView.setOnClickListener(view -> {
        });

        // The new-comment banner hides itself and reloads the post.
        newCommentLayout.setOnClickListener(view -> {
            newCommentLayout.setVisibility(View.GONE);
            reloadPost();
        });
        commentCountView.setOnClickListener(new CommentCountClickListener(this));
        trace.stop();
    }

    /**
     * Releases the YouTube player and the Pusher channel before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (youTubePlayerView != null) {
            youTubePlayerView.release();
        }
        releasePusher();
        super.onDestroy();
    }

    /**
     * Saving on pause keeps typed text as a draft when the user leaves the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveDraft();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * After a post update the post is reloaded, and leaving the screen reports code 101.
     */
    @Override
    public void onPostUpdated() {
        hideLoading();
        resultChanged = true;
        reloadPost();
    }

    /**
     * A deleted post closes the screen with result 101.
     */
    @Override
    public void onPostDeleted() {
        hideLoading();
        setResult(101);
        finish();
    }

    /**
     * A reported post is reloaded and marked as changed for the caller.
     */
    @Override
    public void onPostReported() {
        hideLoading();
        reloadPost();
        resultChanged = true;
    }

    /**
     * A hidden post closes the screen with result 101.
     */
    @Override
    public void onPostHidden() {
        hideLoading();
        resultChanged = true;
        setResult(101);
        finish();
    }

    public static void replyToComment(PostDetailActivity activity, BaseComment comment) {
        activity.replyToComment(comment);
    }

    /**
     * Opens the comment sort choices from the mode options array. SortModeCallback receives the
     * selection.
     */
    public static void showSortOptions(PostDetailActivity activity) {
        OptionListDialog optionListDialog = OptionListDialog.newInstance("Order of comments", R.array.comment_mode_options);
        optionListDialog.listener = new SortModeCallback(activity);
        optionListDialog.show(activity.getSupportFragmentManager(), "OptionListTypeDialog");
    }

    /**
     * Hides the loading indicator and confirms the flag in a dialog.
     */
    public static void onFlagSuccess(PostDetailActivity activity) {
        activity.hideLoading();
        activity.showDialog(new MessageDialog(null,
                activity.getString(R.string.msg_flagging_or_post_successful_notify),
                activity.getString(R.string.str_ok), null, null));
    }

    /**
     * Opens the arc menu when closed, or closes it when open. Opening shows the arc and the
     * overlay, starts each child at the menu button with scale 0, and animates it out to its place
     * over 50 ms. The button turns from 0 to 45 degrees.
     */
    public final void toggleMenu(View view) {
        if (menuFab.isSelected()) {
            closeMenu();
        } else {
            menuFab.setSelected(true);
            menuArcLayout.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);

            List<Animator> itemAnimList = new ArrayList<>();
            int count = menuArcLayout.getChildCount();
            // Each child's start offset is the same one closeMenu animates back to, so opening and
            // closing mirror each other.
            for (int i = 0; i < count; i++) {
                View childView = menuArcLayout.getChildAt(i);
                childView.setVisibility(View.VISIBLE);
                float fx = menuFab.getX() - childView.getX();
                float fy = menuFab.getY() - childView.getY() - getResources().getDimensionPixelSize(R.dimen.post_menu_circle_animation_offset);

                childView.setScaleX(0f);
                childView.setScaleY(0f);
                childView.setTranslationX(fx);
                childView.setTranslationY(fy);

                // The button's tint and smaller size are set inside the loop, with the same values
                // on every pass.
                menuFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#C85CEE")));
                menuFab.setCustomSize(getResources().getDimensionPixelSize(R.dimen.post_menu_circle_bottom_small_size));

                Animator anim = ObjectAnimator.ofPropertyValuesHolder(
                        childView,
                        PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 0f, 1f),
                        PropertyValuesHolder.ofFloat("translationX", fx, 0f),
                        PropertyValuesHolder.ofFloat("translationY", fy, 0f));

                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(50);
                itemAnimList.add(anim);
            }
            itemAnimList.add(ObjectAnimator.ofPropertyValuesHolder(
                    menuFab,
                    PropertyValuesHolder.ofFloat("rotation", 0f, 45f)));

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(itemAnimList);
            animSet.start();
        }
    }

    /**
     * Clears the lock only when the event concerns the bound post.
     */
    @Override
    public void onCommentsUnlocked(QuestionDTO q) {
        if (question.getId().equals(q.getId())) {
            question.setLockComment(false);
        }
    }

    /**
     * Deletes a reply through deleteReply with its ReplyId, or a main comment through deleteAnswer
     * with its AnswerId. The loading indicator is shown first. Nothing is sent for a signed-out
     * user or when the JSON body cannot be built.
     */
    public static void deleteComment(PostDetailActivity activity, BaseComment comment) {
        if (comment instanceof SubComment) {
            activity.showLoading();
            ApiClient apiClient = ApiClient.getInstance(activity);
            String replyId = comment.getId();
            DeleteReplyCallback callback = new DeleteReplyCallback(activity, activity, true);
            if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                JSONObject jsonObject = new JSONObject();
                RequestBody requestBody;
                try {
                    jsonObject.put("ReplyId", replyId);
                    requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                ApiService api = ApiClientProvider.getInstance(apiClient.context).getService();
                if (requestBody != null) {
                    Call<ApiResponse> call = api.deleteReply(requestBody);
                    apiClient.registerCall(callback, call);
                    call.enqueue(callback);
                }
            }
        } else {
            activity.showLoading();
            ApiClient apiClient = ApiClient.getInstance(activity);
            String answerId = comment.getId();
            DeleteAnswerCallback callback = new DeleteAnswerCallback(activity, activity, true);
            if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                JSONObject jsonObject = new JSONObject();
                RequestBody requestBody;
                try {
                    jsonObject.put("AnswerId", answerId);
                    requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                ApiService api = ApiClientProvider.getInstance(apiClient.context).getService();
                if (requestBody != null) {
                    Call<ApiResponse> call = api.deleteAnswer(requestBody);
                    apiClient.registerCall(callback, call);
                    call.enqueue(callback);
                }
            }
        }
    }

    /**
     * Starts a reply by placing "@" plus the author's display name at the start of the input and
     * recording the matching tag. The tag's JSON holds the author's id and "@"-prefixed name.
     */
    public void insertMention(BaseComment comment) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", comment.getCreatedBy().getId());
            jsonObject.put("Name", "@" + comment.getCreatedBy().getDisplayName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        curtag = 0;
        String in = commentInput.getText().toString();
        String mention = "@" + comment.getCreatedBy().getDisplayName() + " ";
        // replyToComment clears the input first, so the replaced range is empty. For example,
        // display name "Ann" gives the text "@Ann  " with two trailing spaces.
        commentInput.setText(in.replace(in.substring(curtag, commentInput.getSelectionEnd()), mention + " "));
        // The tag spans the mention with one trailing space. For "Ann" that is position 0, length
        // 5, key "@Ann ".
        userTags.add(new UserTag(curtag, mention.length(), mention, "@+" + jsonObject.toString()));
        commentInput.setSelection(commentInput.getText().toString().length());
    }

    /**
     * Formats the gift label. For example, 1 gives "1 gift" and 3 gives "3 gifts". The superGift
     * variants add trailing spaces to the same text.
     */
    public final void updateGiftCount(int total, boolean superGift) {
        if (!superGift) {
            if (total == 1) {
                givenGiftCountView.setText("1 gift");
            } else {
                givenGiftCountView.setText(total + " gifts");
            }
        } else {
            if (total == 1) {
                givenGiftCountView.setText("1 gift     ");
            } else {
                givenGiftCountView.setText(total + " gifts       ");
            }
        }
    }

    @Override
    public void onCommentsLocked(QuestionDTO q) {
        if (question.getId().equals(q.getId())) {
            question.setLockComment(true);
        }
    }

    /**
     * Likes a main comment through likeAnswer or a reply through likeReply. The callback receives
     * the comment. The loading indicator is shown first, and nothing is sent for a signed-out user
     * or a JSON failure.
     */
    public static void likeComment(PostDetailActivity activity, BaseComment comment) {
        if (comment instanceof MainComment) {
            activity.showLoading();
            ApiClient apiClient = ApiClient.getInstance(activity);
            String answerId = comment.getId();
            LikeAnswerCallback callback = new LikeAnswerCallback(activity, activity, true, comment);
            if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                JSONObject jsonObject = new JSONObject();
                RequestBody requestBody;
                try {
                    jsonObject.put("AnswerId", answerId);
                    requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                ApiService api = ApiClientProvider.getInstance(apiClient.context).getService();
                if (requestBody != null) {
                    Call<LikeResponse> call = api.likeAnswer(requestBody);
                    apiClient.registerCall(callback, call);
                    call.enqueue(callback);
                }
            }
        } else {
            activity.showLoading();
            ApiClient apiClient = ApiClient.getInstance(activity);
            String replyId = comment.getId();
            LikeReplyCallback callback = new LikeReplyCallback(activity, activity, true, comment);
            if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                JSONObject jsonObject = new JSONObject();
                RequestBody requestBody;
                try {
                    jsonObject.put("ReplyId", replyId);
                    requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                ApiService api = ApiClientProvider.getInstance(apiClient.context).getService();
                if (requestBody != null) {
                    Call<LikeResponse> call = api.likeReply(requestBody);
                    apiClient.registerCall(callback, call);
                    call.enqueue(callback);
                }
            }
        }
    }

    /**
     * Draws a reaction row as selected or unselected. The heart reaction styles the image view and
     * the others the icon TextView, so callers pass the view the reaction type needs.
     */
    public final void styleReaction(ReactionType reaction, boolean isSelected, LinearLayout layout, TextView icon, TextView countView, ImageView supportIconView) {
        if (isSelected) {
            int color = 0;
            // Selected rows use the post's colour index into the start and end palettes: a
            // bottom-left to top-right gradient in gradient mode, or a solid colour otherwise.
            // headerColor is updated to the start colour.
            boolean gradientMode = AppConfigProvider.getInstance(this).isGradient();
            if (gradientMode) {
                String[] colors = getResources().getStringArray(R.array.post_gradient_start_colours_dark_mode);
                String[] endColors = getResources().getStringArray(R.array.post_gradient_end_colours_dark_mode);

                color = Color.parseColor(colors[question.getIndexColor(this)]);
                int gradientEndColor = Color.parseColor(endColors[question.getIndexColor(this)]);
                headerColor = Color.parseColor(colors[question.getIndexColor(this)]);

                int[] gradientColors = new int[]{color, gradientEndColor};
                GradientDrawable gradientDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.BL_TR,
                        gradientColors);
                ColorUtils.applyBackground(layout, gradientDrawable);
            } else {
                String[] colors = getResources().getStringArray(R.array.post_colours_dark_mode);
                color = Color.parseColor(colors[question.getIndexColor(this)]);
                headerColor = Color.parseColor(colors[question.getIndexColor(this)]);
                // Colour index 1 uses fixed colours instead of the palette entry.
                if (question.getIndexColor(this) == 1) {
                    color = -15131348;
                    headerColor = Color.parseColor("#191d2c");
                }
                layout.setBackgroundColor(color);
            }

            countView.setTextColor(Color.parseColor("#FFFFFF"));
            if (reaction == ReactionType.HEART) {
                supportIconView.setImageResource(R.drawable.ic_post_support_dark);
            } else {
                icon.setTextColor(Color.parseColor("#FFFFFF"));
            }
        } else {
            // Unselected rows get the default reaction background and the text colour from
            // UsageTracker.
            UsageTracker.getInstance(this).isDarkMode();
            layout.setBackground(ColorUtils.getDrawable(this, R.drawable.shape_reaction_bg_dark));
            countView.setTextColor(UsageTracker.getInstance(this).getTextColor());
            if (reaction == ReactionType.HEART) {
                UsageTracker.getInstance(this).isDarkMode();
                supportIconView.setImageResource(R.drawable.ic_post_support_dark);
            } else {
                icon.setTextColor(UsageTracker.getInstance(this).getTextColor());
            }
        }
    }

    /**
     * If the blocked user is the post's author, the screen closes with 101. Otherwise the comments
     * are reloaded without that user's rows.
     */
    @Override
    public void onUserBlocked(String userId) {
        hideLoading();
        resultChanged = true;
        if (!TextUtils.isEmpty(userId) && userId.equals(question.getCreatedBy().getId())) {
            setResult(101);
            finish();
        } else {
            refreshComments();
        }
    }

    @Override
    public void onUserReported(String userId, String message) {
        super.onUserReported(userId, message);
        resultChanged = true;
        if (!TextUtils.isEmpty(userId) && userId.equals(question.getCreatedBy().getId())) {
            setResult(101);
            finish();
        } else {
            refreshComments();
        }
    }

    @Override
    public void onUserMuted(String userId, String message) {
        super.onUserMuted(userId, message);
        resultChanged = true;
        if (!TextUtils.isEmpty(userId) && userId.equals(question.getCreatedBy().getId())) {
            setResult(101);
            finish();
        } else {
            refreshComments();
        }
    }

    /**
     * Gated on login, comment lock, suspension and app access. It opens the editor after a 700 ms
     * delay through showMentionEditor.
     */
    public static void editComment(PostDetailActivity activity, BaseComment comment, String content) {
        Users me = AppConfigProvider.getInstance(activity).getCurrentUser();
        if (me != null) {
            if (activity.isCommentLocked()) {
                activity.showLockedCommentDialog();
            } else if (me.isSuspended()) {
                activity.showSuspendedDialog();
            } else if (!me.isAllowToUseApp()) {
                activity.showNotAllowedDialog();
            } else {
                new Handler().postDelayed(() -> activity.showMentionEditor(comment, content), 700L);
            }
        } else {
            activity.showLoginRequired();
        }
    }

    /**
     * Puts a just-posted reply at the top of its thread, both in the cache and on screen, and
     * deletes the draft.
     */
    public static void addNewReply(PostDetailActivity activity, SubComment comment) {
        activity.deleteDraft();
        ArrayList<SubComment> replies = new ArrayList<>();
        replies.add(comment);
        activity.addSubComments(comment.getMainCommentId(), replies, true);
        // A thread with no cursor gets the new reply's id as its cursor.
        if (activity.subCommentCursors.get(comment.getMainCommentId()) == null) {
            activity.subCommentCursors.put(comment.getMainCommentId(), comment.getId());
        }
        activity.insertSubComments(comment.getMainCommentId(), replies, true);
        activity.swipeRefresh.setRefreshing(false);
    }

    /**
     * Adds replies to the cache for a main comment, in front when isTop or at the end otherwise.
     * When there is no cached list yet, the passed list itself is stored rather than a copy.
     */
    public final void addSubComments(String mainCommentId, List<SubComment> comments, boolean isTop) {
        List<SubComment> existingComments = subCommentsByMain.get(mainCommentId);
        if (existingComments != null) {
            if (isTop) {
                existingComments.addAll(0, comments);
            } else {
                existingComments.addAll(comments);
            }
        } else {
            existingComments = comments;
        }
        subCommentsByMain.put(mainCommentId, existingComments);
    }

    // Shows cached replies under their main comment followed by the matching load/open/hide control
    public final void insertSubComments(String mainCommentId, List<SubComment> comments, boolean isTop) {
        // The old control row is removed first, and its type decides the new control below.
        ControlSubComment control = removeControlItem(mainCommentId);
        // The cache must already hold this thread, since its size is read below. Both callers fill
        // it first.
        List<SubComment> cached = subCommentsByMain.get(mainCommentId);
        int mainIndex = findCommentIndex(mainCommentId);
        if (mainIndex != -1) {
            int start = mainIndex + 1;
            int shownCount = 0;
            // Counts the replies already shown right under the main comment, so appended replies
            // go after them and the control goes after everything.
            for (int i = start; i < items.size() && items.get(i) instanceof SubComment
                    && ((SubComment) items.get(i)).getMainCommentId().equals(mainCommentId); i++) {
                shownCount++;
            }
            int insertAt;
            if (!isTop) {
                insertAt = start + shownCount;
            } else {
                insertAt = start;
            }
            MainComment mainComment = (MainComment) items.get(mainIndex);
            // Under a hidden main comment, the replies are inserted marked hidden and no control
            // row is added.
            if (mainComment.isHide(this)) {
                for (SubComment comment : comments) {
                    comment.setHide(true);
                }
                items.addAll(insertAt, comments);
            } else {
                items.addAll(insertAt, comments);
                // A top insert is a new reply, so the reply count goes up by one and the latest
                // reply time becomes the inserted reply's time.
                if (isTop) {
                    mainComment.setReplyCount(mainComment.getReplyCount() + 1);
                    mainComment.setLatestRepliedAt(comments.get(comments.size() - 1).getTimePost());
                }
                // remaining is the number of replies not yet cached. For example, with a reply
                // count of 5 and 3 cached, 2 remain and a LOAD(2) control follows the shown
                // replies unless the cursor is "end".
                int remaining = mainComment.getReplyCount() - cached.size();
                String cursor = subCommentCursors.get(mainCommentId);
                if (remaining > 0 && !"end".equals(cursor)) {
                    int controlIndex = comments.size() + (start + shownCount);
                    items.add(controlIndex,
                            new ControlSubComment(ControlSubComment.ControlType.LOAD, mainCommentId, remaining,
                                    mainComment.getLatestRepliedAt()));
                } else if (isTop && control != null && control.getControlType() == ControlSubComment.ControlType.OPEN) {
                    // When a new reply arrives under a collapsed thread, the OPEN control comes
                    // back with the count of the other replies. For example, a count of 4 with
                    // none shown gives OPEN(3).
                    int controlIndex = comments.size() + (start + shownCount);
                    items.add(controlIndex,
                            new ControlSubComment(ControlSubComment.ControlType.OPEN, mainCommentId,
                                    mainComment.getReplyCount() - shownCount - 1, mainComment.getLatestRepliedAt()));
                } else {
                    // Otherwise every reply is cached or the cursor has ended, and a HIDE control
                    // follows the thread.
                    int end = start + shownCount;
                    int controlIndex = comments.size() + end;
                    items.add(controlIndex,
                            new ControlSubComment(ControlSubComment.ControlType.HIDE, mainCommentId, remaining,
                                    mainComment.getLatestRepliedAt()));
                }
            }
            updateCommentItems();
        }
    }

    public static void updateCachedReply(PostDetailActivity activity, SubComment comment) {
        List<SubComment> replies = activity.subCommentsByMain.get(comment.getMainCommentId());
        if (replies != null) {
            Iterator<SubComment> iterator = replies.iterator();
            while (iterator.hasNext() && !iterator.next().getId().equals(comment.getId())) {
            }
            activity.subCommentsByMain.put(comment.getMainCommentId(), replies);
        }
    }

    /**
     * Builds the option list for a comment and shows it in a dialog. CommentFlagCallback handles
     * the choice. Login, suspension and app-access gates come first.
     */
    public void showCommentOptions(BaseComment comment, boolean isModTools) {
        Users currentUser = AppConfigProvider.getInstance(this).getCurrentUser();
        if (currentUser == null) {
            showLoginRequired();
            return;
        }
        if (currentUser.isSuspended()) {
            showSuspendedDialog();
            return;
        }
        if (!currentUser.isAllowToUseApp()) {
            showNotAllowedDialog();
            return;
        }
        Users me = AppConfigProvider.getInstance(this).getCurrentUser();
        String title = getResources().getString(R.string.options);
        // The list starts empty, so a mod-tools request from a user who is neither admin nor
        // moderator shows an empty dialog.
        String[] commentOptions = {};
        if (isModTools) {
            title = "Mod Tools";
            // Moderators get delete and flag. Pin or unpin is added for main comments unless the
            // user is a junior moderator. Delete is dropped on their own comments, and admins also
            // get the clear-user-name option.
            if (me.isAdminOrModerator()) {
                String[] modToolOptions = new String[2];
                modToolOptions[0] = getString(R.string.comment_option_delete);
                modToolOptions[1] = getString(R.string.flag_this_comment);
                if (me.getUserRole() != Users.UserRole.JUNIOR_MODERATOR.getValue() && comment instanceof MainComment) {
                    if (comment.isPinned()) {
                        modToolOptions = ArrayUtils.add(modToolOptions, getString(R.string.comment_option_unpin_comment));
                    } else {
                        modToolOptions = ArrayUtils.add(modToolOptions, getString(R.string.comment_option_pin_comment));
                    }
                }
                if (comment.getCreatedBy().isMe(this)) {
                    commentOptions = ArrayUtils.removeElement(modToolOptions, getString(R.string.comment_option_delete));
                } else {
                    commentOptions = modToolOptions;
                }
                if (me.isAdmin()) {
                    commentOptions = ArrayUtils.add(commentOptions, getString(R.string.question_mod_tool_clear_user_name));
                }
            }
        } else {
            int optionResId;
            // Own comments can be edited only while the relative post time reads seconds, or under
            // 10 minutes. For example, "5 min" is editable but "12 min" is not. A parse failure
            // leaves editing off.
            if (comment.getCreatedBy().isMe(this)) {
                // own comments stay editable for the first ten minutes
                boolean isEditable = false;
                String timePost = comment.getTimePost();
                try {
                    int timeValue = AppUtils.parseTimeValue(timePost);
                    if (timePost.contains("sec") || (timePost.contains("min") && timeValue < 10)) {
                        isEditable = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                optionResId = isEditable ? R.array.option_comment_my_comment : R.array.option_comment_my_comment_no_edit;
            } else {
                // Other users' comments choose their list in this order: anonymous, then admin
                // author, then moderator author, then buddy author, then the default flag list.
                optionResId = comment.isAnonymous() ? R.array.option_comment_anonymous : comment.getCreatedBy().isIsAdmin() ? R.array.flag_comment_option_admin : comment.getCreatedBy().isABC() ? R.array.flag_comment_option_mod : comment.getCreatedBy().isBuddy() ? R.array.flag_comment_option_buddy : R.array.flag_comment_option;
            }
            String[] options = getResources().getStringArray(optionResId);
            // Delete is added for comments the user can delete, or for any comment when the user
            // owns a post in bouncer mode. It is not added to removed comments or from-the-hawk
            // comments.
            if ((comment.isCanDelete(this) || question.isBouncerMode() && question.getCreatedBy().isMe(this)) && !comment.isDeleted() && !comment.isFromTheHawk()) {
                options = ArrayUtils.add(options, getString(R.string.comment_option_delete));
            }
            // The send-card option is removed when the purchase module is off.
            if (!AppConfigProvider.getInstance(this).getAppConfig().getModules().getPurchase().isEnabled()) {
                options = ArrayUtils.removeElement(options, getString(R.string.question_option_send_card));
            }
            if (!comment.getCreatedBy().isMe(this)) {
                commentOptions = ArrayUtils.add(options, getString(R.string.comment_option_not_help));
            } else {
                commentOptions = options;
            }

            // Moderators never see flag here, and they lose delete on other users' comments even
            // when it was added above. ArrayUtils.removeElement removes only the first match.
            if (me.isAdminOrModerator()) {
                commentOptions = ArrayUtils.removeElement(commentOptions, getString(R.string.flag_this_comment));
                if (!comment.getCreatedBy().isMe(this)) {
                    commentOptions = ArrayUtils.removeElement(commentOptions, getString(R.string.comment_option_delete));
                }
            }
        }

        // Own comments never offer flag, in either menu.
        if (comment.getCreatedBy().isMe(this)) {
            commentOptions = ArrayUtils.removeElement(commentOptions, getString(R.string.flag_this_comment));
        }
        OptionListDialog optionListDialog = OptionListDialog.newInstance(title, commentOptions);
        optionListDialog.listener = new CommentFlagCallback(this, comment);
        optionListDialog.show(getSupportFragmentManager(), "flagcommentdialog");
    }

    /**
     * Replaces the shown replies of a main comment with the cached ones without a request. When
     * nothing is cached, the shown replies are only removed.
     */
    public static void showSubComments(PostDetailActivity activity, String mainCommentId) {
        activity.removeSubComments(mainCommentId);
        List<SubComment> comments = activity.subCommentsByMain.get(mainCommentId);
        if (comments != null) {
            activity.insertSubComments(mainCommentId, comments, false);
        }
    }

    /**
     * Gated on login, comment lock, suspension and app access, in that order. After 700 ms it
     * clears the input, inserts the mention and opens the input. Clearing first is what lets
     * insertMention place the mention on empty text.
     */
    public final void replyToComment(final BaseComment comment) {
        Users me = AppConfigProvider.getInstance(this).getCurrentUser();
        if (me == null) {
            showLoginRequired();
            return;
        }
        if (isCommentLocked()) {
            showLockedCommentDialog();
            return;
        }
        if (me.isSuspended()) {
            showSuspendedDialog();
            return;
        }

        if (!me.isAllowToUseApp()) {
            showNotAllowedDialog();
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clearCommentInput();
                insertMention(comment);
                showCommentInput();
            }
        }, 700);
    }

    /**
     * Wraps the user in a temporary MainComment so replyToComment can mention them.
     */
    @Override
    public void replyToUser(CreatedBy createdBy) {
        BaseComment temp = new MainComment();
        temp.setCreatedBy(createdBy);
        replyToComment(temp);
    }

    /**
     * Opens the input to edit a comment. The given content, or the comment's own content when it
     * is empty, is turned back into display text while the freshly cleared userTags list is passed
     * to parseMentions.
     */
    public void showMentionEditor(BaseComment comment, String content) {
        replyAnswerId = null;

        clearCommentInput();
        String text = AppUtils.parseMentions(TextUtils.isEmpty(content) ? comment.getContent() : content, userTags);
        commentInput.setText(text);
        commentInput.setSelection(commentInput.getText().toString().length());
        // editingComment is set after the text, so the send button and saveDraft treat the input
        // as an edit.
        editingComment = new EditCommentInfo(comment.getId(), comment);
        showCommentInput();
    }

    /**
     * Sends edited text with updateAnswer for a main comment or updateReply for a reply. The
     * loading indicator appears only when a request was actually enqueued. A JSON failure breaks
     * out of the labelled block, and other comment types send nothing.
     */
    public static void sendEditedComment(PostDetailActivity activity, BaseComment comment, String content) {
        boolean sent = false;
        if (comment instanceof MainComment) {
            ApiClient apiClient = ApiClient.getInstance(activity);
            String answerId = comment.getId();
            PostAnswerCallback callback = new PostAnswerCallback(activity, activity, true);
            request:
            {
                if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                    JSONObject jsonObject = new JSONObject();
                    RequestBody requestBody;
                    try {
                        jsonObject.put("LocalTime", SerializationUtils.getLocalTime());
                        jsonObject.put("UserId", apiClient.getUserId());
                        jsonObject.put("AnswerId", answerId);
                        jsonObject.put("Content", content);
                        requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break request;
                    }
                    ApiService api = ApiClientProvider.getInstance(apiClient.context).getService();
                    if (requestBody != null) {
                        Call<ApiResponse> call = api.updateAnswer(requestBody);
                        apiClient.registerCall(callback, call);
                        call.enqueue(callback);
                        sent = true;
                    }
                }
            }
            if (sent) {
                activity.showLoading();
            }
        } else if (comment instanceof SubComment) {
            ApiClient apiClient = ApiClient.getInstance(activity);
            String replyId = comment.getId();
            PostReplyCallback callback = new PostReplyCallback(activity, activity, true);
            request:
            {
                if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                    JSONObject jsonObject = new JSONObject();
                    RequestBody requestBody;
                    try {
                        jsonObject.put("LocalTime", SerializationUtils.getLocalTime());
                        jsonObject.put("ReplyId", replyId);
                        jsonObject.put("Content", content);
                        requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break request;
                    }
                    ApiService api = ApiClientProvider.getInstance(apiClient.context).getService();
                    if (requestBody != null) {
                        Call<ApiResponse> call = api.updateReply(requestBody);
                        apiClient.registerCall(callback, call);
                        call.enqueue(callback);
                        sent = true;
                    }
                }
            }
            if (sent) {
                activity.showLoading();
            }
        }
    }

    // Checks the content on the server first and warns before posting something inappropriate
    public final void submitComment(BaseComment comment, final String body, final String date) {
        // ApiClient.instance is read directly here, and a missing instance throws
        // NullPointerException before any request.
        showLoading();
        ApiClient apiClient = ApiClient.instance;
        if (apiClient == null) {
            throw new NullPointerException("Must call init() first");
        }
        ApiCallback callback = new ApiCallback(this, true) {
            @Override
            public void onError(Call call, int code, ApiResponse response) {
                PostDetailActivity.this.hideLoading();
                swipeRefresh.setRefreshing(false);
            }

            // A valid result, or no parsed result, posts at once. An invalid one shows a warning
            // whose ContentWarningListener gets the same comment, body and date to post or edit.
            @Override
            public void onSuccess(Call call, ApiResponse response) {
                ContentCheckResponse checkResponse = (ContentCheckResponse) response;
                PostDetailActivity.this.hideLoading();
                if (checkResponse != null) {
                    if (checkResponse.isValid) {
                        sendAnswer(PostDetailActivity.this, comment, body, date);
                    } else {
                        swipeRefresh.setRefreshing(false);
                        PostDetailActivity.this.showDialog(
                                new MessageDialog("Hold Up!",
                                        "We're pretty sure what you're about to share isn't appropriate. Please be sure to follow our guidelines. Are you sure you want to leave this comment?",
                                        "Post It", "Edit Comment", new ContentWarningListener(PostDetailActivity.this, comment, body, date))
                        );
                    }
                } else {
                    sendAnswer(PostDetailActivity.this, comment, body, date);
                }
            }
        };
        // The content check sends only the comment text as "Content".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Content", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        ApiService api = ApiClientProvider.getInstance(apiClient.context).getService();
        if (requestBody != null) {
            Call<ContentCheckResponse> call = api.checkContent(requestBody);
            apiClient.registerCall(callback, call);
            call.enqueue(callback);
        }
    }

    /**
     * Chooses one of three requests. A pending reply target posts a new reply. A null comment or a
     * MainComment posts an answer, where id "0" means new and an existing id edits it. A
     * SubComment is edited through editReply.
     */
    public static void sendAnswer(PostDetailActivity activity, BaseComment comment, String content, String date) {
        // A reply goes to the answer in replyAnswerId, with the local time set beside the
        // ReplyModel.
        if (!TextUtils.isEmpty(activity.replyAnswerId)) {
            ApiClient apiClient = ApiClient.getInstance(activity);
            String replyId = activity.replyAnswerId;
            PostAnswerModelCallback callback = new PostAnswerModelCallback(activity, activity, true);
            if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                JSONObject jsonObject = new JSONObject();
                RequestBody requestBody;
                try {
                    JSONObject replyModelJSON = new JSONObject();
                    replyModelJSON.put("AnswerId", "" + replyId);
                    replyModelJSON.put("Content", content);
                    jsonObject.put("ReplyModel", replyModelJSON);
                    jsonObject.put("LocalTime", SerializationUtils.getLocalTime());
                    requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                ApiService api = ApiClientProvider.getInstance(apiClient.context).getService();
                if (requestBody != null) {
                    Call<PostAnswerResponse> call = api.postReply(requestBody);
                    apiClient.registerCall(callback, call);
                    call.enqueue(callback);
                }
            }
        } else {
            // New comments use answer id "0". The same value goes to CreateQuestionCallback.
            String answerId = comment != null ? comment.getId() : "0";
            if (comment == null || comment instanceof MainComment) {

                ApiClient apiClient = ApiClient.getInstance(activity);
                String id = activity.question.getId();
                CreateQuestionCallback callback = new CreateQuestionCallback(activity, activity, true, answerId);
                Users me = AppConfigProvider.getInstance(apiClient.context).getCurrentUser();
                if (me != null) {
                    JSONObject questionJSON = new JSONObject();
                    JSONObject requestJSON = new JSONObject();
                    RequestBody requestBody;
                    try {
                        questionJSON.put("Id", id);
                        questionJSON.put("CreatedOn", date);
                        // The counters are sent as the string "0". The creator carries the user id
                        // and date of birth from the current user.
                        questionJSON.put("ViewCount", "0");
                        questionJSON.put("EncourageCount", "0");
                        questionJSON.put("TagCount", "0");
                        JSONObject createdBy = new JSONObject();
                        createdBy.put("Id", apiClient.getUserId());
                        createdBy.put("DateOfBirth", me.getDateOfBirth());
                        JSONObject answerJSON = new JSONObject();
                        answerJSON.put("Id", "" + answerId);
                        answerJSON.put("Title", "");
                        answerJSON.put("Content", content);
                        answerJSON.put("Question", questionJSON);
                        answerJSON.put("CreatedBy", createdBy);
                        answerJSON.put("CreatedOn", date);
                        answerJSON.put("LikeCount", "0");
                        answerJSON.put("NotLikeCount", "0");
                        requestJSON.put("Id", "0");
                        requestJSON.put("Answer", answerJSON);
                        requestJSON.put("LocalTime", SerializationUtils.getLocalTime());
                        requestBody = RequestBody.create(requestJSON.toString(), MediaType.parse("application/json; charset=utf-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    ApiService api = ApiClientProvider.getInstance(apiClient.context).getService();
                    if (requestBody != null) {
                        Call<ApiResponse> call = api.postAnswer(requestBody);
                        apiClient.registerCall(callback, call);
                        call.enqueue(callback);
                    }
                }
            } else if (comment instanceof SubComment) {
                // Editing a reply sends its id and the new content in a ReplyModel.
                // EditReplyCallback gets both so it can update the reply.
                ApiClient apiClient = ApiClient.getInstance(activity);
                String replyId = comment.getId();
                EditReplyCallback callback = new EditReplyCallback(activity, activity, true, comment, content);
                if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                    JSONObject jsonObject = new JSONObject();
                    RequestBody requestBody;
                    try {
                        JSONObject replyModelJSON = new JSONObject();
                        replyModelJSON.put("Id", replyId);
                        replyModelJSON.put("Content", content);
                        jsonObject.put("ReplyModel", replyModelJSON);
                        requestBody = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    ApiService api = ApiClientProvider.getInstance(apiClient.context).getService();
                    if (requestBody != null) {
                        Call<ApiResponse> call = api.editReply(requestBody);
                        apiClient.registerCall(callback, call);
                        call.enqueue(callback);
                    }
                }
            }
        }
    }

    // Collapses the replies of a main comment into an "open" control item
    public static void collapseSubComments(PostDetailActivity activity, String mainCommentId) {
        // Any control row is removed, then the replies, and an OPEN control with the full reply
        // count is placed right under the main comment.
        activity.removeControlItem(mainCommentId);
        int mainIndex = activity.findCommentIndex(mainCommentId);
        LinearLayoutManager layoutManager = (LinearLayoutManager) activity.recyclerView.getLayoutManager();
        // Visibility is measured before the rows are removed. If the main comment was off screen,
        // the list scrolls to it afterwards.
        boolean visible = mainIndex >= layoutManager.findFirstVisibleItemPosition() && mainIndex <= layoutManager.findLastVisibleItemPosition();
        activity.removeSubComments(mainCommentId);
        if (mainIndex != -1) {
            MainComment mainComment = (MainComment) activity.items.get(mainIndex);
            activity.items.add(mainIndex + 1,
                    new ControlSubComment(ControlSubComment.ControlType.OPEN, mainCommentId, mainComment.getReplyCount(),
                            mainComment.getLatestRepliedAt()));
        }
        activity.updateCommentItems();
        if (!visible) {
            activity.recyclerView.scrollToPosition(mainIndex);
        }
    }

    /**
     * After a comment posts, the draft is deleted. A top-level comment raises answerCount and the
     * label, but a reply does not. The comment list then reloads from the first page.
     */
    public static void onCommentPosted(PostDetailActivity activity, boolean isReply) {
        activity.deleteDraft();
        if (!isReply) {
            int answerCount = ++activity.answerCount;
            if (activity.question != null) {
                activity.question.setAnswerCount(answerCount);
                activity.updateCommentCountLabel();
            }
        }
        activity.refreshComments();
    }
}
