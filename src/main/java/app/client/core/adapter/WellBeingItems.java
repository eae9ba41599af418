/*
 * Builds WellBeingAdapter.Category objects from parallel string arrays. The outer class cannot be
 * instantiated; its nested Item keeps a 1-based number and reads the same index from every array.
 * All arrays must have the same length and order, otherwise an item mixes fields from different
 * entries or fails.
 */
package app.client.core.adapter;

import android.content.Context;
import android.content.res.Resources;

import com.quabeto.talklife.R;

import app.core.common.adapter.WellBeingAdapter;

/**
 * The well-being experts the app offers. Item n is the n-th entry of the well_being_* string
 * arrays.
 */
public final class WellBeingItems {

    private WellBeingItems() {
    }

    public static class Item {
        public final int number;

        public Item(int number) {
            this.number = number;
        }

        /** This item's expert category, read from the arrays. */
        public WellBeingAdapter.Category toCategory(Context context) {
            Resources res = context.getResources();
            // number is 1-based and the arrays are 0-based, so item 1 reads index 0. A number of
            // 0, or one above the arrays' length, throws ArrayIndexOutOfBoundsException.
            int i = number - 1;
            WellBeingAdapter.Category category = new WellBeingAdapter.Category();
            // The id keeps the 1-based number, not the array index.
            category.id = number;
            category.name = res.getStringArray(R.array.well_being_category_names)[i];
            category.userName = res.getStringArray(R.array.well_being_expert_names)[i];
            category.subtitle = res.getStringArray(R.array.well_being_expert_subtitles)[i];
            category.title = res.getStringArray(R.array.well_being_titles)[i];
            category.content = res.getStringArray(R.array.well_being_contents)[i];
            category.linkName = res.getStringArray(R.array.well_being_link_names)[i];
            category.avatarUrl = res.getStringArray(R.array.well_being_avatar_urls)[i];
            category.youtubeUrl = res.getStringArray(R.array.well_being_youtube_urls)[i];
            category.blogLink = res.getStringArray(R.array.well_being_blog_links)[i];
            return category;
        }
    }
}
