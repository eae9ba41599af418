/*
 * Behaves exactly as LikeAnswerCallback; the reply passed in is overwritten from the response in
 * the same way.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.model.BaseComment;

/**
 * The answer to liking a reply: as for a comment.
 */
public class LikeReplyCallback extends LikeAnswerCallback {

    public LikeReplyCallback(PostDetailActivity activity, Context context, boolean showProgress, BaseComment comment) {
        super(activity, context, showProgress, comment);
    }
}
