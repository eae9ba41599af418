/*
 * Shows a pull-to-refresh list of notifications. onCreateView builds the list with its adapter and
 * click handler, and onResume and a pull both call load, which sends the request through ApiClient
 * with a NotificationCallback built on the hosting MainFeedActivity. show is the method that puts
 * a result on screen: it replaces the adapter's contents, stops the spinner and toggles the empty
 * text. Nothing is kept across loads, since each result replaces the last.
 */
package app.shared.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quabeto.talklife.MainFeedActivity;
import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.R;

import java.util.List;

import app.common.helper.text.StringHelper;
import app.shared.core.NotificationCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.NotificationResponse;
import retrofit2.Call;

/**
 * The main screen's notifications page: the user's notifications from the server, loaded each
 * time the page comes into view; tapping one about a post opens the post.
 */
public class NotificationFragment extends PostFragment {

    public SwipeRefreshLayout refreshLayout;
    public TextView emptyView;
    public ArrayAdapter<NotificationResponse.Notification> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        refreshLayout = view.findViewById(R.id.srl_refresh);
        emptyView = view.findViewById(R.id.tv_empty);
        ListView list = view.findViewById(R.id.lv_notifications);
        adapter = new ArrayAdapter<NotificationResponse.Notification>(requireContext(), R.layout.item_notification, R.id.tv_message) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView first fills tv_message with the item's text form, which the next
                // lines overwrite with the message itself.
                View row = super.getView(position, convertView, parent);
                NotificationResponse.Notification item = getItem(position);
                ((TextView) row.findViewById(R.id.tv_message)).setText(item.message);
                ((TextView) row.findViewById(R.id.tv_time)).setText(item.createdOn);
                // Read notifications are drawn at 60% opacity and unread ones fully opaque.
                row.setAlpha(item.isRead ? 0.6f : 1f);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            NotificationResponse.Notification item = adapter.getItem(position);
            // Notifications without a question id open nothing when tapped.
            if (!TextUtils.isEmpty(item.questionId)) {
                // Started from the activity, not the fragment, with the feed's request code, so
                // the result arrives at the activity, which hands it on to its pages.
                requireActivity().startActivityForResult(new Intent(getActivity(), PostDetailActivity.class)
                        .putExtra("talklife.intent.post_detail_id", item.questionId), FeedFragment.REQUEST_POST_DETAIL);
            }
        });
        refreshLayout.setOnRefreshListener(this::load);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager resumes only the page in view.
        refreshLayout.setRefreshing(true);
        load();
    }

    public void load() {
        // The cast needs the host to be MainFeedActivity; in any other activity it throws
        // ClassCastException.
        MainFeedActivity activity = (MainFeedActivity) requireActivity();
        ApiClient client = ApiClient.getInstance(activity);
        NotificationCallback callback = new NotificationCallback(activity, activity, false);
        Call<NotificationResponse> call = client.service().getNotifications(ApiClient.jsonBody(StringHelper.jsonBody()));
        client.registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Lists the notifications. */
    public void show(List<NotificationResponse.Notification> notifications) {
        refreshLayout.setRefreshing(false);
        // Clearing first makes a load replace the list rather than add to it, and a null list
        // leaves it empty.
        adapter.clear();
        if (notifications != null) {
            adapter.addAll(notifications);
        }
        // The empty text shows exactly when no rows remain, including after a null list.
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
