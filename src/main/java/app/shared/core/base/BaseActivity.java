/*
 * Base for the app's screens. onCreate registers the screen with EventBus and calls
 * setupContentView, onResume marks it foreground and logs its screen name, and onPause clears that
 * mark. onDestroy hides the loading dialog, unregisters from EventBus and asks ApiClient to cancel
 * the screen's calls. One ProgressDialog is reused across showLoading and hideLoading,
 * MessageDialog objects become AlertDialogs, and other screens are started by class name through
 * screen. Post options build parallel action and label arrays, show them in an OptionListDialog
 * and send the chosen action to the server; the answer goes to the matching empty hook that
 * subclasses override.
 */
package app.shared.core.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.CreatedBy;
import com.quabeto.talklife.model.QuestionDTO;
import com.quabeto.talklife.model.SettingChanged;
import com.quabeto.talklife.model.Users;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.client.core.api.Achievements;
import app.shared.common.base.MessageDialog;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import app.shared.core.dialog.OptionListDialog;
import app.shared.core.manager.AnalyticsTracker;
import app.shared.core.chat.heads.params.ChatStartParams;
import app.shared.core.fragment.ChatContent;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.ChatManager;
import retrofit2.Call;

/**
 * The app's screens: set up through setupContentView, a loading dialog while requests run, message
 * dialogs, fragments in fl_content, navigation to the common screens, and app events on EventBus.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** How the passcode dialog opens: to create a passcode, or to remove the one the user has. */
    public enum PasscodeMode {
        CREATE, REMOVE
    }

    // ChatActivity.ChatAction ordinals, as ChatActivity reads them from the intent.
    private static final int CHAT_PRIVATE = 2;
    private static final int CHAT_GROUP = 3;

    /**
     * Created on the first showLoading and reused afterwards; it stays null until then, which
     * hideLoading checks for.
     */
    private ProgressDialog loading;
    /**
     * Set by showLoading even when the activity is finishing and no dialog appears; hideLoading
     * clears it.
     */
    public boolean isLoading;
    /**
     * Read on every showLoading call, so set it before showing; true lets the back key cancel the
     * dialog.
     */
    public boolean loadingCancelable;
    /**
     * True between onResume and onPause; onAchievementCompleted shows its dialog only while this
     * holds.
     */
    public boolean isInForeground;
    public boolean isActive;
    public boolean isAppCreated;
    /** Screens that colour themselves set this false. */
    public boolean autoApplyTheme = true;
    /** Whether setupToolbar shows the toolbar's back arrow. */
    public boolean backEnabled = true;
    /** Set once a fragment has been placed; the first one is placed without animation. */
    public boolean isFirstStepShown;

    /** Called from onCreate, right after the activity is created: screens set their content here. */
    public abstract void setupContentView();

    /** The screen's name for analytics, logged each time it shows; null logs nothing. */
    public String getScreenName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before setupContentView means events posted while the content is set up
        // already reach this screen; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        setupContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInForeground = true;
        String screenName = getScreenName();
        // Null and empty names both skip logging, so the default getScreenName logs nothing.
        if (!TextUtils.isEmpty(screenName)) {
            AnalyticsTracker.getInstance(this).logEvent(screenName);
        }
    }

    /** An edited post (request 5) is back: onPostUpdated. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5 is the request code showPostOptions passes when it opens the writer to edit a post. An
        // edit that returns any result other than RESULT_OK calls no hook.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            onPostUpdated();
        }
    }

    @Override
    protected void onPause() {
        // Cleared on pause so a screen in the background ignores completed achievements.
        isInForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away; a dialog still showing when its
        // activity is destroyed leaks its window.
        hideLoading();
        EventBus.getDefault().unregister(this);
        // Asks ApiClient to cancel calls tied to this activity, such as the one runPostOption
        // registers with a callback built on this activity.
        ApiClient.getInstance(this).cancelCalls(this);
        super.onDestroy();
    }

    public void showLoading() {
        if (loading == null) {
            loading = new ProgressDialog(this);
        }
        // Applied on every call, so a change to loadingCancelable takes effect the next time the
        // dialog shows.
        loading.setCancelable(loadingCancelable);
        isLoading = true;
        // A finishing activity can no longer show a window. isLoading is still set in that case,
        // and hideLoading clears it.
        if (!isFinishing()) {
            loading.show();
        }
    }

    public void hideLoading() {
        isLoading = false;
        // Repeated calls, or a call before any showLoading, only clear the flag: the null and
        // isShowing checks skip the dismiss.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public String resolveString(int resId) {
        return getString(resId);
    }

    /** Shows an AlertDialog with the dialog's title, message and buttons; a null label leaves its button out. */
    public void showDialog(MessageDialog dialog) {
        // A finishing activity shows no dialog, so the listener is never called in that case.
        if (isFinishing()) {
            return;
        }
        // Each button callback checks the listener, so a null listener gives buttons that only
        // close the dialog.
        MessageDialog.Listener listener = dialog.listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(dialog.title)
                .setMessage(dialog.message);
        if (dialog.positive != null) {
            builder.setPositiveButton(dialog.positive, (d, which) -> {
                if (listener != null) listener.onPositive();
            });
        }
        if (dialog.negative != null) {
            builder.setNegativeButton(dialog.negative, (d, which) -> {
                if (listener != null) listener.onNegative();
            });
        }
        // An AlertDialog dismisses itself after a button tap, so onDismiss also runs after
        // onPositive or onNegative, not only when the user backs out.
        builder.setOnDismissListener(d -> {
            if (listener != null) listener.onDismiss();
        });
        builder.show();
    }

    /** Tells the user this chat has closed: the positive answer closes it. */
    public void showDialog(MessageDialog.Listener listener) {
        // The title is null, so only the message shows. The listener receives onPositive for the
        // close label and onNegative for the stay label.
        showDialog(new MessageDialog(null, getString(R.string.base_chat_closed),
                getString(R.string.base_close), getString(R.string.base_stay), listener));
    }

    public void showLoginRequired() {
        showDialog(new MessageDialog(null, getString(R.string.base_login_required),
                getString(R.string.base_sign_in), getString(R.string.base_cancel), new MessageDialog.Listener() {
                    @Override
                    public void onPositive() {
                        // Only the positive answer acts; negative and dismiss are left empty, so
                        // cancelling just closes the dialog.
                        startActivity(screen("LoginActivity"));
                    }

                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onDismiss() {
                    }
                }));
    }

    public void showSuspendedDialog() {
        // No second button and no listener, so the dialog only informs and closes.
        showDialog(new MessageDialog(null, getString(R.string.base_account_suspended),
                getString(R.string.base_ok), null, null));
    }

    public void showNotAllowedDialog() {
        showDialog(new MessageDialog(null, getString(R.string.base_account_restricted),
                getString(R.string.base_ok), null, null));
    }

    /** Puts the fragment in fl_content, optionally on the back stack and animated. */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first fragment is never animated, even when animate is true. From the second call
        // on, animate decides: a first call with animate true places the fragment instantly, and
        // the next call fades.
        if (animate && isFirstStepShown) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(R.id.fl_content, fragment);
        if (addToBackStack) {
            // The back-stack entry is named after the fragment's class, so two fragments of one
            // class share an entry name.
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        // commitAllowingStateLoss does not throw when called after the state was saved, but such a
        // change may be lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
        // Set even when the commit is not animated, so any later call may animate.
        isFirstStepShown = true;
    }

    public Fragment getCurrentFragment() {
        // Null when nothing has been placed in fl_content yet.
        return getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** Makes the layout's toolbar the action bar; the screens draw their own titles. */
    public void setupToolbar() {
        View view = findViewById(R.id.toolbar);
        // A layout without a Toolbar under that id leaves the action bar as it was.
        if (view instanceof Toolbar) {
            setSupportActionBar((Toolbar) view);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(backEnabled);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like the back key, popping the fragment back stack before
        // it leaves the screen.
        onBackPressed();
        return true;
    }

    /** Reloads the screen. */
    public void refresh() {
        // recreate destroys and rebuilds the activity, so onDestroy and onCreate run again,
        // including the EventBus unregister and register.
        recreate();
    }

    /** Signs the user out: session and user are cleared and the login screen starts a new task. */
    public void logout() {
        // Session first, then user data; both are cleared before the login screen starts, so it
        // finds no signed-in user.
        AppConfigProvider.getInstance(this).clearSession();
        AppConfigProvider.getInstance(this).clearUserData();
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so back from the login
        // screen cannot return to a signed-in screen.
        startActivity(screen("LoginActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    public PasscodeMode getPasscodeMode() {
        Users user = AppConfigProvider.getInstance(this).getCurrentUser();
        // REMOVE only when there is a signed-in user with a stored, non-empty passcode; with no
        // user or no passcode the answer is CREATE.
        return user != null && !TextUtils.isEmpty(AppConfigProvider.getInstance(this).getPasscode(user.getId()))
                ? PasscodeMode.REMOVE : PasscodeMode.CREATE;
    }

    public void openProfile(String userId) {
        startActivity(screen("ProfileActivity").putExtra("talklife.intent.profile_id", userId));
    }

    public void openQuestion(String questionId) {
        startActivity(screen("PostDetailActivity").putExtra("talklife.intent.post_detail_id", questionId));
    }

    /** Opens the private chat with the user (or the "user1_user2" conversation id). */
    public void openPrivateChat(String peerId, String displayName, String avatarUrl) {
        // CHAT_PRIVATE goes with the peer, name and avatar extras; a group chat sends a
        // conversation id instead.
        startActivity(screen("ChatActivity")
                .putExtra("talklife.extra.message.action", CHAT_PRIVATE)
                .putExtra("talklife.extra.message.peerid", peerId)
                .putExtra("talklife.extra.message.displayname", displayName)
                .putExtra("talklife.extra.message.avatar", avatarUrl));
    }

    public void openGroupChat(String conversationId, boolean showWelcome) {
        // showWelcome travels under the extradata key.
        startActivity(screen("ChatActivity")
                .putExtra("talklife.extra.message.action", CHAT_GROUP)
                .putExtra("talklife.extra.message.conversationid", conversationId)
                .putExtra("talklife.extra.message.extradata", showWelcome));
    }

    /** Asks the user to confirm they are 16 or over. */
    public void promptAgeConfirmation() {
        startActivity(screen("AgeNoticeOver16Activity"));
    }

    /** Opens the screen a talklife://post/{id} or talklife://profile/{id} link names. */
    public void handleDeepLink() {
        Uri data = getIntent().getData();
        // A post link ending in /42 gives the id 42; a link with no path segment yields null and
        // opens nothing.
        String id = data == null ? null : data.getLastPathSegment();
        if (id == null) {
            return;
        }
        // The host picks the screen; any other host is ignored even when the link has an id.
        if ("post".equals(data.getHost())) {
            openQuestion(id);
        } else if ("profile".equals(data.getHost())) {
            openProfile(id);
        }
    }

    // Screens are named rather than referenced, so this class builds on its own.
    private Intent screen(String name) {
        // The package comes from this context and the class is the fixed prefix plus the name. The
        // class is only looked up when the intent is started, so a wrong name fails then with
        // ActivityNotFoundException, not at build time.
        return new Intent().setClassName(this, "com.quabeto.talklife." + name);
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread; here it does nothing.
     */
    @Subscribe
    public void onSettingChanged(SettingChanged settingChanged) {
    }

    /** A completed achievement's push: the screen in front shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAchievementCompleted(Achievements.CompletedAchievement achievement) {
        // Every registered screen receives the event, and only the one in the foreground shows it,
        // so at most one dialog appears.
        if (isInForeground) {
            showDialog(new MessageDialog(getString(R.string.achievement_completed), achievement.name,
                    getString(R.string.base_ok), null, null));
        }
    }

    // Hooks the screens override for what their fragments and dialogs report.
    public void updateEmptyView() {
    }

    public void onRetry() {
    }

    public void onConnectionLost() {
    }

    public void onLoadCancelled() {
    }

    public void onSessionExpired() {
    }

    public void onServerError() {
    }

    public void onRefreshError(String message) {
    }

    public void onEntryAdded(String entry, String id) {
    }

    public void onEntryChanged(String entry, String id) {
    }

    public void onPostsRefreshed() {
    }

    public void onFeedUpdated() {
    }

    public void onMessagesRefreshed() {
    }

    public void onNotificationsRefreshed() {
    }

    public void onFilterApplied() {
    }

    public void onBlockListChanged() {
    }

    public void onProfileRefreshed() {
    }

    public void onUserDataChanged(String data) {
    }

    public void onAccountChanged(String username, String password) {
    }

    public void onProfileChanged(String key, String value) {
    }

    public void setUnreadNotificationBadge(boolean hasUnreadNotification) {
    }

    public void updateToolbar(View layout) {
    }

    public void onPostActionCompleted() {
    }

    public void onPostUpdated() {
    }

    public void onPostDeleted() {
    }

    public void onPostReported() {
    }

    public void onPostHidden() {
    }

    public void onUserBlocked(String userId) {
    }

    public void onUserReported(String userId, String message) {
        showMessage(message);
    }

    public void onUserMuted(String userId, String message) {
        // runPostOption passes the server's message here after a mute; by default it becomes a
        // toast.
        showMessage(message);
    }

    /** Opens the survey of this type (SurveyQuestion.QuestionType value) when one is due. */
    public void showSurvey(int questionType, boolean showProgress) {
        app.shared.core.managers.SurveyManager.getInstance().showSurvey(this, questionType, showProgress);
    }

    /** Hears a tap on a row of the screen's list adapter; screens that act on rows override it. */
    public void onAdapterAction(Object item) {
    }

    /** The main screen's chat page, while it exists. */
    public app.shared.core.dialogs.ActiveChatFragment currentFragment;

    /** Opens the chat the params name, or with null the chat a chat screen has open, if any. */
    public void requestMessagingAccess(ChatStartParams params) {
        // Explicit params win. With null, the chat ChatManager holds as active is reopened; with
        // neither, nothing happens.
        ChatStartParams chat = params != null ? params : ChatManager.getInstance(this).activeChat;
        if (chat == null) {
            return;
        }
        // A group chat opens without the welcome; a private chat opens by peer id.
        if (chat.group) {
            openGroupChat(chat.conversationId, false);
        } else {
            openPrivateChat(chat.peerId, chat.displayName, chat.avatarUrl);
        }
    }

    public boolean isUserSuspended() {
        Users user = AppConfigProvider.getInstance(this).getCurrentUser();
        // No signed-in user counts as not suspended.
        return user != null && user.isSuspended();
    }

    /** The chat content this screen shows; none here. */
    public ChatContent getChatContent() {
        return null;
    }

    /** Hook: comments on the post were unlocked through its mod tools. */
    public void onCommentsUnlocked(QuestionDTO question) {
    }

    /** Hook: comments on the post were locked through its mod tools. */
    public void onCommentsLocked(QuestionDTO question) {
    }

    /** Hook: the user asked to reply to this author. */
    public void replyToUser(CreatedBy createdBy) {
    }

    /**
     * The post's options as the user may use them: the author may edit (in the writer, request 5)
     * or delete it, others hide or report it and block or mute its author; mod tools offer delete
     * and lock or unlock of its comments.
     * The server's answer goes to the matching hook (onPostDeleted, onPostHidden, ...).
     */
    public void showPostOptions(QuestionDTO question, boolean modTools) {
        // Signed-out users get the sign-in prompt instead of options, and nothing is sent.
        if (AppConfigProvider.getInstance(this).getCurrentUser() == null) {
            showLoginRequired();
            return;
        }
        // The lock state decides whether the mod tools offer lock or unlock.
        boolean locked = question.isLockComment();
        // actions holds the codes sent to the server and labelIds the matching strings, both in
        // the same order, so a tapped index names both. For example, another user's post gives
        // hide, report, block, mute, and a tap on index 2 sends block.
        String[] actions = modTools ? new String[]{"delete", locked ? "unlock" : "lock"}
                : question.getCreatedBy().isMe(this) ? new String[]{"edit", "delete"}
                : new String[]{"hide", "report", "block", "mute"};
        // Once modTools is ruled out, a length of 2 can only mean the author's own post, so the
        // edit and delete labels follow.
        int[] labelIds = modTools ? new int[]{R.string.post_option_delete, locked ? R.string.post_option_unlock : R.string.post_option_lock}
                : actions.length == 2 ? new int[]{R.string.post_option_edit, R.string.post_option_delete}
                : new int[]{R.string.post_option_hide, R.string.post_option_report, R.string.post_option_block, R.string.post_option_mute};
        String[] labels = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            labels[i] = getString(labelIds[i]);
        }
        OptionListDialog dialog = OptionListDialog.newInstance(modTools ? getString(R.string.post_mod_tools) : getString(R.string.options), labels);
        // Edit never reaches the server here: it opens the writer for a result with request code
        // 5, which onActivityResult turns into onPostUpdated.
        dialog.listener = (index, option) -> {
            if (actions[index].equals("edit")) {
                startActivityForResult(screen("WritePostActivity").putExtra("IS_EDIT_MODE", true)
                        .putExtra("QUESTION_TO_EDIT", question), 5);
            } else {
                runPostOption(question, actions[index]);
            }
        };
        dialog.show(getSupportFragmentManager(), "postoptions");
    }

    private void runPostOption(QuestionDTO question, String action) {
        // The request body is JSON with QuestionId and Action, where Action is one of the codes
        // built in showPostOptions.
        JsonObject body = new JsonObject();
        body.addProperty("QuestionId", question.getId());
        body.addProperty("Action", action);
        // Read now, before the call, so the callback has the author's id for block and mute.
        String authorId = question.getCreatedBy().getId();
        Call<ApiResponse> call = ApiClient.getInstance(this).service().postOption(ApiClient.jsonBody(body.toString()));
        ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(this, true) {
            @Override
            public void onSuccess(Call<ApiResponse> c, ApiResponse response) {
                // Each action goes to its hook; unlock is the only action left for default, since
                // edit never gets here.
                switch (action) {
                    case "delete": onPostDeleted(); break;
                    case "hide": onPostHidden(); break;
                    case "report": onPostReported(); break;
                    case "block": onUserBlocked(authorId); break;
                    case "mute": onUserMuted(authorId, response.message); break;
                    case "lock": onCommentsLocked(question); break;
                    default: onCommentsUnlocked(question);
                }
            }

            @Override
            public void onError(Call<ApiResponse> c, int code, ApiResponse response) {
                // The server's message is shown when there is one; otherwise the fixed failure
                // string is shown, also when the response is null.
                showMessage(response != null && response.message != null ? response.message : getString(R.string.msg_comment_failed));
            }
        };
        // Registered with ApiClient before it is enqueued, so the registration is in place before
        // any answer can come back.
        ApiClient.getInstance(this).registerCall(callback, call);
        call.enqueue(callback);
    }
}
