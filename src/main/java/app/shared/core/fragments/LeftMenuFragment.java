/*
 * Builds a navigation menu from a title view and a vertical list of rows, each row a label with
 * one or more intents. onCreateView inflates the layout, fills the title from getTitle and calls
 * addEntries with the current user, which calls add once per row. Subclasses may override getTitle
 * and addEntries, but rows are only made through add. Tapping a row starts its intents and then
 * runs closeDrawer, which the host sets.
 */
package app.shared.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.quabeto.talklife.AchievementsActivity;
import com.quabeto.talklife.GalleryActivity;
import com.quabeto.talklife.PreviousPostActivity;
import com.quabeto.talklife.PrivateDiaryActivity;
import com.quabeto.talklife.ProfileActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.SearchActivity;
import com.quabeto.talklife.StoryActivity;
import com.quabeto.talklife.model.Users;

import app.shared.core.manager.AppConfigProvider;

/**
 * The left drawer: the user's name over the entries for the user's own things. An entry opens its
 * screen and closes the drawer.
 */
public class LeftMenuFragment extends Fragment {

    /** Closes the drawer this menu is in. */
    public Runnable closeDrawer;
    /**
     * The row container; it is set in onCreateView before addEntries runs, so add must not be
     * called before the view exists.
     */
    public LinearLayout items;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        items = view.findViewById(R.id.ll_menu_items);
        ((TextView) view.findViewById(R.id.tv_menu_title)).setText(getTitle());
        // The user is read once, when the view is made; a user who signs in or out later only
        // shows after the view is rebuilt.
        addEntries(AppConfigProvider.getInstance(requireContext()).getCurrentUser());
        return view;
    }

    protected String getTitle() {
        Users user = AppConfigProvider.getInstance(requireContext()).getCurrentUser();
        return user != null ? user.getDisplayName() : getString(R.string.app_name);
    }

    protected void addEntries(Users user) {
        // With no user the id extras are null, so the profile, previous-posts and gallery screens
        // get no id.
        String userId = user != null ? user.getId() : null;
        add(R.string.drawer_profile, new Intent(getContext(), ProfileActivity.class).putExtra("talklife.intent.profile_id", userId));
        add(R.string.drawer_previous_posts, new Intent(getContext(), PreviousPostActivity.class).putExtra("talklife.intent.profile_id", userId));
        add(R.string.drawer_private_diary, new Intent(getContext(), PrivateDiaryActivity.class));
        add(R.string.drawer_story, new Intent(getContext(), StoryActivity.class).putExtra("USER", user));
        add(R.string.drawer_gallery, new Intent(getContext(), GalleryActivity.class).putExtra("talklife.intent.profile_id", userId));
        add(R.string.drawer_achievements, new Intent(getContext(), AchievementsActivity.class));
        add(R.string.drawer_search, new Intent(getContext(), SearchActivity.class));
    }

    /** An entry that opens its screen, or several screens, the last on top. */
    protected final void add(int label, Intent... intents) {
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_menu, items, false);
        row.setText(label);
        row.setOnClickListener(v -> {
            // Example: add(label, a, b) starts a and b together with b in front, and the back
            // press from b returns to a.
            requireActivity().startActivities(intents);
            if (closeDrawer != null) {
                closeDrawer.run();
            }
        });
        items.addView(row);
    }
}
