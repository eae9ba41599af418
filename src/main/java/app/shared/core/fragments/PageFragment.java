/*
 * Hosts a tabbed pager of feeds and passes on to them what the main screen hands this page. The
 * FragmentRegistry is both the pager's adapter and a map from page index to a reference to each
 * live FeedFragment. refresh, onActivityResult and onSettingChanged walk that map and skip pages
 * whose reference is empty. Everything here does nothing until onCreateView has made the registry.
 */
package app.shared.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.QuestionDTO;
import com.quabeto.talklife.model.SettingChanged;

import java.lang.ref.Reference;

import app.shared.core.adapters.FragmentRegistry;

/**
 * The main screen's feed page: a tab for each feed type over a pager of FeedFragments.
 */
public class PageFragment extends PostFragment {

    public FragmentRegistry registry;
    public ViewPager viewPager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        viewPager = view.findViewById(R.id.vp_feed);
        // The child fragment manager makes the feed pages children of this fragment rather than of
        // the activity.
        registry = new FragmentRegistry(requireContext(), getChildFragmentManager());
        viewPager.setAdapter(registry);
        TabLayout tabs = view.findViewById(R.id.tl_feed);
        tabs.setupWithViewPager(viewPager);
        return view;
    }

    /** Whether the feed in view is of this type. */
    public boolean isFeedInView(FeedFragment.Type type) {
        // The pager index is read as a FeedFragment.Type ordinal, so the pages must be in the
        // enum's order; before the view exists the answer is false.
        return viewPager != null && FeedFragment.Type.values()[viewPager.getCurrentItem()] == type;
    }

    /** Loads the feed in view from its first page. */
    public void refresh() {
        // Only the page in view is refreshed; the other pages keep their items.
        Reference<FeedFragment> reference = registry == null ? null : registry.fragments.get(viewPager.getCurrentItem());
        FeedFragment feed = reference == null ? null : reference.get();
        if (feed != null) {
            feed.resetToFirstPage();
            feed.refresh();
        }
    }

    /** A post back from its screen replaces its copy in the feeds; code 101 (changed) reloads them. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != FeedFragment.REQUEST_POST_DETAIL || registry == null) {
            return;
        }
        // The edited post comes back only with RESULT_OK and an intent carrying it; any other
        // result leaves post null.
        QuestionDTO post = resultCode == Activity.RESULT_OK && data != null
                ? (QuestionDTO) data.getSerializableExtra("talklife.intent.question.dto") : null;
        for (Reference<FeedFragment> reference : registry.fragments.values()) {
            FeedFragment feed = reference.get();
            if (feed == null) {
                continue;
            }
            // Code 101 wins over a returned post: every live feed reloads from its first page.
            if (resultCode == 101) {
                feed.resetToFirstPage();
                feed.refresh();
            } else if (post != null) {
                // Every copy of the post in the feed is replaced by id, not just the first; for
                // example, a post shown twice in one feed has both rows swapped.
                for (int i = 0; i < feed.presenter.items.size(); i++) {
                    Object item = feed.presenter.items.get(i);
                    if (item instanceof QuestionDTO && post.getId().equals(((QuestionDTO) item).getId())) {
                        feed.presenter.items.set(i, post);
                    }
                }
                feed.presenter.feedList.reload();
            }
        }
    }

    @Override
    public void onSettingChanged(SettingChanged settingChanged) {
        if (registry == null) {
            return;
        }
        for (Reference<FeedFragment> reference : registry.fragments.values()) {
            FeedFragment feed = reference.get();
            // Feeds whose list is not yet made are skipped.
            if (feed != null && feed.presenter.feedList != null) {
                feed.presenter.feedList.reload();
            }
        }
    }
}
