/*
 * An editor action listener for the keyword search field: any editor action, whatever its id,
 * hides the keyboard and starts a search with the field's trimmed text.
 */
package app.shared.core;

import android.view.KeyEvent;
import android.widget.TextView;

import com.quabeto.talklife.SearchKeywordActivity;

import app.shared.core.util.ColorUtils;

/**
 * Runs the keyword search when the keyboard's search key is pressed.
 */
public class SearchActionListener implements TextView.OnEditorActionListener {

    private final SearchKeywordActivity activity;

    public SearchActionListener(SearchKeywordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        ColorUtils.hideKeyboard(activity);
        activity.startSearch(view.getText().toString().trim());
        // Returning true marks the action as handled, so the editor does not apply its default
        // behaviour.
        return true;
    }
}
