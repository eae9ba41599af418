/*
 * Adds nothing to PostAnswerCallback: success deletes the draft and reloads the comments, and
 * failure uses showError.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.PostDetailActivity;

/**
 * The answer to saving an edited reply: as for an edited comment.
 */
public class PostReplyCallback extends PostAnswerCallback {

    public PostReplyCallback(PostDetailActivity activity, Context context, boolean showProgress) {
        super(activity, context, showProgress);
    }
}
