/*
 * Runs a step-by-step flow for writing a new post or editing an existing one. Fragments and
 * onCreate fill public fields, and submitPost sends those fields to the server. onCreate reads the
 * launch intent and either opens the write screen for an edit or starts the wizard. Each finished
 * step calls onStepCompleted, which picks the next screen: start step, categories, write screen,
 * then submit in the normal flow; or write screen, start step, categories, then submit in the
 * quick flow. After a post, checkCrisisSurvey decides whether a crisis screen or survey follows
 * before finishWithResult closes the activity. The mood choice lives in static arrays that every
 * instance shares.
 */
package com.quabeto.talklife;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quabeto.talklife.model.Category;
import com.quabeto.talklife.model.EventBusType;
import com.quabeto.talklife.model.FeedType;
import com.quabeto.talklife.model.LegacySurveyQuestion;
import com.quabeto.talklife.model.QuestionDTO;
import com.quabeto.talklife.model.SurveyProvider;
import com.quabeto.talklife.model.Users;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;

import app.common.helper.text.StringHelper;
import app.shared.core.base.BaseActivity;
import app.shared.common.base.MessageDialog;
import app.main.core.base.WizardStep;
import app.shared.core.manager.AnalyticsTracker;
import app.shared.core.manager.AppConfigProvider;
import app.main.core.fragments.CategoryListFragment;
import app.main.core.fragments.StartStepFragment;
import app.main.core.fragments.WritePostFragment;
import app.main.core.ConfigCallback;
import app.main.core.EditPostCallback;
import app.main.core.SubmitPostCallback;
import app.shared.core.util.AppUtils;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiService;
import app.core.common.api.CategoriesResponse;
import app.shared.core.api.ConfigResponse;
import app.main.core.api.PostResponse;
import com.google.firebase.perf.FirebasePerformance;
import retrofit2.Call;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import shared.media.SerializationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * The public fields are written by onCreate and by the step fragments, then read together at
 * submit time by submitPost and logEvent.
 */
public class WritePostActivity extends BaseActivity {
    public String highlightUrl;
    public boolean triggerPost;
    public boolean noneStatus;
    public String postedUrl;
    public String displayedUrl;
    public int crowdControlMode;
    /**
     * Stays "0" for a new post and is sent as the question Id; in edit mode it holds the edited
     * post's id, which is used as the edit call's path id.
     */
    public String postId = "0";
    public String categoryId;
    public String categoryName;
    public String content;
    public boolean anonymous;
    /**
     * checkCrisisSurvey matches these as substrings of content; when the list is null, the trigger
     * check is skipped.
     */
    public List<String> triggerWords;
    public boolean isPrivate;
    /**
     * When non-null, these bytes are attached to a new post as an extra multipart image part;
     * edits never send them.
     */
    public byte[] imageBytes;
    public boolean editMode;
    public QuestionDTO editQuestion;
    public boolean talkLifeRandom;
    /**
     * Any value other than TEXT forces triggerPost to false at submit time and makes
     * finishWithResult set its filter extra to true.
     */
    public FeedType feedType = FeedType.TEXT;
    /**
     * Static, so the value is shared across instances and overwritten from the intent on every
     * onCreate; it selects the step order in onStepCompleted.
     */
    public static boolean quickFlow;
    /**
     * Holds a pair {group, mood}, where -1 means not chosen. Being static, it keeps the last pick
     * until onCreate resets it for a new post; edit mode never resets it.
     */
    public static final int[] selectedMoodIndex = new int[]{-1, -1};
    /**
     * Six short labels, the same count as the rows of moodsByGroup and the entries of
     * moodDrawables.
     */
    public static String[] moodGroupNamesShort = {
            "Down",
            "Confused",
            "Anger",
            "Love",
            "Chill",
            "Fun"
    };
    public static final String[] sadMoods = new String[]{
            "Sad",
            "Heartbroken",
            "Afraid",
            "Anxious",
            "Nervous",
            "Lonely",
            "Tired",
            "Insecure",
            "Exhausted",
            "Down",
            "Overwhelmed",
            "Depressed"
    };
    public static final String[] worriedMoods = new String[]{
            "Worried",
            "Confused",
            "Embarrassed",
            "Shocked",
            "Meh",
            "Sick",
            "Numb",
            "Bored",
            "Nothing",
            "Inadequate",
    };
    public static final String[] angryMoods = new String[]{
            "Frustrated",
            "Annoyed",
            "Angry",
            "Furious",
            "Irritated",
            "Jealous",
            "Stressed",
            "Moody",
            "Disgust",
    };
    public static final String[] supportiveMoods = new String[]{
            "Supportive",
            "Caring",
            "Loving",
            "Inspired",
            "Proud",
            "Hopeful",
            "Nostalgic",
            "Optimistic",
            "Loved",
            "Supported",
    };
    public static final String[] calmMoods = new String[]{
            "Amused",
            "Calm",
            "Relaxed",
            "Chilled",
            "Relieved",
            "Excited",
            "Jolly",
            "Thankful",
            "Determined",
            "Motivated",
    };
    public static final String[] positiveMoods = new String[]{
            "Positive",
            "Encouraged",
            "Happy",
            "Surprised",
            "Amazed",
            "Astonished",
            "Ecstatic",
            "Energetic",
    };
    /**
     * Rows differ in length (12, 10, 9, 10, 10, 8), so selectedMoodIndex[1] must fit the row
     * chosen by selectedMoodIndex[0]. For example, {5, 9} would throw
     * ArrayIndexOutOfBoundsException because positiveMoods has only 8 entries.
     */
    public static final String[][] moodsByGroup = new String[][]{
            sadMoods, worriedMoods, angryMoods, supportiveMoods,
            calmMoods, positiveMoods
    };
    public static final int[] moodDrawables = new int[]{
            R.drawable.mood_1,
            R.drawable.mood_2,
            R.drawable.mood_3,
            R.drawable.mood_4,
            R.drawable.mood_5,
            R.drawable.mood_6
    };

