/*
 * Handles a choice in the comment sort dialog: the option index picks the SortMode constant, the
 * count label is updated, then the comments are refreshed in the new order.
 */
package app.shared.core;

import com.quabeto.talklife.PostDetailActivity;

import app.shared.core.dialog.OptionListDialog;

/**
 * Applies the picked comment order (the options are in SortMode's order) and reloads the comments.
 */
public class SortModeCallback implements OptionListDialog.Listener {

    private final PostDetailActivity activity;

    public SortModeCallback(PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int index, String option) {
        // The index must lie within SortMode.values(); index 0 selects the first declared
        // constant.
        activity.sortMode = PostDetailActivity.SortMode.values()[index];
        activity.updateCommentCountLabel();
        PostDetailActivity.refreshComments(activity);
    }
}
