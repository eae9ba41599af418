/*
 * Backs a ListView of online moderators and buddies from one flat list that callers fill through
 * addUsers. The two start-index fields mark where each group begins, and the caller sets them to
 * match the order of the added users. Each row, built from item_moderator_online, shows the name
 * and helper rank and an avatar loaded round by Glide. A section heading appears only on the two
 * start positions.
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

import java.util.ArrayList;
import java.util.List;

/**
 * The online moderators and buddies, one row each (avatar, name, helper rank). The rows at
 * moderatorStartIndex and buddyStartIndex carry their section's heading (-1: no such section).
 * A tap on an avatar goes to onAvatarClickListener.
 */
public class ModeratorAdapter extends BaseAdapter {

    public interface OnAvatarClickListener {
        void onAvatarClick(Users user);
    }

    public final List<Users> items = new ArrayList<>();
    /**
     * Both indexes are positions in items: with 3 moderators followed by 2 buddies they would be 0
     * and 3.
     */
    public int moderatorStartIndex = -1;
    public int buddyStartIndex = -1;
    public OnAvatarClickListener onAvatarClickListener;
    private final Context context;

    public ModeratorAdapter(Context context) {
        this.context = context;
    }

    public void addUsers(List<Users> users) {
        // Only appends. Nothing here clears items or sets the section indexes, and the caller must
        // notify the list itself.
        items.addAll(users);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Users getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_moderator_online, parent, false);
        Users user = items.get(position);
        TextView section = view.findViewById(R.id.tv_section);
        // If both indexes are equal, the moderator heading wins. The else branch hides the heading
        // on recycled rows that showed one earlier.
        if (position == moderatorStartIndex || position == buddyStartIndex) {
            section.setText(position == moderatorStartIndex ? R.string.moderators_online : R.string.buddies_online);
            section.setVisibility(View.VISIBLE);
        } else {
            section.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(user.getDisplayName());
        ((TextView) view.findViewById(R.id.tv_ranking)).setText(user.getRankingHelp());
        ImageView avatar = view.findViewById(R.id.ivAvatar);
        Glide.with(context).load(user.getAvatarPath()).circleCrop().placeholder(R.color.profile_avatar_place_holder).into(avatar);
        // The avatar, not the whole row, takes the tap, and the listener field is read when the
        // tap happens.
        avatar.setOnClickListener(v -> onAvatarClickListener.onAvatarClick(user));
        return view;
    }
}
