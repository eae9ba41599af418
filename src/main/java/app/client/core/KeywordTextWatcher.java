/*
 * Watches the keyword field of CustomMuteKeywordActivity and toggles its Add button after every
 * edit. Only afterTextChanged does any work.
 */
package app.client.core;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.quabeto.talklife.CustomMuteKeywordActivity;

/** Shows the Add button only while the keyword field holds something besides spaces. */
public class KeywordTextWatcher implements TextWatcher {

    private final CustomMuteKeywordActivity activity;

    public KeywordTextWatcher(CustomMuteKeywordActivity activity) {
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
        // Trimming makes input such as three spaces count as empty, so the button goes GONE and
        // takes no layout space; "a " still shows it.
        activity.addButton.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.GONE : View.VISIBLE);
    }
}
