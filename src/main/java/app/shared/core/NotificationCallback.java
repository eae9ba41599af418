/*
 * Receives the user's notifications for the main screen. It works out whether any are unread,
 * shows the badge only when the pager is not on page 2, and passes the list to that page if it is
 * a live NotificationFragment. On error, the same page only stops its refresh spinner.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.MainFeedActivity;

import java.lang.ref.Reference;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.NotificationResponse;
import app.shared.core.fragments.NotificationFragment;
import app.shared.core.fragments.PostFragment;
import retrofit2.Call;

/**
 * Hands the user's notifications to the main screen's notifications page; the badge shows while
 * some are unread and the page is not in view.
 */
public class NotificationCallback extends ApiCallback<NotificationResponse> {

    public final MainFeedActivity activity;

    public NotificationCallback(MainFeedActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<NotificationResponse> call, NotificationResponse response) {
        boolean unread = false;
        if (response.notifications != null) {
            for (NotificationResponse.Notification notification : response.notifications) {
                // OR-ing makes unread true once any notification has isRead false; an empty or
                // null list leaves it false.
                unread |= !notification.isRead;
            }
        }
        activity.setUnreadNotificationBadge(unread && activity.mainPager.getCurrentItem() != 2);
        // The adapter keeps its pages as references, so page 2 may have no entry or an empty or
        // differently typed referent, and either case is skipped.
        Reference<PostFragment> page = activity.pagerAdapter.fragments.get(2);
        if (page != null && page.get() instanceof NotificationFragment) {
            ((NotificationFragment) page.get()).show(response.notifications);
        }
    }

    @Override
    public void onError(Call<NotificationResponse> call, int code, NotificationResponse response) {
        Reference<PostFragment> page = activity.pagerAdapter.fragments.get(2);
        if (page != null && page.get() instanceof NotificationFragment) {
            ((NotificationFragment) page.get()).refreshLayout.setRefreshing(false);
        }
    }
}
