package com.quabeto.talklife;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.ChatManager;
import app.shared.core.chat.heads.params.ChatStartParams;
import app.shared.core.util.AppUtils;

import y.c.a.c;

/**
 * Posts the network state on the event bus at each connectivity broadcast, and restarts chat on
 * reconnection.
 */
public class TLConnectionChangeReceiver extends BroadcastReceiver {

    public enum NetworkState {
        CONNECTED, NOT_CONNECTED
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppUtils.isNetworkConnected(context)) {
            a0.a.a.a(this.getClass()
                    .getSimpleName())
                        .a("Network: Not connected to Internet");
            c.b().a(NetworkState.NOT_CONNECTED);
        } else {
            a0.a.a.a(this.getClass()
            .getSimpleName())
            .a("Network: Connected to Internet");
            c.b().a(NetworkState.CONNECTED);
        // Chat reconnects only with a session and while the app is in the foreground. In the
        // background it waits for the next start event.
        if (AppConfigProvider.getInstance(context).getAuthToken() != null
         && AppConfigProvider.getInstance(context)
        .appState == AppConfigProvider.AppState.FORCEGROUND) {
            ChatManager.getInstance(context)
            .startChat("startChat from TLConnectionChangeReceiver", ChatManager.Severity.MEDIUM);
            ChatManager.getInstance(context)
            .connect((ChatStartParams) null);
}
}
}
}
