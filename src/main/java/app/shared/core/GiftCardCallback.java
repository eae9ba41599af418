/*
 * Receives a gift-card post fetched for the main screen. It opens the post in a QuestionDialog
 * with the post id, the author's id, name and avatar, the card URL and the text. QuestionCache
 * decides whether an ordinary fetch is skipped, and errors are dropped without any message.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.MainFeedActivity;
import com.quabeto.talklife.model.CreatedBy;
import com.quabeto.talklife.model.QuestionDTO;

import app.shared.core.api.ApiCallback;
import app.shared.core.dialogs.QuestionDialog;
import app.shared.core.managers.QuestionCache;
import retrofit2.Call;

/**
 * Shows a gift-card post in the question popup; one opened from a notification shows even when
 * already seen.
 */
public class GiftCardCallback extends ApiCallback<QuestionDTO> {

    public final MainFeedActivity activity;
    public final boolean openFromNotification;

    public GiftCardCallback(MainFeedActivity activity, Context context, boolean showProgress, boolean openFromNotification) {
        super(context, showProgress);
        this.activity = activity;
        this.openFromNotification = openFromNotification;
    }

    @Override
    public void onSuccess(Call<QuestionDTO> call, QuestionDTO post) {
        // A post already marked seen is shown again only for notification opens. Example: seen
        // with openFromNotification false returns here; seen with true still opens the dialog.
        if (!openFromNotification && QuestionCache.getInstance().isSeen(post.getId())) {
            return;
        }
        CreatedBy author = post.getCreatedBy();
        new QuestionDialog(activity, post.getId(), author.getId(), author.getDisplayName(), author.getAvatarPath(),
                post.getGiftCardUrl(), post.getContent()).show();
    }

    @Override
    public void onError(Call<QuestionDTO> call, int code, QuestionDTO response) {
    }
}
