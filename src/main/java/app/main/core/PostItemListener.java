/*
 * Connects taps in the own-posts list to the post screen, which is opened for a result so the list
 * screen can take the edited post back. openPost builds the intent from any context.
 */
package app.main.core;

import android.content.Intent;

import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.PreviousPostActivity;
import com.quabeto.talklife.model.QuestionDTO;

import app.main.core.adapter.FeedAdapter;
import app.shared.core.fragments.FeedFragment;

/**
 * Opens a tapped own post; the edited post comes back under request 10211.
 */
public class PostItemListener implements FeedAdapter.ItemListener {

    private final PreviousPostActivity activity;

    public PostItemListener(PreviousPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(QuestionDTO post, int position) {
        activity.startActivityForResult(openPost(activity, post), FeedFragment.REQUEST_POST_DETAIL);
    }

    /** The post screen on this post. */
    public static Intent openPost(android.content.Context context, QuestionDTO post) {
        // Both the id and the whole post go along, so the post screen receives the id and the
        // post's data in one intent.
        return new Intent(context, PostDetailActivity.class)
                .putExtra("talklife.intent.post_detail_id", post.getId())
                .putExtra("talklife.intent.question.dto", post);
    }
}
