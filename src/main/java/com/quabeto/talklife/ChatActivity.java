/*
 * Hosts the chat screens in one activity: it reads a ChatAction ordinal and its ids from the
 * launching intent, or from a later intent passed to onNewIntent, and openActionScreen swaps in
 * the matching fragment or dialog. It registers with the shared ChatConnection so that onConnected
 * and onDisconnected toggle the connection bar, and it unregisters in onDestroy. Activity results
 * and permission results go first to whichever visible fragment implements ChatContent. The
 * activity then feeds camera, gallery and crop images back into that fragment itself. It also
 * offers back stack helpers, the kick dialog with its muting time, and a way to open profiles.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quabeto.talklife.components.FontableTextView;
import com.quabeto.talklife.firebasechat.app.models.AppConversation;
import com.quabeto.talklife.model.EventBusType;
import com.quabeto.talklife.model.Users;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.yalantis.ucrop.UCrop;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.base.BaseActivity;
import app.shared.common.base.MessageDialog;
import app.shared.core.chat.client.connection.ChatConnection;
import app.shared.core.chat.client.listener.ChatListener;
import app.shared.core.fragment.BackHandler;
import app.shared.core.fragment.ChatContent;
import app.shared.core.fragment.ChoiceDialog;
import app.shared.core.fragment.ConversationFragment;
import app.shared.core.fragment.GroupSettingFragment;
import app.shared.core.fragment.NewGroupFragment;
import app.shared.core.fragment.PrivateChatFragment;
import app.shared.core.fragment.UserSettingFragment;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.ChatManager;
import app.shared.core.manager.DialogManager;
import app.shared.core.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import shared.media.SerializationUtils;
import timber.log.Timber;

public class ChatActivity extends BaseActivity implements ChatListener {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Shown while the shared ChatConnection is not connected; onCreate sets its first state, and
     * onConnected and onDisconnected keep it current.
     */
    public RelativeLayout connectionBar;
    public FontableTextView actionTextView;

    public String conversationId;
    public String peerId;
    public String displayName;
    public String avatarUrl;
    /**
     * Holds a ChatAction ordinal rather than the enum, because intents carry it as an int, so
     * reordering ChatAction changes which screen an existing ordinal opens.
     */
    public int action = ChatAction.OPEN_INBOX.ordinal();

    /**
     * Its type depends on action: a Boolean for OPEN_GROUP_CHAT and START_NEW_GROUP, and an
     * AppConversation for SHOW_MUTE_POPUP, OPEN_GROUP_SETTING and OPEN_USER_SETTING.
     * openActionScreen casts it to that type, so a mismatched value throws ClassCastException.
     */
    public Object extraData;

    private Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace starts before super.onCreate so that it spans the whole setup, and it is
        // stopped at the end of this method.
        Trace myTrace = FirebasePerformance.startTrace("ChatActivity");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_activity);

        connectionBar = findViewById(R.id.rl_connection);
        actionTextView = findViewById(R.id.tv_action);

        isLoading = false;

        ChatActivity.this.isActive = true;

        // A missing string extra leaves its field null; openPrivateChat returns early on a null or
        // empty id.
        this.conversationId = getIntent().getStringExtra("talklife.extra.message.conversationid");
        this.peerId = getIntent().getStringExtra("talklife.extra.message.peerid");
        this.displayName = getIntent().getStringExtra("talklife.extra.message.displayname");
        this.avatarUrl = getIntent().getStringExtra("talklife.extra.message.avatar");

        // Without an action extra the default OPEN_INBOX is used, and it opens no screen.
        action = getIntent().getIntExtra("talklife.extra.message.action", ChatAction.OPEN_INBOX.ordinal());

        extraData = getIntent().getSerializableExtra("talklife.extra.message.extradata");


        // The bar is set from the current state before the listener is added, so it is correct
        // even if no connection event follows.
        if (ChatConnection.getInstance(this).connected) {
            connectionBar.setVisibility(View.GONE);
        } else {
            connectionBar.setVisibility(View.VISIBLE);
        }

        // Paired with the removal in onDestroy; without that removal the shared connection would
        // keep calling this activity after it is destroyed.
        ChatConnection.getInstance(this).addListener(this);

        // Runs only after all extras are read, since every branch depends on them.
        openActionScreen();

        actionTextView.setOnClickListener(view -> {
        });
        myTrace.stop();
    }


    /**
     * The new intent's extras replace the first intent's, as onCreate reads them. With no extras,
     * nothing changes and no screen opens.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Timber.tag("ChatActivity").d("onNewIntent %s", intent);

        Bundle extras = intent.getExtras();

        if (extras != null) {
            conversationId = extras.getString("talklife.extra.message.conversationid");
            peerId = extras.getString("talklife.extra.message.peerid");
            displayName = extras.getString("talklife.extra.message.displayname");
            avatarUrl = extras.getString("talklife.extra.message.avatar");
            extraData = extras.getSerializable("talklife.extra.message.extradata");
            action = extras.getInt("talklife.extra.message.action", ChatAction.OPEN_INBOX.ordinal());
            openActionScreen();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result reaches the visible ChatContent first, whatever its code; the image cases
        // below are handled on top of that.
        if (getChatContent() != null) {
            getChatContent().onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK) {
            if (getChatContent() != null) {
                // The camera writes to the shared temp image file, the same one passed to
                // openCamera in onRequestPermissionsResult, so the result is read from that file
                // and not from data.
                if (requestCode == SerializationUtils.REQUEST_CAMERA) {

                    getChatContent().setImage(AppUtils.getTempImageFile(ChatActivity.this));

                } else if (requestCode == SerializationUtils.REQUEST_GALLERY) {
                    // A null file means the picked item could not be turned into a file; the user
                    // then gets a toast and no image is set.
                    File imageFile = AppUtils.getFileFromIntent(getApplicationContext(), data);
                    if (imageFile != null) {
                        getChatContent().setImage(imageFile);
                    } else {
                        Toast.makeText(ChatActivity.this, "The photo cannot be read!", Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == UCrop.REQUEST_CROP) {
                    // UCrop returns the cropped image's Uri in data; if loading the bitmap throws
                    // IOException, the error is logged and no image is set.
                    final Uri resultUri = UCrop.getOutput(data);

                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null)
                        getChatContent().setImage(bitmap);
                }
            }
        }
    }


    /**
     * Maps the action ordinal to a screen; each fragment replaces the current one through
     * replaceFragment with both flags false. OPEN_INBOX and any ordinal without a branch here open
     * nothing.
     */
    public final void openActionScreen() {
        if (this.action == ChatAction.OPEN_INBOX.ordinal()) {
            // do nothing

        } else if (this.action == ChatAction.OPEN_PRIVATE_CHAT.ordinal()) {
            // A peer id takes precedence over the conversation id; openPrivateChat derives the
            // peer from a conversation id of the form first_second.
            if (!TextUtils.isEmpty(peerId)) {
                openPrivateChat(peerId, displayName, avatarUrl);
            } else {
                openPrivateChat(conversationId, displayName, avatarUrl);
            }
        } else if (this.action == ChatAction.OPEN_GROUP_CHAT.ordinal()) {

            // A null extraData means no welcome; otherwise it must be a Boolean, which the cast
            // unboxes.
            boolean isShowWelcome = false;
            if (extraData != null) {
                isShowWelcome = ((boolean) extraData);
            }
            Fragment fragment = new ConversationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("CONVERSATION_ID", conversationId);
            bundle.putBoolean("IS_SHOW_WELCOME", isShowWelcome);
            fragment.setArguments(bundle);
            replaceFragment(fragment, false, false);
        } else if (this.action == ChatAction.START_NEW_GROUP.ordinal()) {
            // A new group always starts with an empty member set; the Boolean extra, if present,
            // is the second argument, and false is used otherwise.
            if (extraData != null) {
                replaceFragment(
                        NewGroupFragment.newInstance(new HashSet<>(), (boolean) extraData),
                        false,
                        false);

            } else {
                replaceFragment(
                        NewGroupFragment.newInstance(new HashSet<>(), false),
                        false,
                        false);
            }
        } else if (this.action == ChatAction.SHOW_MUTE_POPUP.ordinal()) {
            // No fragment is replaced here; the mute dialog opens over whatever screen is already
            // showing.
            AppConversation conversation = (AppConversation) extraData;
            DialogManager.getInstance().showMuteDialog(this, conversation);
        } else if (this.action == ChatAction.OPEN_GROUP_SETTING.ordinal()) {
            AppConversation conversation = (AppConversation) extraData;
            Fragment fragment = new GroupSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("APP_CONVERSATION", conversation);
            fragment.setArguments(bundle);
            replaceFragment(fragment, false, false);
        } else if (this.action == ChatAction.OPEN_USER_SETTING.ordinal()) {
            AppConversation conversation = (AppConversation) extraData;
            Fragment fragment = new UserSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("APP_CONVERSATION", conversation);
            fragment.setArguments(bundle);
            replaceFragment(fragment, false, false);
        }
    }

    /**
     * Shows a choice dialog that removes userID from roomId for a limited time; the chosen option
     * becomes a muting time in microseconds that is sent to kickFromGroup. roomId must be a
     * decimal integer string, since it is parsed with Integer.parseInt.
     */
    public void showMuteUserPopup(final String userID, final String roomId) {

        ChoiceDialog.Listener listener = new ChoiceDialog.Listener() {
            @Override
            public void onChoice(int which) {
                boolean shouldLoading = false;
                // Any index other than 0, 1 or 2 leaves the time at 0, and that value is still
                // sent.
                long mutingTimeInMicro = 0;
                // All options are in microseconds: option 0 is one hour (3,600,000,000), option 2
                // one day (86,400,000,000).
                if (which == 0) {
                    mutingTimeInMicro = TimeUnit.HOURS.toMicros(1);
                } else if (which == 1) {
                    // Option 1 is the time from now until SerializationUtils.getNextTime(8, 0), in
                    // microseconds.
                    mutingTimeInMicro = TimeUnit.MILLISECONDS.toMicros(SerializationUtils.getNextTime(8, 0).getTime() - System.currentTimeMillis());
                } else if (which == 2) {
                    mutingTimeInMicro = TimeUnit.DAYS.toMicros(1);
                }

                //Maximum 1 day
                long oneDayInMicros = TimeUnit.DAYS.toMicros(1);
                if (mutingTimeInMicro > oneDayInMicros) {
                    mutingTimeInMicro = oneDayInMicros;
                }

                ApiClient apiClient = ApiClient.getInstance(ChatActivity.this);
                // Success and error both hide the loader shown below, so it clears whatever the
                // server answers.
                ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(ChatActivity.this, true) {
                    @Override
                    public void onSuccess(Call<ApiResponse> call, ApiResponse responseObject) {
                        ChatActivity.this.hideLoading();
                    }

                    @Override
                    public void onError(Call<ApiResponse> call, int code, ApiResponse apiError) {
                        ChatActivity.this.hideLoading();
                    }
                };
                // the request is only sent while a user is logged in
                if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                    Call<ApiResponse> call = ApiClientProvider.getInstance(apiClient.context).getService()
                            .kickFromGroup(userID, Integer.parseInt(roomId), mutingTimeInMicro);
                    apiClient.registerCall(callback, call);
                    call.enqueue(callback);
                    shouldLoading = true;
                }

                // The loader is shown only when a request was queued. enqueue returns at once and
                // Retrofit delivers the callback later on the main thread, so hideLoading cannot
                // run before this line.
                if (shouldLoading) {
                    ChatActivity.this.showLoading();
                }
            }

            @Override
            public void onDismiss() {

            }
        };

        // The listener field must be set before show, because onChoice is reached only through it.
        ChoiceDialog choiceDialog = ChoiceDialog.newInstance("Kick from group", R.array.action_mute, -1);
        choiceDialog.listener = listener;
        choiceDialog.show(getSupportFragmentManager(), "showKickPopup");


    }

    /**
     * Opens the profile screen for accountId on top of this activity, which is not finished.
     */
    public void openProfile(String accountId) {
        Intent intent = new Intent(ChatActivity.this, ProfileActivity.class);
        intent.putExtra("talklife.intent.profile_id", accountId);
        startActivity(intent);
    }

    /**
     * Ignores empty ids and ids containing grp_ or sp_. An id with an underscore is split as
     * first_second, and the half that is not the current user's id becomes the peer: with current
     * user u1, both u1_u7 and u7_u1 give u7. Such an id needs a logged-in user; without one,
     * nothing opens.
     */
    public final void openPrivateChat(String peerID, String displayName, String pictureUrl) {

        if (TextUtils.isEmpty(peerID)) {
            return;
        }

        // contains matches anywhere in the id, not only at its start.
        if (peerID.contains("grp_") || peerID.contains("sp_")) {
            // conversationId here
            return;
        }

        String actualPeerID = peerID;
        if (peerID.contains("_")) {
            Users currentUser = AppConfigProvider.getInstance(ChatActivity.this).getCurrentUser();
            if (currentUser == null) {
                return;
            }
            String[] users = peerID.split("_");
            if (users[0].equals(currentUser.getId())) {
                actualPeerID = users[1];
            } else {
                actualPeerID = users[0];

            }
        }

        Fragment fragment = new PrivateChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PEER_ID", actualPeerID);
        bundle.putString("NAME", displayName);
        bundle.putString("AVATAR_URL", pictureUrl);
        fragment.setArguments(bundle);
        replaceFragment(fragment, false, false);

    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume with a logged-in user logs the attempt and asks ChatManager to start chat
        // again.
        Users currentUser = AppConfigProvider.getInstance(this).getCurrentUser();
        if (currentUser != null) {

            ChatManager.getInstance(this).log("startChat from ChatActivity", ChatManager.Severity.MEDIUM);
            ChatManager.getInstance(this).startChat(null);
        }


        // Only a positive answer finishes the activity; a negative answer or a dismissal leaves it
        // open.
        if (ChatManager.getInstance(this).shouldCloseChat()) {

            showDialog(new MessageDialog.Listener() {
                @Override
                public void onPositive() {
                    ChatActivity.this.finish();

                }

                @Override
                public void onNegative() {

                }

                @Override
                public void onDismiss() {

                }
            });

        }

        // After logout the connection bar is hidden, the app is marked as not in the foreground
        // and NOTIFY_HAS_NEW_MESSAGE is posted, as onPause also does.
        if (ChatManager.getInstance(this).isLoggedOut()) {
            connectionBar.setVisibility(View.GONE);
            AppConfigProvider.getInstance(this).setInForeground(false);
            EventBus.getDefault().post(EventBusType.NOTIFY_HAS_NEW_MESSAGE);

        }
    }


    @Override
    public void onPause() {
        // Runs before super.onPause: the app is marked as not in the foreground first, and then
        // subscribers are notified through NOTIFY_HAS_NEW_MESSAGE.
        AppConfigProvider.getInstance(this).setInForeground(false);
        EventBus.getDefault().post(EventBusType.NOTIFY_HAS_NEW_MESSAGE);
        super.onPause();
    }


    @Override
    public void onDestroy() {

        try {
            // Deletes the temp file shared by camera capture and the camera result; any failure is
            // logged and does not stop the listener removal below.
            File imgFile = AppUtils.getTempImageFile(this);
            imgFile.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Undoes the addListener from onCreate by removing this activity from the listeners
        // collection directly.
        ChatConnection.getInstance(this).listeners.remove(this);
        super.onDestroy();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (getChatContent() != null) {
            getChatContent().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Request code 2 opens the gallery and 1 opens the camera, each only when the first result
        // is granted; an empty grantResults, as on a cancelled request, opens nothing.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                    SerializationUtils.openGallery(this, true);
                }
                break;

            case 1:
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                    // The camera writes into the same temp file that the REQUEST_CAMERA result
                    // later reads and onDestroy deletes.
                    SerializationUtils.openCamera(this, AppUtils.getTempImageFile(this), true);
                }
                break;

        }

    }

    @Override
    public void onConnected() {
        connectionBar.setVisibility(View.GONE);
    }

    @Override
    public void onDisconnected() {
        connectionBar.setVisibility(View.VISIBLE);

    }


    /**
     * Counts back from the end of the back stack, where 0 is the last entry. For example,
     * getBackStackEntryCount() returning 3 with argument 1 reads index 1. Returns "" when
     * getBackStackEntryCount() is not larger than the argument.
     */
    public String getBackStackName(int backCountFromLast) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > backCountFromLast) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - backCountFromLast - 1);
            return entry.getName();
        }
        return "";
    }

    /**
     * Returns false when backCount exceeds the count or anything throws. For example, a count of 5
     * and backCount 2 give entryIndex = 3.
     */
    public boolean popBackStackCount(int backCount) {
        try {

            int count = getSupportFragmentManager().getBackStackEntryCount();
            int entryIndex = count - backCount;
            if (entryIndex >= 0) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Runs queued transactions so that the pop acts on a settled back stack.
                fragmentManager.executePendingTransactions();
                if (entryIndex < 0) {
                    throw new IllegalArgumentException("Bad id: " + entryIndex);
                }
                // pops everything above the entry at index entryIndex
                fragmentManager.popBackStackImmediate(entryIndex, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return true;
            }
            return false;
        } catch (Exception ex) {

            return false;
        }
    }


    public void popBackStack() {
        try {
            // Unlike popBackStackImmediate above, popBackStack is asynchronous; any exception is
            // logged and ignored.
            getSupportFragmentManager().popBackStack();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public boolean isUserSuspended() {
        // With no logged-in user the answer is false.
        Users currentUser = AppConfigProvider.getInstance(this).getCurrentUser();
        if (currentUser != null) {
            return currentUser.isSuspended();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // A BackHandler fragment takes over back handling entirely; super.onBackPressed is not
        // called, so nothing is popped unless the fragment does so itself.
        if (getChatContent() instanceof BackHandler) {
            getChatContent().handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public ChatContent getChatContent() {
        // Returns the first fragment in FragmentManager order that is visible and implements
        // ChatContent, or null if there is none; onActivityResult, onRequestPermissionsResult and
        // onBackPressed depend on it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && fragment instanceof ChatContent) {
                    return (ChatContent) fragment;
                }
            }
        }
        return null;
    }

    public void showAddUsersError() {
        // The dialog has no title, only the message and an OK button.
        showDialog(new MessageDialog(null, getString(R.string.msg_can_not_added_some_users), getString(R.string.str_ok), null, null));
    }

    /**
     * openActionScreen compares these constants by ordinal, so inserting one shifts the ordinals
     * of every constant after it.
     */
    public enum ChatAction {
        OPEN_INBOX,
        OPEN_SPACE_LIST,
        OPEN_PRIVATE_CHAT,
        OPEN_GROUP_CHAT,
        START_NEW_GROUP,
        OPEN_USER_SETTING,
        OPEN_SPACE_SETTING,
        OPEN_GROUP_SETTING,
        SHOW_MUTE_POPUP
    }
}
