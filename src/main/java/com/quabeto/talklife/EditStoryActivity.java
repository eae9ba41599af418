/*
 * Lets the user edit the text of one story, which is passed in as the serializable "STORY" extra.
 * onCreate fills the name and content fields and applies the dark-mode and text colors. Back and
 * cancel both just close the screen. Save sends the story id and the edited text as JSON to
 * updateStoryContent, and the UpdateStoryCallback also receives the new text.
 */
package com.quabeto.talklife;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quabeto.talklife.model.Story;

import app.client.core.UpdateStoryCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import app.shared.core.base.BaseActivity;
import app.shared.core.theme.UsageTracker;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class EditStoryActivity extends BaseActivity {
    public Toolbar toolbar;
    public ImageView backButton;
    public RelativeLayout contentLayout;
    public TextView nameView;
    public EditText contentEdit;
    public TextView cancelButton;
    public TextView saveButton;
    public View divider;

    /**
     * Set once from the intent in onCreate; the save handler reads its id when building the
     * request.
     */
    public Story story;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_story);

        // init UI
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.iv_back);
        contentLayout = findViewById(R.id.rl_content);
        nameView = findViewById(R.id.tv_name);
        contentEdit = findViewById(R.id.tv_content);
        divider = findViewById(R.id.v_line);
        cancelButton = findViewById(R.id.tv_cancel);
        saveButton = findViewById(R.id.tv_save);

        // A missing extra closes the screen right away, and the fields are filled and themed only
        // when a story is present.
        story = (Story) getIntent().getSerializableExtra("STORY");
        if (story == null) {
            finish();
        } else {
            nameView.setText(story.getStoryName());
            contentEdit.setText(story.getStoryContent());

            // Clears the inherited autoApplyTheme flag, and the colors below are then applied
            // directly on this screen's views.
            autoApplyTheme = false;

            // dark mode
            if (UsageTracker.getInstance(this).isDarkMode()) {
                toolbar.setBackgroundResource(R.color.app_bar_background_dark_mode);
                contentLayout.setBackgroundResource(R.color.app_background_dark_mode);
            }
            nameView.setTextColor(UsageTracker.getInstance(this).getTextColor());
            contentEdit.setTextColor(UsageTracker.getInstance(this).getTextColor());
            if (UsageTracker.getInstance(this).isDarkMode()) {
                divider.setBackgroundColor(Color.parseColor("#1FFFFFFF"));
            }
            cancelButton.setTextColor(UsageTracker.getInstance(this).getTextColor());
        }

        backButton.setOnClickListener(v -> {
            finish();
        });

        cancelButton.setOnClickListener(v -> {
            finish();
        });

        saveButton.setOnClickListener(v -> {
            showLoading();
            // The text is sent as typed, without trimming or an emptiness check, so an empty story
            // body can be submitted.
            String text = contentEdit.getText().toString();
            ApiClient apiClient = ApiClient.getInstance(this);
            String storyId = story.getId();
            UpdateStoryCallback callback = new UpdateStoryCallback(this, this, true, text);
            JSONObject body = new JSONObject();
            RequestBody requestBody;
            try {
                body.put("StoryId", storyId);
                body.put("Content", text);
                // The JSON body carries two fields: "StoryId" from the story and "Content" from
                // the edit box.
                requestBody = RequestBody.create(body.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                // On a JSON failure the handler returns without sending anything.
                e.printStackTrace();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (requestBody != null) {
                Call<ApiResponse> call = service.updateStoryContent(requestBody);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        });
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public String getScreenName() {
        // This screen reports no screen name, unlike FeedbackActivity, which returns a string
        // resource.
        return null;
    }
}
