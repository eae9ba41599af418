/*
 * Rebuilds the keyword row on each success. Existing views are removed first so a repeat load does
 * not duplicate them; then one TextView per keyword is inflated and added in list order. A null
 * keyword list leaves the row empty, and errors change nothing.
 */
package app.main.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quabeto.talklife.R;
import com.quabeto.talklife.SearchActivity;

import app.main.core.api.KeywordHistory;
import app.shared.core.api.ApiCallback;
import retrofit2.Call;

/**
 * Shows the user's past keywords on the search screen; a tap searches that keyword again.
 */
public class KeywordHistoryCallback extends ApiCallback<KeywordHistory> {

    private final SearchActivity activity;

    public KeywordHistoryCallback(SearchActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<KeywordHistory> call, KeywordHistory history) {
        activity.keywordLayout.removeAllViews();
        if (history.keywords == null) {
            return;
        }
        for (String keyword : history.keywords) {
            // Inflated against the keyword layout but not attached, so its layout params suit that
            // parent; addView attaches it afterwards.
            TextView view = (TextView) LayoutInflater.from(activity)
                    .inflate(R.layout.item_keyword, activity.keywordLayout, false);
            view.setText(keyword);
            view.setOnClickListener(v -> activity.openKeyword(keyword, v));
            activity.keywordLayout.addView(view);
        }
    }

    @Override
    public void onError(Call<KeywordHistory> call, int code, KeywordHistory response) {
    }
}
