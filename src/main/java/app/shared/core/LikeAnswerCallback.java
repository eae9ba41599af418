/*
 * Applies the server's like result to a comment. The like flag and count are overwritten with the
 * returned values instead of being adjusted locally, and then the comment rows are redrawn.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.model.BaseComment;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.LikeResponse;
import retrofit2.Call;

/**
 * The answer to liking a comment: it shows the like state and count the server now has.
 */
public class LikeAnswerCallback extends ApiCallback<LikeResponse> {

    private final PostDetailActivity activity;
    private final BaseComment comment;

    public LikeAnswerCallback(PostDetailActivity activity, Context context, boolean showProgress, BaseComment comment) {
        super(context, showProgress);
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onSuccess(Call<LikeResponse> call, LikeResponse response) {
        activity.hideLoading();
        comment.setLike(response.isLike);
        comment.setLikeCount(response.likeCount);
        PostDetailActivity.updateCommentItems(activity);
    }

    @Override
    public void onError(Call<LikeResponse> call, int code, LikeResponse response) {
        // An error leaves the comment's like flag and count untouched and shows the shared error
        // message.
        PostAnswerCallback.showError(activity, response);
    }
}
