/*
 * Builds AlertDialogs on the caller's activity from a lazily created singleton that keeps no state
 * beyond the mute table. In the mute dialog, the index of the tapped row picks an entry in
 * MUTE_DURATIONS, and that length in milliseconds goes with the conversation id to the chat
 * request manager. The confirm dialog only passes its OK press on.
 */
package app.shared.core.manager;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.quabeto.talklife.R;
import com.quabeto.talklife.firebasechat.app.models.AppConversation;
import com.quabeto.talklife.firebasechat.core.models.ChatResponse;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * Dialogs that several screens show: muting a conversation's notifications for a while (the screens
 * hear the change as an updated conversation), and telling that an item is no longer available.
 */
public class DialogManager {

    public interface ConfirmListener {
        void onConfirm(DialogInterface dialog);
    }

    /**
     * Indexed by the row tapped in chat_mute_options, so the order and length of this array must
     * match that resource. The values are 3,600,000 ms for one hour, 28,800,000 for eight hours
     * and 86,400,000 for one day, and the trailing 0 is what the last row sends.
     */
    private static final long[] MUTE_DURATIONS = {TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(8),
            TimeUnit.DAYS.toMillis(1), 0};
    private static DialogManager instance;

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /** The mute choices (the last one unmutes); the choice is sent to the chat backend. */
    public void showMuteDialog(Activity activity, AppConversation conversation) {
        // A null conversation shows no dialog, because its id is needed when a row is tapped.
        if (conversation == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.chat_mute_title)
                .setItems(R.array.chat_mute_options, (dialog, which) -> ChatManager.getInstance(activity).requestManager
                        .mute(conversation.getId(), MUTE_DURATIONS[which], new ChatManager.ChatCallback(activity, true) {
                            // The success body is empty, so the dialog itself does nothing more
                            // once the request succeeds.
                            @Override
                            public void onSuccess(Call<ChatResponse> call, ChatResponse response) {
                            }
                        }))
                .show();
    }

    /** Tells the user the item is no longer available; confirming hands the dialog to the listener. */
    public void showConfirm(Activity activity, ConfirmListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_item_unavailable)
                .setPositiveButton(R.string.str_ok, (dialog, which) -> listener.onConfirm(dialog))
                .show();
    }
}
