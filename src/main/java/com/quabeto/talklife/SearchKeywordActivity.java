/*
 * Runs a keyword search and shows users, blogs, questions and answers in one list, or shows viewer
 * profiles when the keyword is empty. startSearch resets the paging state and calls searchAll.
 * searchAll picks one source: cached viewer profiles, a server page of viewer profiles, the diary
 * search endpoint or the general search endpoint. Each response is turned into SearchDTO rows and
 * passed to applyResults, which replaces the list on page 0 and appends to it otherwise. Search
 * requests send back the per-type counts from the previous response along with pageIndex, so those
 * fields and results move together. Tapping a row needs a signed-in user and opens a profile or a
 * question.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.model.BaseComment;
import com.quabeto.talklife.model.MainComment;
import com.quabeto.talklife.model.QuestionDTO;
import com.quabeto.talklife.model.SearchDTO;
import com.quabeto.talklife.model.Users;
import com.quabeto.talklife.model.ViewerProfile;
import com.google.gson.Gson;

import app.shared.core.KeywordScrollListener;
import app.shared.core.SearchActionListener;
import app.shared.core.SearchTextWatcher;
import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.theme.UsageTracker;
import app.shared.core.util.ColorUtils;
import app.shared.core.adapter.SearchResultsAdapter;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import app.shared.core.api.ProfilesResponse;
import app.shared.core.api.SearchResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class SearchKeywordActivity extends BaseActivity {
    public ImageView backButton;
    public ImageView closeButton;
    public EditText searchInput;
    public RelativeLayout contentLayout;
    /**
     * The same list object is handed to SearchResultsAdapter, so it is cleared and filled in place
     * and never replaced.
     */
    public final ArrayList<SearchDTO> results = new ArrayList<>();
    public RecyclerView recyclerView;
    public SearchResultsAdapter adapter;
    public Toolbar toolbar;
    /**
     * Holds the keyword of the last startSearch, which is used for paging and keyword history. It
     * may differ from the text currently in the search box.
     */
    public String keyword;
    /**
     * The three counts are copied from the last search response and sent back with the next
     * request. startSearch resets them to 0.
     */
    public int usersCount;
    public int questionsCount;
    public int answersCount;
    public Date lastUpdated = null;
    /**
     * Taken from the IS_DIARY extra. It picks the diary endpoint over the general one for
     * non-empty keywords.
     */
    public boolean diaryOnly = false;
    /**
     * Page 0 of an empty keyword comes from the local cache, and later pages come from the server.
     */
    public int pageIndex = 0;
    /**
     * Reset to false by startSearch and by every applyResults call.
     */
    public boolean endReached = false;

    @Override
    public String getScreenName() {
        return getString(R.string.search_screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_keyword);
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.iv_back);
        searchInput = findViewById(R.id.et_search);
        closeButton = findViewById(R.id.iv_close);
        contentLayout = findViewById(R.id.rl_content);
        recyclerView = findViewById(R.id.rv_data);
        isLoading = false;
        // A missing KEYWORD extra gives null, which TextUtils.isEmpty treats as empty, so the
        // first search lists viewer profiles.
        keyword = getIntent().getStringExtra("KEYWORD");
        diaryOnly = getIntent().getBooleanExtra("IS_DIARY", false);
        searchInput.requestFocus();
        // The result is not used; the dark mode colours are always applied.
        UsageTracker.getInstance(this).isDarkMode();
        toolbar.setBackgroundResource(R.color.app_bar_background_dark_mode);
        UsageTracker.getInstance(this).isDarkMode();
        contentLayout.setBackgroundResource(R.color.app_background_dark_mode);

        // The adapter holds the results list itself, so changing that list and calling
        // notifyDataSetChanged is enough to update the screen.
        adapter = new SearchResultsAdapter(this, results);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
        }
        // The search runs right away, even with an empty keyword, in which case viewer profiles
        // are shown.
        startSearch(keyword);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchInput.setOnEditorActionListener(new SearchActionListener(this));

        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        // The keyboard is hidden first, and with no signed-in user a login prompt replaces
        // navigation. USER, QUESTION and ANSWER rows save keyword history before opening, and an
        // answer opens its question. VIEWER_PROFILE opens the profile without saving history. Any
        // other type, such as BLOG, does nothing.
        adapter.onItemClickListener = item -> {
            ColorUtils.hideKeyboard(this);
            if (AppConfigProvider.getInstance(this).getCurrentUser() != null) {
                if (item == null) {
                    return;
                }
                switch (item.getType()) {
                    case USER:
                        saveKeywordHistory();
                        openProfile(((Users) item.getObject()).getId());
                        break;
                    case QUESTION:
                        saveKeywordHistory();
                        openQuestion(((QuestionDTO) item.getObject()).getId());
                        break;
                    case ANSWER:
                        saveKeywordHistory();
                        openQuestion(((MainComment) item.getObject()).getQuestionId());
                        break;
                    case VIEWER_PROFILE:
                        openProfile(((ViewerProfile) item.getObject()).getUserId());
                        break;
                    default:
                        break;
                }
            } else {
                showLoginRequired();
            }
        };
        recyclerView.addOnScrollListener(new KeywordScrollListener(this));
    }

    /**
     * Posts a JSON body with the current keyword field to the saveKeyword endpoint. Both callbacks
     * ignore the response. With a null keyword, org.json's put drops the key, so an empty object
     * is sent. A JSONException abandons the call.
     */
    public final void saveKeywordHistory() {
        ApiClient apiClient = ApiClient.getInstance(this);
        ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(this, false) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
            }

            @Override
            public void onError(Call<ApiResponse> call, int httpCode, ApiResponse response) {

            }
        };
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
            Call<ApiResponse> call = service.saveKeyword(requestBody);
            apiClient.registerCall(callback, call);
            call.enqueue(callback);
        }
    }

    /**
     * An empty keyword on page 0 uses the locally cached viewer profiles, and later pages fetch
     * viewer profiles from the server 20 at a time. A non-empty keyword posts a search request to
     * the diary or general endpoint, depending on diaryOnly. Every successful response ends in
     * applyResults, and error callbacks do nothing.
     */
    public final void searchAll() {
        if (TextUtils.isEmpty(keyword)) {
            if (pageIndex == 0) {
                loadViewedProfiles();
            } else {
                // pageIndex is passed straight through with a page size of 20. Each row's hide
                // flag comes from the profile's isShadowBanning.
                ApiClient.getInstance(this).getViewerProfiles(this.pageIndex, 20, new ApiCallback<ProfilesResponse>(this, false) {
                    @Override
                    public void onSuccess(Call<ProfilesResponse> call, ProfilesResponse response) {
                        List<ViewerProfile> items = response.viewerProfiles;
                        ArrayList<SearchDTO> dtos = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            ViewerProfile profile = items.get(i);
                            dtos.add(new SearchDTO(SearchDTO.eSearchDTOType.VIEWER_PROFILE, profile, profile.isShadowBanning()));
                        }
                        addProfileResults(SearchKeywordActivity.this, dtos);
                    }

                    @Override
                    public void onError(Call<ProfilesResponse> call, int httpCode, ProfilesResponse response) {
                    }
                });
            }
        } else {
            // The diary and general branches build identical bodies and differ only in calling
            // searchDiary or search.
            if (diaryOnly) {
                ApiClient apiClient = ApiClient.getInstance(this);
                ApiCallback<SearchResponse> searchCallback = new ApiCallback<SearchResponse>(this, true) {
                    @Override
                    public void onSuccess(Call<SearchResponse> call, SearchResponse response) {
                        showSearchResults(SearchKeywordActivity.this, response);
                    }

                    @Override
                    public void onError(Call<SearchResponse> call, int httpCode, SearchResponse response) {
                    }
                };
                // Any '#' marks a hashtag search, and every '#' is removed. For example, "#calm"
                // sends isHashTag true with SearchString "calm", and "a#b#" sends "ab".
                boolean isHashTag = keyword.contains("#");
                JSONObject body = new JSONObject();
                RequestBody requestBody;
                try {
                    body.put("isHashTag", isHashTag);
                    if (isHashTag) {
                        body.put("SearchString", keyword.replace("#", ""));
                    } else {
                        body.put("SearchString", keyword);
                    }
                    // The numbers go out as JSON strings: usersCount 3 is sent as "3". On page 0
                    // every count is "0" because startSearch zeroes them. Later pages send the
                    // counts stored from the previous response.
                    body.put("UsersCount", "" + usersCount);
                    body.put("QuestionsCount", "" + questionsCount);
                    body.put("AnswersCount", "" + answersCount);
                    body.put("PageIndex", "" + pageIndex);
                    body.put("PageSize", "20");
                    requestBody = RequestBody.create(body.toString(), MediaType.parse("application/json; charset=utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
                if (requestBody != null) {
                    Call<SearchResponse> call = service.searchDiary(requestBody);
                    apiClient.registerCall(searchCallback, call);
                    call.enqueue(searchCallback);
                }
            } else {
                ApiClient apiClient = ApiClient.getInstance(this);
                ApiCallback<SearchResponse> searchCallback = new ApiCallback<SearchResponse>(this, true) {
                    @Override
                    public void onSuccess(Call<SearchResponse> call, SearchResponse response) {
                        showSearchResults(SearchKeywordActivity.this, response);
                    }

                    @Override
                    public void onError(Call<SearchResponse> call, int httpCode, SearchResponse response) {
                    }
                };
                boolean isHashTag = keyword.contains("#");
                JSONObject body = new JSONObject();
                RequestBody requestBody;
                try {
                    body.put("isHashTag", isHashTag);
                    if (isHashTag) {
                        body.put("SearchString", keyword.replace("#", ""));
                    } else {
                        body.put("SearchString", keyword);
                    }
                    body.put("UsersCount", "" + usersCount);
                    body.put("QuestionsCount", "" + questionsCount);
                    body.put("AnswersCount", "" + answersCount);
                    body.put("PageIndex", "" + pageIndex);
                    body.put("PageSize", "20");
                    requestBody = RequestBody.create(body.toString(), MediaType.parse("application/json; charset=utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
                if (requestBody != null) {
                    Call<SearchResponse> call = service.search(requestBody);
                    apiClient.registerCall(searchCallback, call);
                    call.enqueue(searchCallback);
                }
            }
        }
    }

    /**
     * Static helper that the server callback in loadViewedProfiles uses to run that method again
     * on the same activity.
     */
    public static void reloadProfiles(SearchKeywordActivity activity) {
        activity.loadViewedProfiles();
    }

    /**
     * Shows cached viewer profiles when any exist. Otherwise, and only for a signed-in user, it
     * fetches the first 20 from the server, stores them and runs again instead of showing the
     * response directly.
     */
    public final void loadViewedProfiles() {
        List<ViewerProfile> items = AppConfigProvider.getInstance(this).getViewedProfiles();
        if (items != null && items.size() != 0) {
            ArrayList<SearchDTO> dtos = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                ViewerProfile profile = items.get(i);
                dtos.add(new SearchDTO(SearchDTO.eSearchDTOType.VIEWER_PROFILE, profile, profile.isShadowBanning()));
            }
            applyResults(dtos);
        } else {
            // With no signed-in user nothing is fetched, and the list stays as it is.
            if (AppConfigProvider.getInstance(this).getCurrentUser() == null) {
                return;
            }
            // Nothing cached yet: fetch the first page and cache it before showing it
            ApiClient.getInstance(this).getViewerProfiles(0, 20, new ApiCallback<ProfilesResponse>(this, false) {
                @Override
                public void onSuccess(Call<ProfilesResponse> call, ProfilesResponse response) {
                    List<ViewerProfile> viewerProfiles = response.viewerProfiles;
                    // An empty server response shows nothing and stores nothing.
                    if (viewerProfiles == null || viewerProfiles.size() == 0) {
                        return;
                    }
                    AppConfigProvider config = AppConfigProvider.getInstance(SearchKeywordActivity.this);
                    if (viewerProfiles.size() != 0) {
                        // The whole list is stored as Gson JSON under the "VIEWED_PROFILES_V4" key
                        // in the "users" store.
                        config.saveString("VIEWED_PROFILES_V4", new Gson().toJson(viewerProfiles), "users");
                    }
                    // Runs loadViewedProfiles again, so what appears is whatever getViewedProfiles
                    // returns now, not the response object.
                    reloadProfiles(SearchKeywordActivity.this);
                }

                @Override
                public void onError(Call<ProfilesResponse> call, int httpCode, ProfilesResponse response) {
                }
            });
        }
    }

    /**
     * Every new keyword should start here. It resets the page to 0, clears endReached and zeroes
     * the counts, so the first request carries no counts from an older keyword. Existing rows are
     * cleared only when applyResults gets the page 0 response, so old rows stay visible until
     * then.
     */
    public void startSearch(String keyword) {
        this.pageIndex = 0;
        this.endReached = false;
        this.keyword = keyword;
        this.usersCount = 0;
        this.questionsCount = 0;
        this.answersCount = 0;
        this.searchAll();
    }


    /**
     * The response counts are stored before the rows are built, so the next page request sends
     * them. Rows are added in a fixed order: users, blogs, questions, answers. For example, 2
     * users and 3 answers give 5 rows with the users first. Null lists are skipped. Hide flags
     * come from each item's isHide or mustHide, except that blogs are never hidden.
     */
    public static void showSearchResults(SearchKeywordActivity activity, SearchResponse response) {
        activity.usersCount = response.usersCount;
        activity.questionsCount = response.questionsCount;
        activity.answersCount = response.answersCount;
        ArrayList<SearchDTO> results = new ArrayList<>();
        List<Users> users = response.users;
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                Users user = users.get(i);
                results.add(new SearchDTO(SearchDTO.eSearchDTOType.USER, user, user.isHide(activity)));
            }
        }
        List<QuestionDTO> blogs = response.blogs;
        if (blogs != null) {
            for (int i = 0; i < blogs.size(); i++) {
                QuestionDTO blog = blogs.get(i);
                results.add(new SearchDTO(SearchDTO.eSearchDTOType.BLOG, blog, false));
            }
        }
        List<QuestionDTO> questions = response.questions;
        if (questions != null) {
            for (int i = 0; i < questions.size(); i++) {
                QuestionDTO question = questions.get(i);
                results.add(new SearchDTO(SearchDTO.eSearchDTOType.QUESTION, question, question.mustHide(activity)));
            }
        }
        List<MainComment> answers = response.answers;
        if (answers != null) {
            for (int i = 0; i < answers.size(); i++) {
                BaseComment comment = answers.get(i);
                results.add(new SearchDTO(SearchDTO.eSearchDTOType.ANSWER, comment, comment.isHide(activity)));
            }
        }
        activity.applyResults(results);
    }

    /**
     * On page 0 a 5-row batch leaves exactly 5 rows. On any later page, 20 existing rows plus a
     * 20-row batch give 40.
     */
    public final void applyResults(ArrayList<SearchDTO> results) {
        // The first page replaces the current results, later pages are appended
        if (this.pageIndex == 0) {
            this.results.clear();
        }
        // Reset on every batch, whatever its size, including an empty one.
        this.endReached = false;
        this.results.addAll(results);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Static helper that the viewer-profile page callback uses; it only delegates to applyResults.
     */
    public static void addProfileResults(SearchKeywordActivity activity, ArrayList<SearchDTO> results) {
        activity.applyResults(results);
    }

    @Override
    public void setupContentView() {

    }

}
