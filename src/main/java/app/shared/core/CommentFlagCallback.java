/*
 * Dispatches a chosen comment option by comparing the option text with localized strings, so the
 * list's texts and these resources must match exactly. Local actions (edit, reply, delete, chat,
 * card) call into PostDetailActivity or start a screen. Server actions build a JSON body and go
 * through send, which registers and enqueues the call. On success send either reloads the comments
 * or runs the flag success step; on error it shows the error through PostAnswerCallback.
 */
package app.shared.core;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.quabeto.talklife.CreateXmasCardActivity;
import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.BaseComment;
import com.quabeto.talklife.model.CreatedBy;
import com.quabeto.talklife.model.SubComment;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import app.shared.core.dialog.OptionListDialog;
import retrofit2.Call;

/**
 * Carries out the option picked in a comment's option list, matched by its text.
 */
public class CommentFlagCallback implements OptionListDialog.Listener {

    private final PostDetailActivity activity;
    private final BaseComment comment;

    public CommentFlagCallback(PostDetailActivity activity, BaseComment comment) {
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onOptionSelected(int index, String option) {
        // The chat, card and clear-name branches use the author's id, name and avatar.
        CreatedBy author = comment.getCreatedBy();
        ApiClient api = ApiClient.getInstance(activity);
        // The index argument is unused. Because matching is by text, an option whose text equals
        // none of these strings does nothing.
        if (option.equals(activity.getString(R.string.comment_option_edit))) {
            PostDetailActivity.editComment(activity, comment, null);
        } else if (option.equals(activity.getString(R.string.comment_option_reply))) {
            AdapterListener.startReply(activity, comment);
        } else if (option.equals(activity.getString(R.string.comment_option_delete))) {
            PostDetailActivity.deleteComment(activity, comment);
        } else if (option.equals(activity.getString(R.string.comment_option_send_message))) {
            activity.openPrivateChat(author.getId(), author.getDisplayName(), author.getAvatarPath());
        } else if (option.equals(activity.getString(R.string.question_option_send_card))) {
            Intent intent = new Intent(activity, CreateXmasCardActivity.class);
            intent.putExtra("talklife.intent.user_id", author.getId());
            intent.putExtra("talklife.intent.user_name", author.getDisplayName());
            intent.putExtra("talklife.intent.user_avatar", author.getAvatarPath());
            // Started for a result with request code 105, so the outcome returns to the activity's
            // result handling.
            activity.startActivityForResult(intent, 105);
        } else if (option.equals(activity.getString(R.string.flag_this_comment))) {
            // A flag uses the id key from body(), and false routes success to the flag
            // confirmation instead of a reload.
            send(api.service().flagComment(body()), false);
        } else if (option.equals(activity.getString(R.string.comment_option_pin_comment))
                || option.equals(activity.getString(R.string.comment_option_unpin_comment))) {
            JsonObject body = new JsonObject();
            body.addProperty("AnswerId", comment.getId());
            // Sends the opposite of the current pin state, so one branch serves both the pin and
            // the unpin option.
            body.addProperty("IsPinned", !comment.isPinned());
            send(api.service().pinComment(ApiClient.jsonBody(body.toString())), true);
        } else if (option.equals(activity.getString(R.string.question_mod_tool_clear_user_name))) {
            JsonObject body = new JsonObject();
            body.addProperty("UserId", author.getId());
            send(api.service().clearUserName(ApiClient.jsonBody(body.toString())), true);
        } else if (option.equals(activity.getString(R.string.comment_option_not_help))) {
            send(api.service().markNotHelpful(body()), true);
        }
    }

    // {"AnswerId"} for a comment, {"ReplyId"} for a reply.
    private okhttp3.RequestBody body() {
        JsonObject body = new JsonObject();
        // The key is chosen by type alone. Flag and not-helpful requests share it, while pin
        // always uses AnswerId.
        body.addProperty(comment instanceof SubComment ? "ReplyId" : "AnswerId", comment.getId());
        return ApiClient.jsonBody(body.toString());
    }

    // A flag ends with the thank-you dialog; the other requests reload the comments.
    private void send(Call<ApiResponse> call, boolean reload) {
        // true is the showProgress argument, as in the other callbacks.
        ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(activity, true) {
            @Override
            public void onSuccess(Call<ApiResponse> c, ApiResponse response) {
                if (reload) {
                    PostDetailActivity.refreshComments(activity);
                } else {
                    PostDetailActivity.onFlagSuccess(activity);
                }
            }

            @Override
            public void onError(Call<ApiResponse> c, int code, ApiResponse response) {
                PostAnswerCallback.showError(activity, response);
            }
        };
        // The call is registered with the shared client before it is enqueued, the same order as
        // the other requests.
        ApiClient.getInstance(activity).registerCall(callback, call);
        call.enqueue(callback);
    }
}