    @Override
    public void setupContentView() {
        setContentView(R.layout.activity_write_post);
    }

    @Override
    public String getScreenName() {
        // No screen name is reported for this activity.
        return null;
    }

    public String getMood() {
        // In edit mode the stored mood of the post wins, because selectedMoodIndex is never reset
        // for edits and may hold an earlier pick.
        if (editMode && editQuestion != null) {
            return editQuestion.getNewMood();
        }
        // Slot 0 picks a row of moodsByGroup and slot 1 a mood in that row. For example, {0, 3}
        // gives sadMoods[3], "Anxious". If either slot is -1, no mood was chosen and null is
        // returned.
        return selectedMoodIndex[0] != -1 && selectedMoodIndex[1] != -1
                ? moodsByGroup[selectedMoodIndex[0]][selectedMoodIndex[1]] : null;
    }

    /**
     * Uses the cached category list when it is non-empty; otherwise it fetches the list, caches it
     * and shows it. On error it only hides the loading state, so the user stays on the current
     * step.
     */
    public void loadCategories() {
        List<Category> categories = AppConfigProvider.getInstance(this).getCategories();
        if (categories != null && categories.size() > 0)
            showCategoryFragment(new ArrayList<Category>(categories));
        else {
            showLoading();
            ApiClient.getInstance(this).loadCategories(new ApiCallback<CategoriesResponse>(this,
                    true) {

                @Override
                public void onSuccess(Call<CategoriesResponse> call, CategoriesResponse result) {
                    // The list is copied into an ArrayList because showCategoryFragment takes one,
                    // and it is saved before showing so the next call uses the cache.
                    ArrayList<Category> categories = new ArrayList<>(result.categories);
                    AppConfigProvider.getInstance(WritePostActivity.this).saveCategories(categories);
                    showCategoryFragment(categories);
                    hideLoading();
                }

                @Override
                public void onError(Call<CategoriesResponse> call, int statusCode,
                                    CategoriesResponse result) {
                    hideLoading();
                }
            });
        }
    }

