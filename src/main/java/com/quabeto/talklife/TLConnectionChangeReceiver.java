/*
 * On each broadcast, checks connectivity and posts a NetworkState value to the EventBus. When
 * connected with a stored auth token while the app is in the foreground state, it also starts and
 * connects chat.
 */
package com.quabeto.talklife;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.ChatManager;
import app.shared.core.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class TLConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Posted as the event object itself, so subscribers tell the two states apart by value.
     */
    public enum NetworkState {
        CONNECTED, NOT_CONNECTED
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppUtils.isNetworkConnected(context)) {
            Timber.tag(this.getClass()
                    .getSimpleName())
                        .d("Network: Not connected to Internet");
            EventBus.getDefault().post(NetworkState.NOT_CONNECTED);
        } else {
            Timber.tag(this.getClass()
            .getSimpleName())
            .d("Network: Connected to Internet");
            EventBus.getDefault().post(NetworkState.CONNECTED);
        // Chat is restarted only with a token and the foreground state, so connectivity changes in
        // the background do not start it.
        if (AppConfigProvider.getInstance(context).getAuthToken() != null
         && AppConfigProvider.getInstance(context)
        .appState == AppConfigProvider.AppState.FORCEGROUND) {
            ChatManager.getInstance(context)
            .startChat("startChat from TLConnectionChangeReceiver", ChatManager.Severity.MEDIUM);
            ChatManager.getInstance(context)
            .connect(null);
}
}
}
}
