/*
 * Shows the user's muted keywords as removable chips and sends add and remove requests for them.
 * onCreate binds the views, hides the add button, applies the text and dark-mode colors, then
 * builds one chip per keyword read from AppConfigProvider. The add button and each chip's close
 * icon build a JSON body with a "Keyword" field and enqueue a call whose callback receives this
 * activity and the keyword; the remove callback also receives the chip view. Both requests are
 * sent only while a current user exists, and neither handler changes the chips or the list itself.
 */
package com.quabeto.talklife;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.nex3z.flowlayout.FlowLayout;

import app.client.core.AddMuteKeywordCallback;
import app.client.core.KeywordTextWatcher;
import app.client.core.RemoveMuteKeywordCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.theme.UsageTracker;
import app.shared.core.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class CustomMuteKeywordActivity extends BaseActivity {

    public Toolbar toolbar;
    public ImageView backButton;
    public RelativeLayout contentLayout;
    public TextView muteLabel;
    public AppCompatEditText keywordInput;
    public TextView addButton;
    public TextView mutedLabel;
    public FlowLayout keywordLayout;
    public View divider;

    /**
     * Replaced in onCreate by the list from AppConfigProvider; the add handler reads only its
     * size, to enforce the keyword limit.
     */
    public List<String> mutedKeywords = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute_keyword);

        // init UI
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.iv_back);
        contentLayout = findViewById(R.id.rl_content);
        muteLabel = findViewById(R.id.tv_mute);
        keywordInput = findViewById(R.id.et_keyword);
        addButton = findViewById(R.id.tv_add);
        mutedLabel = findViewById(R.id.tv_muted);
        keywordLayout = findViewById(R.id.fl_keyword);
        divider = findViewById(R.id.v_line);

        // The add button starts hidden; the only later hook on the input is the
        // KeywordTextWatcher, built with this activity and attached at the end of onCreate.
        addButton.setVisibility(View.GONE);

        // apply dark mode
        muteLabel.setTextColor(UsageTracker.getInstance(this).getTextColor());
        mutedLabel.setTextColor(UsageTracker.getInstance(this).getTextColor());

        if (UsageTracker.getInstance(this).isDarkMode()) {
            contentLayout.setBackgroundResource(R.color.app_background_dark_mode);
            toolbar.setBackgroundResource(R.color.app_bar_background_dark_mode);
            // A translucent white ARGB hint color, so the hint stays readable on the dark
            // background.
            keywordInput.setHintTextColor(Color.parseColor("#85FFFFFF"));
        }
        keywordInput.setTextColor(UsageTracker.getInstance(this).getTextColor());
        if (UsageTracker.getInstance(this).isDarkMode()) {
            divider.setBackgroundColor(Color.parseColor("#1FFFFFFF"));
        }

        // load muted keywords
        mutedKeywords = AppConfigProvider.getInstance(this).getMutedKeywords();
        // Clearing first makes the flow layout hold exactly one chip per stored keyword, in list
        // order.
        keywordLayout.removeAllViews();
        // load keywords
        for (String keyword : mutedKeywords) {
            View view = createKeywordView(keyword, keywordLayout);
            keywordLayout.addView(view);
        }

        backButton.setOnClickListener(v -> finish());
        addButton.setOnClickListener(v -> {
            // Trimming makes whitespace-only input count as empty, so it returns early without a
            // request and without hiding the keyboard.
            String text = keywordInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Keywords are sent lowercased, so input such as "  Sad " is sent as "sad".
            final String keyword = text.toLowerCase();
            // The check is size > 20, so a request still goes out when 20 keywords are stored; the
            // limit message appears only once 21 or more are stored.
            if (mutedKeywords.size() > 20) {
                showMessage(getString(R.string.mute_keyword_add_limit));
            } else {
                showLoading();
                ApiClient apiClient = ApiClient.getInstance(this);
                AddMuteKeywordCallback callback = new AddMuteKeywordCallback(this, this, true, keyword);
                // With no signed-in user nothing is sent, but the keyboard is still hidden below.
                if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                    JSONObject body = new JSONObject();
                    RequestBody requestBody;
                    try {
                        body.put("Keyword", keyword);
                        requestBody = RequestBody.create(body.toString(), MediaType.parse("application/json; charset=utf-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ColorUtils.hideKeyboard(this);
                        return;
                    }
                    ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
                    if (requestBody != null) {
                        Call<ApiResponse> call = service.addMuteKeyword(requestBody);
                        apiClient.registerCall(callback, call);
                        call.enqueue(callback);
                    }
                }
            }

            // Reached after either the limit message or an enqueued request, so the keyboard
            // closes in both cases.
            ColorUtils.hideKeyboard(this);
        });

        keywordInput.addTextChangedListener(new KeywordTextWatcher(this));
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inflates one chip for a keyword and wires its close icon to send a remove request for that
     * keyword. The chip is returned unattached, so the caller adds it to the parent. The view goes
     * to RemoveMuteKeywordCallback along with the keyword.
     */
    public final View createKeywordView(final String keyword, final FlowLayout parent) {
        // The parent supplies layout parameters only; attachToRoot is false, so the caller's
        // addView is the single point where the chip joins the layout.
        final View keywordView = getLayoutInflater().inflate(R.layout.item_mute_keyword, parent, false);
        TextView keywordText = keywordView.findViewById(R.id.tv_keyword);
        ImageView closeIcon = keywordView.findViewById(R.id.iv_close);

        keywordText.setTextColor(UsageTracker.getInstance(this).getTextColor());
        UsageTracker.getInstance(this).isDarkMode();
        closeIcon.setImageResource(R.drawable.ic_mute_keyword_close);

        keywordText.setText(keyword);
        closeIcon.setOnClickListener(v -> {
                    showLoading();
                    ApiClient apiClient = ApiClient.getInstance(this);
                    // The keyword and this chip's view are captured per chip, so each close icon
                    // removes its own keyword.
                    RemoveMuteKeywordCallback callback = new RemoveMuteKeywordCallback(this, this, true, keyword, keywordView);
                    if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                        JSONObject body = new JSONObject();
                        RequestBody requestBody;
                        try {
                            body.put("Keyword", keyword);
                            requestBody = RequestBody.create(body.toString(), MediaType.parse("application/json; charset=utf-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
                        if (requestBody != null) {
                            Call<ApiResponse> call = service.removeMuteKeyword(requestBody);
                            apiClient.registerCall(callback, call);
                            call.enqueue(callback);
                        }
                    }
                }
        );

        return keywordView;
    }
}
