/*
 * Reuses all of FollowerListFragment's paging and follow logic, overriding only the hooks: the
 * list kind, the title, and loading through FollowerActivity.loadFollowing.
 */
package app.client.core.fragment;

import com.quabeto.talklife.FollowerActivity;
import com.quabeto.talklife.R;

/**
 * The users a user follows, paged like the follower list.
 */
public class FollowingListFragment extends FollowerListFragment {

    @Override
    protected boolean isFollowingList() {
        return true;
    }

    @Override
    protected int titleRes() {
        return R.string.follow_title_following;
    }

    @Override
    protected void loadPage(FollowerActivity activity) {
        activity.loadFollowing(pageIndex, PAGE_SIZE);
    }
}
