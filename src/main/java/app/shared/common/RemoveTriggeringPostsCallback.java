package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Setting;
import com.quabeto.talklife.model.Users;

/** Turn Off Triggering Posts, saved: triggering posts are left out of the user's feeds. */
public class RemoveTriggeringPostsCallback extends SettingToggleCallback {

    public RemoveTriggeringPostsCallback(SettingActivity activity, Context context, boolean showProgress, boolean selected, Setting setting) {
        super(activity, context, showProgress, selected, setting);
    }

    @Override
    public void apply(Users user, boolean selected) {
        user.getUserExtension().setRemoveTriggeringPosts(selected);
    }
}
