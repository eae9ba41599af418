/*
 * Search landing screen that shows recent search keywords, coloured for the current theme. It
 * opens keyword search either empty from the search field or, through openKeyword, with a KEYWORD
 * extra. Keyword history is fetched on every resume through KeywordHistoryCallback, so coming back
 * from another screen shows the current list. Clearing history first asks for confirmation in a
 * dialog whose DeleteHistoryListener holds this activity.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.nex3z.flowlayout.FlowLayout;

import app.common.helper.text.StringHelper;
import app.main.core.DeleteHistoryListener;
import app.main.core.KeywordHistoryCallback;
import app.shared.core.base.BaseActivity;
import app.shared.core.theme.UsageTracker;
import app.main.core.fragment.ConfirmDialogFragment;
import app.shared.core.util.ColorUtils;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiService;
import app.main.core.api.KeywordHistory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class SearchActivity extends BaseActivity {

    public LinearLayout searchBox;
    public TextView searchText;
    public TextView textOne;
    public TextView textTwo;
    public TextView textThree;
    public FlowLayout keywordLayout;
    public ImageView searchIcon;
    public ImageView backIcon;
    public TextView clearHistoryView;
    public RelativeLayout contentLayout;
    public Toolbar toolbar;

    @Override
    public void setupContentView() {
    }

    /**
     * Binds views, applies theme colours, underlines the clear-history label and wires the three
     * click handlers. No request is made here; history loads in onResume, which runs after
     * onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchBox = findViewById(R.id.ll_search_box);
        searchText = findViewById(R.id.et_search);
        textOne = findViewById(R.id.tv_text_1);
        textTwo = findViewById(R.id.tv_text_2);
        textThree = findViewById(R.id.tv_text_3);
        keywordLayout = findViewById(R.id.fl_keyword);
        searchIcon = findViewById(R.id.iv_search);
        backIcon = findViewById(R.id.iv_back);
        contentLayout = findViewById(R.id.rl_content);
        toolbar = findViewById(R.id.toolbar);
        clearHistoryView = findViewById(R.id.tv_clear_history);

        // set color
        UsageTracker.getInstance(this).isDarkMode();
        ColorUtils.applyBackground(this, searchBox, R.drawable.shape_search_edittext_bg_dark);
        UsageTracker.getInstance(this).isDarkMode();
        searchIcon.setImageResource(R.drawable.ic_search_search_vector_dark);
        // In dark mode the search text and the second label turn translucent white, while the
        // other two labels take the tracker's text colour in both themes.
        if (UsageTracker.getInstance(this).isDarkMode()) {
            searchText.setTextColor(Color.parseColor("#73FFFFFF"));
        }
        textOne.setTextColor(UsageTracker.getInstance(this).getTextColor());
        if (UsageTracker.getInstance(this).isDarkMode()) {
            textTwo.setTextColor(Color.parseColor("#D1FFFFFF"));
        }
        textThree.setTextColor(UsageTracker.getInstance(this).getTextColor());

        if (UsageTracker.getInstance(this).isDarkMode()) {
            contentLayout.setBackgroundResource(R.color.app_background_dark_mode);
            toolbar.setBackgroundResource(R.color.app_bar_background_dark_mode);
        }

        // OR-ing keeps the existing paint flags and only adds underlining.
        clearHistoryView.setPaintFlags(clearHistoryView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        searchText.setOnClickListener(v -> startActivity(new Intent(this, SearchKeywordActivity.class)));
        backIcon.setOnClickListener(v -> finish());
        clearHistoryView.setOnClickListener(v -> {
            // Confirmation dialog with No and Yes buttons, shown under the tag "confirm"; its
            // listener receives this activity.
            ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance("Delete Search History",
                    "Are you sure you want to delete your search history?",
                    "No",
                    "Yes");
            dialogFragment.listener = new DeleteHistoryListener(this);
            dialogFragment.show(getSupportFragmentManager(), "confirm");
        });
    }

    /**
     * Refetches keyword history each time the screen comes to the foreground, with the JSON text
     * from StringHelper.jsonBody as the body. The result arrives asynchronously in the callback,
     * which is built with this activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // show last key search
        ApiClient client = ApiClient.getInstance(this);
        KeywordHistoryCallback callback = new KeywordHistoryCallback(this, this, false);
        RequestBody body = RequestBody.create(StringHelper.jsonBody(), MediaType.parse("application/json; charset=utf-8"));
        ApiService service = ApiClientProvider.getInstance(client.context).getService();
        if (body != null) {
            Call<KeywordHistory> call = service.getKeywordHistory(body);
            client.registerCall(callback, call);
            call.enqueue(callback);
        }
    }

    /**
     * Starts keyword search with the chosen keyword as the KEYWORD extra.
     */
    public void openKeyword(String keyword, View v) {
        Intent intent = new Intent(this, SearchKeywordActivity.class);
        intent.putExtra("KEYWORD", keyword);
        startActivity(intent);
    }

}
