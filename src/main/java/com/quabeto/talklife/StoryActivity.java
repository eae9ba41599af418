/*
 * Displays the story page of a user passed in as a Users extra: a header with name, age and
 * avatar, then a list of that user's stories fetched from the server. Stories arrive through
 * populateStories. It sends the story with id "1" to the about text and myStory, and appends the
 * others, each with an icon chosen by id, to the list the adapter shows. Tapping a story, or the
 * edit button on the viewer's own page, opens EditStoryActivity with request code 1001.
 * onActivityResult then writes the edited content back into the header or the matching list entry.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.model.Story;
import com.quabeto.talklife.model.Users;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;

import app.common.core.StoryListCallback;
import app.common.core.adapter.StoryAdapter;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiService;
import app.common.core.api.StoryListResponse;
import app.shared.core.theme.UsageTracker;
import app.shared.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class StoryActivity extends BaseActivity {

    public Users user;
    /**
     * The adapter holds this same list instance, so entries are added in place and the adapter is
     * notified; the list is never replaced.
     */
    public final List<Story> stories = new ArrayList<>();
    public StoryAdapter storiesAdapter;
    public Toolbar toolbar;
    public ImageView backButton;
    public TextView titleView;
    public LinearLayout contentLayout;
    public RoundedImageView avatarView;
    public TextView usernameView;
    public TextView aboutView;
    public RecyclerView storiesRecycler;
    public ImageView editButton;
    /**
     * The story with id "1". It stays null until it arrives from the server or from an edit, and
     * the edit button does nothing while it is null.
     */
    public Story myStory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);

        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        contentLayout = findViewById(R.id.rl_content);
        avatarView = findViewById(R.id.iv_avatar);
        usernameView = findViewById(R.id.tv_username);
        aboutView = findViewById(R.id.tv_about);
        storiesRecycler = findViewById(R.id.rv_data);
        editButton = findViewById(R.id.iv_edit);

        if (UsageTracker.getInstance(this).isDarkMode()) {
            // Toolbar and content backgrounds take the dark-mode colors only in dark mode.
            toolbar.setBackgroundResource(R.color.app_bar_background_dark_mode);
            contentLayout.setBackgroundResource(R.color.app_background_dark_mode);
        }
        usernameView.setTextColor(UsageTracker.getInstance(this).getTextColor());
        aboutView.setTextColor(UsageTracker.getInstance(this).getSecondaryTextColor());
        UsageTracker.getInstance(this).isDarkMode();
        editButton.setImageResource(R.drawable.ic_story_edit);

        // Without a user the activity closes and returns here. This skips the adapter and listener
        // setup below, which depends on the else branch having run.
        user = (Users) getIntent().getSerializableExtra("USER");
        if (user == null) {
            finish();
            return;
        } else {
            String displayName = user.getDisplayName();
            // TextUtils.isEmpty is also true for null, so a missing name becomes an empty string
            // and the length check and concatenation below never see null.
            if (TextUtils.isEmpty(displayName)) {
                displayName = "";
            }
            if (user.isMe(this)) {
                titleView.setText("My Story");
                editButton.setVisibility(View.VISIBLE);
            } else {
                String shortName = displayName;
                // Names over 20 characters are cut to their first 19. A 25-character name shows 19
                // characters plus "'s Story", while a 20-character name is shown whole.
                if (displayName.length() > 20) {
                    shortName = displayName.substring(0, 19);
                }
                titleView.setText(shortName + "'s Story");
                editButton.setVisibility(View.GONE);
            }

            String usernameAndAge;
            // For an age of "25" the header becomes the name followed by ", 25"; with no age it is
            // the name alone.
            if (!TextUtils.isEmpty(user.getAge())) {

                usernameAndAge = displayName + ", " + user.getAge();

            } else {
                usernameAndAge = displayName;
            }
            usernameView.setText(usernameAndAge);

            String avatarUrl = user.getAvatarPath();
            RequestBuilder requestBuilder = (RequestBuilder) Glide.with(getApplicationContext())
                .load(avatarUrl).centerCrop();

            requestBuilder = (RequestBuilder) requestBuilder.placeholder(R.color.profile_avatar_place_holder);
            // RESOURCE caches on disk only the decoded, center-cropped image, not the original
            // download. The placeholder color shows until the image loads.
            requestBuilder = (RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            requestBuilder.into(avatarView);

            loadingCancelable = false;
            // The last argument passes whether the viewer owns this page.
            storiesAdapter = new StoryAdapter(this, stories, user.isMe(this));
            RecyclerView.LayoutManager layoutManager =
                    new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            storiesRecycler.setLayoutManager(layoutManager);
            storiesRecycler.setAdapter(storiesAdapter);

            showLoading();
            ApiClient apiClient = ApiClient.getInstance(this);
            String userId = this.user.getId();
            StoryListCallback callback = new StoryListCallback(this, this, true);
            // The request body is the JSON {"Id": userId}. The call is registered with the shared
            // client before it is enqueued.
            JSONObject object = new JSONObject();
            try {
                object.put("Id", userId);
                RequestBody body = RequestBody.create(object.toString(),
                        MediaType.parse("application/json; charset=utf-8"));
                ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
                if (body != null) {
                    Call<StoryListResponse> call = service.getUserStories(body);
                    apiClient.registerCall(callback, call);
                    call.enqueue(callback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Any tapped story opens the editor with request code 1001, the code that onActivityResult
        // checks.
        storiesAdapter.onStoryClickListener = story -> {
            Intent intent = new Intent(this, EditStoryActivity.class);
            intent.putExtra("STORY", story);
            startActivityForResult(intent, 1001);
        };

        backButton.setOnClickListener(v -> {
            finish();
        });

        editButton.setOnClickListener(v -> {
            if (myStory == null)
                return;
            Intent intent = new Intent(StoryActivity.this, EditStoryActivity.class);
            intent.putExtra("STORY", myStory);
            startActivityForResult(intent, 1001);
        });
    }

    @Override
    public String getScreenName() {
        return null;
    }

    /**
     * A null list is ignored. Each element is cast to Story, so the list must hold only Story
     * objects with non-null ids. Entries are appended, so a second call adds them again beside the
     * first ones.
     */
    public static void populateStories(StoryActivity activity, List stories) {
        if (stories != null) {
            for(int i = 0; i < stories.size(); i++) {
                Story story = (Story) stories.get(i);
                if (story.getId().equals("1")) {
                    activity.aboutView.setText(story.getStoryContent());
                    activity.myStory = story;
                } else {
                    UsageTracker tracker = UsageTracker.getInstance(activity);
                    // the story id selects the icon shown for the story
                    int iconRes;
                    // Example: ids "1", "4" and "9" set the about text from "1", then append "4"
                    // with the super hero icon and "9" with the movie icon. Id "2" and any unknown
                    // id also get the movie icon.
                    switch (story.getId()) {
                        case "3":
                            tracker.isDarkMode();
                            iconRes = R.drawable.ic_story_band;
                            break;
                        case "4":
                            tracker.isDarkMode();
                            iconRes = R.drawable.ic_story_super_hero;
                            break;
                        case "5":
                            tracker.isDarkMode();
                            iconRes = R.drawable.ic_story_like;
                            break;
                        case "6":
                            tracker.isDarkMode();
                            iconRes = R.drawable.ic_story_happy;
                            break;
                        default:
                            tracker.isDarkMode();
                            iconRes = R.drawable.ic_story_movie;
                            break;
                    }
                    // A new Story is built from the id, name and content plus the chosen icon; the
                    // server's object itself is not kept.
                    activity.stories.add(new Story(story.getId(), story.getStoryName(),
                            story.getStoryContent(), iconRes));
                }
            }
            // One notification after the loop redraws the whole list.
            activity.storiesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the editor started with 1001 is applied, and the result
        // intent must carry a Story under "STORY".
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            Story story = (Story) data.getSerializableExtra("STORY");
            if (story.getId().equals("1")) {
                aboutView.setText(story.getStoryContent());
                this.myStory = story;
            } else {
                // Only the content of the first entry with the same id is updated, and its name
                // and icon stay. If no id matches, the list is unchanged.
                for (Story item : stories) {
                    if (item.getId().equals(story.getId())) {
                        item.setStoryContent(story.getStoryContent());

                        storiesAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
}
