/*
 * Adapts a list of Users to a ListView, recycling rows built from item_follow_user. Each bind
 * fills in the name, loads the avatar with Glide over a placeholder colour, and labels the button
 * from the user's current following state. Taps on the row and on the button are forwarded to the
 * Listener, which may be set after construction. The adapter reads the list it was given directly,
 * so callers change that list and then call notifyDataSetChanged.
 */
package app.client.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.Users;

import java.util.List;

/**
 * Rows of a follower or following list: avatar, name and a Follow/Unfollow button (none on one's
 * own row).
 */
public class FollowUserAdapter extends BaseAdapter {

    /**
     * Row callbacks: onUserClick fires for a tap on the whole row, onFollowClick for a tap on its
     * button.
     */
    public interface Listener {
        void onUserClick(Users user);

        void onFollowClick(Users user);
    }

    public final Context context;
    public final boolean isFollowingList;
    public List<Users> items;
    public Listener listener;

    public FollowUserAdapter(Context context, List<Users> items, boolean isFollowingList) {
        this.context = context;
        this.items = items;
        this.isFollowingList = isFollowingList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public Users getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_follow_user, parent, false);
        }
        Users user = getItem(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(user.getDisplayName());
        Glide.with(context).load(user.getAvatarPath()).placeholder(R.color.profile_avatar_place_holder)
                .into((ImageView) view.findViewById(R.id.iv_avatar));
        TextView follow = view.findViewById(R.id.tv_follow);
        // Visibility and label are set on every bind because rows are recycled: a reused row that
        // was someone's own must get its button back.
        follow.setVisibility(user.isMe(context) ? View.GONE : View.VISIBLE);
        follow.setText(user.isFollowing() ? R.string.profile_unfollow : R.string.profile_follow);
        // Both listeners are replaced on each bind, so a recycled row reports the user it now
        // shows. The listener field is read at click time, so setting it late still works.
        follow.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFollowClick(user);
            }
        });
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUserClick(user);
            }
        });
        return view;
    }
}
