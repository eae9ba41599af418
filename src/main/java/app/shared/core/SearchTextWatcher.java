/*
 * Watches the search field and calls startSearch with an empty string once an edit leaves it empty
 * or only whitespace; the other two callbacks do nothing.
 */
package app.shared.core;

import android.text.Editable;
import android.text.TextWatcher;

import com.quabeto.talklife.SearchKeywordActivity;

/**
 * Goes back to the viewed profiles when the search text is cleared.
 */
public class SearchTextWatcher implements TextWatcher {

    private final SearchKeywordActivity activity;

    public SearchTextWatcher(SearchKeywordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Because of the trim, a field holding only spaces counts as cleared.
        if (s.toString().trim().isEmpty()) {
            activity.startSearch("");
        }
    }
}