    /**
     * Analytics are logged before validation, so the event is recorded even when the
     * missing-category dialog stops the submit. A category is required only for new posts.
     */
    public void submitPost() {
        if (isPrivate)
            logEvent(getString(R.string.event_user_posts_privately));
        else
            logEvent(getString(R.string.event_user_posted));
        if (AppUtils.isEmpty(categoryId) && !editMode)
            showDialog(new MessageDialog("",
                    getResources().getString(R.string.msg_please_choose_category),
                    getResources().getString(R.string.str_ok), null, null));
        else {
            // The device's local time is sent as CreatedOn, and only for new posts.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(GregorianCalendar.getInstance().getTime());
            boolean isSubmited = false;
            // Private posts and non-text feed types never go out as trigger posts. These lines
            // overwrite the field itself, so the cleared value stays after the submit.
            if (isPrivate)
                triggerPost = false;
            // In edit mode, editQuestion must be non-null here; onCreate sets it from the launch
            // intent.
            String mood = editMode ? editQuestion.getNewMood() : getMood();
            if (feedType != FeedType.TEXT)
                triggerPost = false;
            if (editMode) {
                ApiClient apiClient = ApiClient.getInstance(this);
                EditPostCallback callback = new EditPostCallback(this, this, true);
                // Without a current user nothing is sent and isSubmited stays false, so no loading
                // state appears and the user gets no message.
                if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                    JSONObject body = new JSONObject();
                    RequestBody requestBody = null;
                    // An edit sends only the new content; no other field of the post goes into
                    // this request.
                    try {
                        body.put("Content", content);
                        requestBody = RequestBody.create(body.toString(),
                                MediaType.parse("application/json; charset=utf-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // requestBody is null only when building the JSON failed, and in that case no
                    // call is made.
                    if (requestBody != null) {
                        ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
                        Call<PostResponse> call = service.editQuestion(postId, requestBody);
                        // The call is registered with the client together with its callback before
                        // it is queued.
                        apiClient.registerCall(callback, call);
                        call.enqueue(callback);
                        isSubmited = true;
                    }
                }
            } else {
                ApiClient apiClient = ApiClient.getInstance(this);
                // The numeric feed type is sent below as a string.
                int feedTypeId = feedType.getValue();
                SubmitPostCallback callback = new SubmitPostCallback(this, this, true);
                Users currentUser = AppConfigProvider.getInstance(apiClient.context).getCurrentUser();
                if (currentUser != null) {
                    JSONObject category = new JSONObject();
                    JSONObject request = new JSONObject();
                    HashMap<String, RequestBody> parts = null;
                    try {
                        category.put("Id", categoryId);
                        category.put("QuestionCount", categoryId);
                        JSONObject createdBy = new JSONObject();
                        createdBy.put("Id", currentUser.getId());
                        createdBy.put("DateOfBirth", currentUser.getDateOfBirth());
                        // Booleans and counts are sent as strings through "" + value
                        // concatenation; for example, anonymous true becomes "true". A null value
                        // such as mood or postedUrl makes JSONObject.put remove the key, so
                        // NewMood is simply absent when no mood was chosen.
                        JSONObject question = new JSONObject();
                        question.put("Id", "" + postId);
                        question.put("Title", "");
                        question.put("Content", content);
                        question.put("Category", category);
                        question.put("CreatedBy", createdBy);
                        question.put("CreatedOn", timeStamp);
                        question.put("DeviceId", currentUser.getDeviceId());
                        question.put("ViewCount", "0");
                        question.put("EncourageCount", "0");
                        question.put("TagCount", "0");
                        question.put("IsAnonymous", "" + anonymous);
                        question.put("NewMood", mood);
                        question.put("IsTriggerType", "" + triggerPost);
                        question.put("IsNoneStatus", "" + noneStatus);
                        question.put("PostedUrl", postedUrl);
                        question.put("DisplayedUrl", displayedUrl);
                        question.put("FeedTypeId", "" + feedTypeId);
                        question.put("IsPrivate", "" + isPrivate);
                        question.put("IsTalkLifeRandom", "" + talkLifeRandom);
                        question.put("HighlightUrl", highlightUrl);
                        question.put("CrowdControlMode", crowdControlMode);
                        // The outer request wraps the question with fixed ids; the post itself
                        // travels under Question, and LocalTime comes from SerializationUtils.
                        request.put("Id", "0");
                        request.put("CategoryId", "4");
                        request.put("QuestionId", "0");
                        request.put("UserId", "0");
                        request.put("Question", question);
                        request.put("LocalTime", SerializationUtils.getLocalTime());
                        // Parts are keyed by their multipart part name; the map stays null if any
                        // JSON put throws.
                        parts = new HashMap<>();
                        parts.put("talkliferequest",
                                RequestBody.create(request.toString(), MediaType.parse("application/json; charset=utf-8")));
                        parts.put("RequestFormat",
                                RequestBody.create("application/json", MediaType.parse("application/json; charset=utf-8")));
                        // the part name also carries the file name of the uploaded image
                        if (imageBytes != null) {
                            parts.put("file\"; filename=\"image.jpg", RequestBody.create(imageBytes, MediaType.parse("image/*")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (parts != null) {
                        // New posts go through a separately configured service instance, unlike
                        // edits, which use the default getService().
                        Call<PostResponse> call = ApiClientProvider.getInstance(apiClient.context)
                                .getService(180).postQuestion(parts);
                        apiClient.registerCall(callback, call);
                        call.enqueue(callback);
                        isSubmited = true;
                    }
                }
            }
            // The loading state appears only when a request was actually queued; a failed build or
            // a missing user shows nothing.
            if (isSubmited)
                showLoading();
        }
    }

    /**
     * Opens the write screen for a new post. The last replaceFragment argument is !quickFlow, so
     * it flips between the two flows.
     */
    public void showWriteFragment() {
        Fragment fragment = new WritePostFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_PRIVATE_POST", isPrivate);
        bundle.putBoolean("IS_EDIT_MODE", false);
        fragment.setArguments(bundle);
        replaceFragment(fragment, false, !quickFlow);
    }

    /**
     * In edit mode this always returns RESULT_OK with an empty intent, whatever showFeed is. For a
     * new post, a result is set only when showFeed is true; otherwise the activity finishes with
     * its default result. The extra is true when talkLifeRandom is set or the feed type is not
     * TEXT; for example, TEXT with talkLifeRandom false gives false.
     */
    public void finishWithResult(boolean showFeed) {
        if (editMode) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else {
            if (showFeed) {
                Intent intent = new Intent();
                intent.putExtra("talklife.intent.is.tlRandom.filter", talkLifeRandom ||
                        feedType != FeedType.TEXT);
                setResult(Activity.RESULT_OK, intent);
            }

            finish();
        }
    }

    /**
     * The categories travel to the fragment as a Gson JSON string inside the Bundle.
     */
    public final void showCategoryFragment(ArrayList<Category> categories) {
        Fragment fragment = new CategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CATEGORY", new Gson().toJson(categories));
        fragment.setArguments(bundle);
        replaceFragment(fragment, false, true);
    }

    /**
     * Attaches the current mood and category name to the event; either may be null before the user
     * chooses one.
     */
    public final void logEvent(String event) {
        Bundle bundle = new Bundle();
        bundle.putString("Mood", getMood());
        bundle.putString("Category", categoryName);
        AnalyticsTracker.getInstance(this).logEvent(event, bundle);
    }

    /**
     * The survey provider is sent as its enum ordinal, so the receiving screen must map it back
     * using the same SurveyProvider order.
     */
    public final void openCrisisActivity(SurveyProvider surveyProvider,
                                         boolean hasSelfHarmSurvey,
                                         boolean hasSelfHarmSurveyOptIn) {
        Intent intent = new Intent(this, NewCrisisActivity.class);
        intent.putExtra("HAS_SELFHARM_SURVEY", hasSelfHarmSurvey);
        intent.putExtra("talklife.extra.survey.provider", surveyProvider.ordinal());
        intent.putExtra("HAS_SELFHARM_SURVEY_OPTIN", hasSelfHarmSurveyOptIn);
        startActivity(intent);
    }

    /**
     * Decides what follows a post, in this order: an explicit crisis request, then a trigger-word
     * match, then one of two survey paths. Every path ends with finishWithResult(true), so the
     * activity always closes after this call.
     */
    public static void checkCrisisSurvey(WritePostActivity activity,
                                         SurveyProvider surveyProvider,
                                         LegacySurveyQuestion question,
                                         boolean goToCrisis,
                                         boolean hasSelfHarmSurvey,
                                         boolean hasSelfHarmSurveyOptIn,
                                         boolean isSurveyModuleEnabled) {
        if (goToCrisis) {
            activity.openCrisisActivity(surveyProvider, hasSelfHarmSurvey, hasSelfHarmSurveyOptIn);
            activity.finishWithResult(true);
        } else {
            boolean triggered = false;
            // The match is a case-sensitive substring test that stops at the first hit; for
            // example, "hurt" matches "hurting" but not "Hurt".
            if (!AppUtils.isEmpty(activity.content)) {
                if (activity.triggerWords != null) {
                    for (int i = 0; i < activity.triggerWords.size(); i++) {
                        if (activity.content.contains(activity.triggerWords.get(i))) {
                            triggered = true;
                            break;
                        }

                    }
                }
            }
            if (triggered) {
                activity.openCrisisActivity(surveyProvider, hasSelfHarmSurvey, hasSelfHarmSurveyOptIn);
                activity.finishWithResult(true);
            } else {
                // Both the isSurveyModuleEnabled argument and the server config's survey module
                // must be on for the event to be posted; if only the argument is on, the activity
                // still finishes without any survey.
                if (isSurveyModuleEnabled) {
                    if (AppConfigProvider.getInstance(activity)
                            .getAppConfig().getModules().getSurvey()
                            .isEnabled()) {
                        EventBusType eventBusType;
                        // The opt-in flag selects the event: without opt-in the intro event is
                        // posted, with opt-in the survey event; the provider rides along as extra
                        // data.
                        if (!hasSelfHarmSurveyOptIn)
                            eventBusType =
                                    EventBusType.NOTIFY_SHOW_SELF_HARM_SURVEY_INTRO_AFTER_20s;
                        else
                            eventBusType = EventBusType.NOTIFY_SHOW_SELF_HARM_SURVEY_AFTER_20s;
                        eventBusType.setExtraData(surveyProvider);
                        // The event goes to the default EventBus, so a subscriber outside this
                        // activity, which finishes right after, can act on it.
                        EventBus.getDefault().post(eventBusType);
                    }
                    activity.finishWithResult(true);
                } else {
                    // The legacy survey opens only when a question was supplied; otherwise the
                    // activity just finishes.
                    if (question != null) {
                        Intent surveyIntent = new Intent(activity, LegacySurveyActivity.class);
                        surveyIntent.putExtra("PRI_SURVEY", question);
                        activity.startActivity(surveyIntent);
                    }
                    activity.finishWithResult(true);
                }
            }
        }
    }

    /**
     * Dispatches on the type of the finished step. In the normal flow: start step, then category
     * load, then write screen, then submit. In the quick flow: write screen, then start step, then
     * category load, then submit, so content is written before a category is picked.
     */
    public void onStepCompleted(WizardStep step) {
        if (!quickFlow) {
            if (step instanceof CategoryListFragment) {
                showWriteFragment();
            } else if (step instanceof StartStepFragment) {
                loadCategories();
            } else if (step instanceof WritePostFragment) {
                submitPost();
            }
        } else {
            if (step instanceof WritePostFragment)
                replaceFragment(new StartStepFragment(), false, quickFlow);
            else if (step instanceof StartStepFragment)
                loadCategories();
            else if (step instanceof CategoryListFragment)
                submitPost();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The performance trace covers only the body of onCreate.
        Trace myTrace = FirebasePerformance.startTrace("WritePostActivity");
        super.onCreate(savedInstanceState);
        editMode = getIntent().getBooleanExtra("IS_EDIT_MODE", false);
        quickFlow = getIntent().getBooleanExtra("IS_QUICK_FLOW", false);
        if (editMode) {
            // Edit mode requires the QUESTION_TO_EDIT extra; without it, the getId call below
            // throws a NullPointerException.
            editQuestion = (QuestionDTO) getIntent().getSerializableExtra("QUESTION_TO_EDIT");
            postId = editQuestion.getId();
            // The category is optional here; categoryId can stay null because submitPost skips the
            // category check in edit mode.
            if (editQuestion.getCategory() != null) {
                categoryId = editQuestion.getCategory().getId();
                categoryName = editQuestion.getCategory().getName();
            }
            content = editQuestion.getContent();
            anonymous = editQuestion.isIsAnonymous();
            triggerPost = editQuestion.getIsTrigger();
            isPrivate = editQuestion.isPrivate();
            noneStatus = editQuestion.isNoneStatus();
            talkLifeRandom = editQuestion.isTalkLifeRandom();
            this.highlightUrl = editQuestion.getHighLightUrl();
            this.postedUrl = editQuestion.getPostedUrl();
            this.displayedUrl = editQuestion.getDisplayedUrl();
            // Maps the stored feed type id back to a FeedType so the submit and finish rules above
            // apply to the edited post.
            this.feedType = FeedType.valueOf(editQuestion.getFeedTypeId());
            // Edit mode goes straight to the write screen, with IS_EDIT_MODE true and no start or
            // category steps.
            Fragment fragment = new WritePostFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("IS_PRIVATE_POST", isPrivate);
            arguments.putBoolean("IS_EDIT_MODE", true);
            fragment.setArguments(arguments);
            replaceFragment(fragment, false, false);
        } else {
            talkLifeRandom = getIntent().getBooleanExtra("talklife.extra.is.talklife.random", false);
            // Resets the shared static mood so a previous post's choice does not carry over into
            // this one.
            selectedMoodIndex[0] = -1;
            selectedMoodIndex[1] = -1;
            // Resets the inherited first-step flag for a fresh new-post flow.
            isFirstStepShown = false;
            isPrivate = getIntent().getBooleanExtra("IS_PRIVATE_POST", false);
            if (!quickFlow)
                replaceFragment(new StartStepFragment(), false, quickFlow);
            else
                showWriteFragment();
        }
        // The config fetch runs in both modes after the first screen is placed; ConfigCallback
        // handles the result.
        ApiClient apiClient = ApiClient.getInstance(this);
        ConfigCallback configCallback = new ConfigCallback(this, this, false);
        RequestBody configBody = RequestBody.create(StringHelper.jsonBody(),
                MediaType.parse("application/json; charset=utf-8"));
        ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
        if (configBody != null) {
            Call<ConfigResponse> call = service.fetchConfig(configBody);
            apiClient.registerCall(configCallback, call);
            call.enqueue(configCallback);
        }
        myTrace.stop();
    }

    @Override
    public void onDestroy() {
        try {
            // Deletes the camera temp file so a photo does not outlive the screen; any exception
            // is only printed, so super.onDestroy still runs.
            AppUtils.getTempImageFile(this).delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // camera: three permissions, the photo goes to the temp image file
            case 1: {
                // All three camera permissions must be granted before the camera opens with the
                // temp file as its target.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                    SerializationUtils.openCamera(this, AppUtils.getTempImageFile(this), true);
                break;
            }
            // storage
            case 2: {
                // The gallery needs only the first storage grant.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    SerializationUtils.openGallery(this, true);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and the result is applied only when the screen currently
        // in fl_content is the write fragment.
        if (resultCode == Activity.RESULT_OK) {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.fl_content);
            if (fragment instanceof WritePostFragment) {
                WritePostFragment writePostFragment = (WritePostFragment) fragment;
                // 1336: photo taken into the temp image file, 1337: image picked from the returned intent
                if (requestCode == SerializationUtils.REQUEST_CAMERA) {
                    // The fragment receives the same temp path that onDestroy later deletes.
                    writePostFragment.setImagePath(AppUtils.getTempImageFile(this).getPath());
                } else if (requestCode == SerializationUtils.REQUEST_GALLERY) {
                    // If no file can be resolved from the returned intent, a toast is shown and
                    // the fragment's image is left unchanged.
                    File file = AppUtils.getFileFromIntent(getApplicationContext(), data);
                    if (file != null) {
                        writePostFragment.setImagePath(file.getPath());
                    } else {
                        Toast.makeText(this, "The photo cannot be read!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
