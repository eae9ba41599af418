/*
 * Group version of the settings screen. setup counts and lists the member IDs, shows each row as
 * its raw ID until the user lookup returns a name, and labels each member as admin or member. When
 * the viewing user is an admin, tapping any other member asks the hosting ChatActivity for its
 * mute-user popup.
 */
package app.shared.core.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.ChatActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.firebasechat.core.models.FBUser;

import java.util.List;

import app.shared.core.chat.engine.callbacks.UserLookupCallback;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.ChatManager;

/**
 * The settings of a group: its members, muting it, and for its admins kicking a member out for a
 * while (tap the member).
 */
public class GroupSettingFragment extends ConversationSettingFragment {

    @Override
    protected int layout() {
        return R.layout.fragment_group_setting;
    }

    @Override
    protected void setup(View view) {
        // Read once when the view is built, so later conversation updates change neither this list
        // nor the member count.
        List<String> members = conversation.getConversationMemberIds(requireContext());
        ((TextView) view.findViewById(R.id.tv_members_title)).setText(getString(R.string.chat_members, members.size()));
        RecyclerView list = view.findViewById(R.id.rv_members);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_member, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                String memberId = members.get(position);
                TextView name = holder.itemView.findViewById(R.id.tv_name);
                // The ID is shown first so the row is never blank; both error callbacks leave it
                // in place.
                name.setText(memberId);
                ChatManager.getInstance(name.getContext()).lookupUser(memberId, new UserLookupCallback() {
                    @Override
                    public void onUserLoaded(FBUser user, boolean fromServer) {
                        name.setText(user.getName());
                    }

                    @Override
                    public void onError(String errorCode) {
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                    }
                });
                // A null admin list labels every member as a plain member.
                List<String> admins = conversation.getConversation().getAdminUserIds();
                ((TextView) holder.itemView.findViewById(R.id.tv_role)).setText(
                        admins != null && admins.contains(memberId) ? R.string.chat_admin : R.string.chat_member);
                // Admins may act on anyone but themselves; the comparison uses the logged-in user
                // id from AppConfigProvider.
                boolean canKick = conversation.isAdmin(name.getContext())
                        && !memberId.equals(AppConfigProvider.getInstance(name.getContext()).getUserId());
                // A null listener clears the click left on a recycled row that was clickable
                // before. The group id drops the first four characters of the conversation id
                // ("grp_".length()), so "grp_42" becomes "42"; the prefix itself is not checked.
                holder.itemView.setOnClickListener(canKick ? v -> ((ChatActivity) requireActivity())
                        .showMuteUserPopup(memberId, conversation.getId().substring("grp_".length())) : null);
            }

            @Override
            public int getItemCount() {
                return members.size();
            }
        });
    }
}
