/*
 * Applies the server's sync counts to the main feed screen. On success it stores, for the current
 * user, whether any new messages exist, shows the notification badge when any notification is
 * unread, and then asks the screen to update its message badge. Errors change nothing.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.MainFeedActivity;
import com.quabeto.talklife.model.Users;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.SyncResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/**
 * Sets the main screen's badges from the server's counts: unread notifications and new messages.
 */
public class SyncCallback extends ApiCallback<SyncResponse> {

    public final MainFeedActivity activity;

    public SyncCallback(MainFeedActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<SyncResponse> call, SyncResponse response) {
        AppConfigProvider provider = AppConfigProvider.getInstance(activity);
        Users user = provider.getCurrentUser();
        if (user != null) {
            // The key ends with the user id, so each account keeps its own flag under
            // talklife_chats; with no current user nothing is stored, but the badges are still
            // updated.
            provider.saveBoolean("IS_HAS_NEW_MESSAGE" + user.getId(), response.newMessageCount > 0, "talklife_chats");
        }
        activity.setUnreadNotificationBadge(response.unreadNotificationCount > 0);
        activity.updateNewMessageBadge();
    }

    @Override
    public void onError(Call<SyncResponse> call, int code, SyncResponse response) {
    }
}
