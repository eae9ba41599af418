/*
 * Only a constructor forwarding to GuestConfigCallback, so a signed-in reload handles the response
 * exactly as the guest version does.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.MainFeedActivity;

/**
 * The main screen's config reload for a signed-in user; the config is kept as for a guest.
 */
public class ConfigFetchCallback extends GuestConfigCallback {

    public ConfigFetchCallback(MainFeedActivity activity, Context context, boolean showProgress) {
        super(activity, context, showProgress);
    }
}
