/*
 * Builds a new group from a name, a list of users found by search with a checkbox each, and a
 * create button. The ticked set starts from the IDs passed in and is shared by the checkboxes and
 * create, so a tick survives later searches even when that user drops out of the results. Each
 * search answer replaces the found list. create sends the name, the ticked IDs and the public
 * flag, then replaces this screen with the new group's ConversationFragment with its welcome line
 * shown.
 */
package app.shared.core.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.ChatActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.firebasechat.core.models.ChatResponse;
import com.quabeto.talklife.firebasechat.core.models.FBUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.shared.core.manager.ChatManager;
import retrofit2.Call;

/**
 * Starts a group: the user names it, finds people by name and ticks them, and creates it; those
 * who can't be added are reported, and the new group opens.
 */
public class NewGroupFragment extends Fragment {

    /**
     * IDs of every ticked user, including users not in the current results; create sends it as it
     * stands.
     */
    private HashSet<String> selectedIds;
    /**
     * The current search results in server order; the adapter reads it directly, so every change
     * must be followed by notifyDataSetChanged.
     */
    private final List<FBUser> found = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /** selectedIds: the users ticked at the start; publicGroup: make a public group. */
    public static NewGroupFragment newInstance(HashSet<String> selectedIds, boolean publicGroup) {
        NewGroupFragment fragment = new NewGroupFragment();
        Bundle args = new Bundle();
        args.putSerializable("SELECTED_IDS", selectedIds);
        args.putBoolean("PUBLIC_GROUP", publicGroup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_group, container, false);
        selectedIds = (HashSet<String>) getArguments().getSerializable("SELECTED_IDS");
        EditText groupName = view.findViewById(R.id.et_group_name);
        EditText search = view.findViewById(R.id.et_search);
        RecyclerView list = view.findViewById(R.id.rv_users);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_user_choice, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                FBUser user = found.get(position);
                CheckBox box = (CheckBox) holder.itemView;
                // The old listener is removed before setChecked, so restoring a recycled box's
                // state cannot fire the previous row's listener and add or remove the wrong user.
                box.setOnCheckedChangeListener(null);
                box.setText(user.getName());
                box.setChecked(selectedIds.contains(user.getId()));
                box.setOnCheckedChangeListener((b, checked) -> {
                    if (checked) {
                        selectedIds.add(user.getId());
                    } else {
                        selectedIds.remove(user.getId());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return found.size();
            }
        };
        list.setAdapter(adapter);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search and earlier requests are not cancelled; each
                // answer replaces the list when it arrives.
                find(s.toString().trim());
            }
        });
        view.findViewById(R.id.iv_back).setOnClickListener(v -> requireActivity().onBackPressed());
        view.findViewById(R.id.tv_create).setOnClickListener(v -> create(groupName.getText().toString().trim()));
        // An empty query fills the list when the screen opens, before any typing.
        find("");
        return view;
    }

    private void find(String name) {
        // Only page index 0 of the results is ever requested.
        ChatManager.getInstance(requireContext()).searchUsers(name, 0, new ChatManager.ChatCallback(requireActivity(), false) {
            @Override
            public void onSuccess(Call<ChatResponse> call, ChatResponse response) {
                found.clear();
                if (response.users != null) {
                    found.addAll(response.users);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void create(String name) {
        ChatActivity activity = (ChatActivity) requireActivity();
        // Needs a non-empty trimmed name and at least one ticked user; for example "  " trims to
        // "" and is refused with a message.
        if (name.isEmpty() || selectedIds.isEmpty()) {
            activity.showMessage(activity.getString(R.string.chat_new_group_incomplete));
            return;
        }
        ChatManager.getInstance(activity).requestManager.createGroup(name, selectedIds,
                getArguments().getBoolean("PUBLIC_GROUP"), new ChatManager.ChatCallback(activity, true) {
                    @Override
                    public void onSuccess(Call<ChatResponse> call, ChatResponse response) {
                        // Users who could not be added only trigger an error notice; the group
                        // still opens.
                        if (response.notAddedUserIds != null && !response.notAddedUserIds.isEmpty()) {
                            activity.showAddUsersError();
                        }
                        Fragment fragment = new ConversationFragment();
                        Bundle args = new Bundle();
                        args.putString("CONVERSATION_ID", response.conversation.getId());
                        args.putBoolean("IS_SHOW_WELCOME", true);
                        fragment.setArguments(args);
                        activity.replaceFragment(fragment, false, true);
                    }
                });
    }
}
