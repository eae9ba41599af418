/*
 * Forwards any tap on its view to PostDetailActivity.showSortOptions for the activity it was built
 * with.
 */
package app.shared.core;

import android.view.View;

import com.quabeto.talklife.PostDetailActivity;

/**
 * A tap on the comment-count label opens the choice of comment order.
 */
public class CommentCountClickListener implements View.OnClickListener {

    private final PostDetailActivity activity;

    public CommentCountClickListener(PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PostDetailActivity.showSortOptions(activity);
    }
}
