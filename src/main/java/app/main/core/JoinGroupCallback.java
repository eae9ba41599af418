/*
 * Hides the loading view in both outcomes, and on success reloads the list with the filter the
 * activity already has. It is built with showProgress false, so any loading view is the activity's
 * own.
 */
package app.main.core;

import com.quabeto.talklife.ConversationFilterActivity;
import com.quabeto.talklife.firebasechat.core.models.ChatResponse;

import app.shared.core.manager.ChatManager;
import retrofit2.Call;

/**
 * After the new chats were accepted: the loading ends and the list is fetched again, so the
 * accepted chats leave it.
 */
public class JoinGroupCallback extends ChatManager.ChatCallback {

    private final ConversationFilterActivity activity;

    public JoinGroupCallback(ConversationFilterActivity activity) {
        super(activity, false);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<ChatResponse> call, ChatResponse response) {
        activity.hideLoading();
        activity.reloadFilter(activity.filter, true);
    }

    @Override
    public void onError(Call<ChatResponse> call, int code, ChatResponse response) {
        activity.hideLoading();
    }
}
