/*
 * Runs the main logged-in screen: a non-swipeable pager of pages driven by a bottom navigation
 * bar, with menu fragments in a left and a right drawer. onCreate binds the views and stops early
 * when the stored auth token or current user is missing. Otherwise it starts chat, registers the
 * user with Firebase, schedules a periodic background job, checks age, requests config, and acts
 * on push-notification extras. A shared Handler runs delayed tasks: cached questions are shown
 * every 10 s, and self-harm survey tasks wait 20 s and retry while paused. Many refresh callbacks
 * and event-bus events end in reloadFragments, which resets every live feed fragment.
 */
package com.quabeto.talklife;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;

import com.quabeto.talklife.components.LockableViewPager;
import com.quabeto.talklife.model.Config;
import com.quabeto.talklife.model.EventBusType;
import com.quabeto.talklife.model.Promotion;
import com.quabeto.talklife.model.QuestionDTO;
import com.quabeto.talklife.model.SettingChanged;
import com.quabeto.talklife.model.SurveyProvider;
import com.quabeto.talklife.model.SurveyQuestion;
import com.quabeto.talklife.model.Users;
import com.quabeto.talklife.services.TLAppService;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.GuestConfigCallback;
import app.shared.core.ConfigCallback;
import app.shared.core.AgeCheckCallback;
import app.shared.core.PushTokenCallback;
import app.shared.core.PageChangeListener;
import app.shared.core.ConfigFetchCallback;
import app.shared.core.SyncCallback;
import app.shared.core.GiftCardCallback;
import app.shared.core.NotificationCallback;
import app.shared.core.BadgeRunnable;
import app.shared.core.DrawerToggle;
import app.shared.core.LeftNavListener;
import app.shared.core.RightNavListener;
import app.shared.core.base.BaseActivity;
import app.shared.core.managers.PushNotificationHandler;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.ChatManager;
import app.shared.core.managers.NoPostListener;
import app.shared.core.managers.QuestionCache;
import app.shared.core.manager.AnalyticsTracker;
import app.shared.core.managers.RatingListener;
import app.shared.core.managers.SurveyManager;
import app.shared.core.dialogs.ActiveChatFragment;
import app.shared.core.dialogs.PromotionDialog;
import app.shared.core.dialogs.RightMenuFragment;
import app.shared.core.dialogs.QuestionDialog;
import app.shared.core.chat.heads.params.ChatStartParams;
import app.shared.core.chat.heads.helpers.ChatKeyboardHelper;
import app.shared.core.fragments.LeftMenuFragment;
import app.shared.core.fragments.FeedFragment;
import app.shared.core.fragments.PostFragment;
import app.shared.core.fragments.PopupDialogFragment;
import app.shared.core.fragments.PageFragment;
import app.shared.core.adapters.FragmentRegistry;
import app.shared.core.adapters.MainPagerAdapter;
import app.shared.core.api.NotificationResponse;
import app.shared.core.api.SyncResponse;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.SettingsResponse;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiService;
import app.shared.core.api.ConfigResponse;
import app.shared.core.api.ApiClient;
import app.shared.core.api.UserInfoResponse;
import app.shared.core.util.AppUtils;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.FragmentManager;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import timber.log.Timber;

public class MainFeedActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult in openWritePost; onActivityResult matches it
     * to pick the inner feed tab and reload the feeds.
     */
    private static final int REQUEST_POST = 5;
    public AppBarLayout appBarLayout;
    public Toolbar toolbar;

    public DrawerLayout drawerLayout;
    public BottomNavigationView bottomNavigation;
    /**
     * Index 0 is the feed page, 1 the chat page and 2 the notifications page, as set by the bottom
     * navigation listener in onCreate.
     */
    public LockableViewPager mainPager;
    public RelativeLayout contentLayout;
    public LinearLayout toolbarContainer;
    public CardView mainContentCard;

    public ImageView newPostIcon;
    public ImageView newMessageIcon;
    public ImageView newNotificationIcon;
    public ImageView optionIcon;
    public MainPagerAdapter pagerAdapter;

    public LeftMenuFragment leftMenuFragment;
    public RightMenuFragment rightMenuFragment;
    /**
     * Removed from the handler in onDestroy along with the other delayed tasks, so anything placed
     * here does not run after the activity is destroyed.
     */
    public Runnable pendingTask;
    /**
     * Handler() with no Looper binds to the looper of the thread that builds the activity, so
     * every task posted here runs on that thread.
     */
    public final Handler handler = new Handler();

    /**
     * When true, onResume also requests the notification list in addition to the sync data.
     */
    public boolean shouldRefreshFeed = false;
    /**
     * Checked by the two self-harm tasks; while it is true they re-post themselves every 20 s
     * instead of showing anything.
     */
    public boolean isPaused = false;
    /**
     * Set from the event's extra data before either self-harm task is posted. selfHarmIntroTask
     * reads its ordinal, so it must be set by the time that task runs.
     */
    public SurveyProvider surveyProvider;

    /**
     * Shows one cached question per run. Stale work is removed first, so only one pending copy
     * ever exists. The loop stops when the activity is not in the foreground or the list is empty.
     * onPause removes it, and removeSeenQuestions starts it again.
     */
    public final Runnable showQuestionTask = new Runnable() {
        @Override
        public void run() {
            if (!isInForeground) {
                return;
            }
            final ArrayList<QuestionDTO> questions = QuestionCache.getInstance().questions;
            if (questions == null || questions.size() == 0) {
                return;
            }
            // Only the head of the shared list is looked at; removing it at the end of the run
            // moves the next question into position 0 for the following run.
            final QuestionDTO questionDTO = questions.get(0);
            if (!QuestionCache.getInstance().isSeen(questionDTO.getId())) {
                QuestionDialog dialog = new QuestionDialog(
                        MainFeedActivity.this, questionDTO.getId(), questionDTO.getCreatedBy().getId(),
                        questionDTO.getCreatedBy().getDisplayName(), questionDTO.getCreatedBy().getAvatarPath(),
                        questionDTO.getGiftCardUrl(), questionDTO.getContent());
                // The next question is scheduled 10 s after this dialog is dismissed, so two
                // question dialogs never overlap.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        handler.removeCallbacks(showQuestionTask);
                        handler.postDelayed(showQuestionTask, 10 * 1000L);
                    }
                });
                dialog.show();
            } else {
                // When the head was already seen, no dialog is shown, but the loop still advances
                // after 10 s, and the seen entry is dropped below.
                handler.removeCallbacks(showQuestionTask);
                handler.postDelayed(showQuestionTask, 10 * 1000L);
            }
            // Runs in both branches and mutates QuestionCache's shared list in place. Each run
            // consumes exactly one entry, whether it was shown or skipped.
            questions.remove(questionDTO);
        }
    };

    /**
     * Posts an empty JSON object to the app-config endpoint and hands the response to
     * ConfigFetchCallback. The call is registered with the ApiClient before it is enqueued, so the
     * client tracks it from the start. onDestroy removes any pending run.
     */
    public final Runnable fetchConfigTask = () -> {
        ApiClient apiClient = ApiClient.getInstance(this);
        ConfigFetchCallback callback = new ConfigFetchCallback(this, this, false);
        // request body is an empty JSON object
        RequestBody body = RequestBody.create(new JSONObject().toString(), MediaType.parse("application/json; charset=utf-8"));
        ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
        if (body != null) {
            Call<ConfigResponse> call = service.getAppConfig(body);
            apiClient.registerCall(callback, call);
            call.enqueue(callback);
        }
    };

    /**
     * Posted 20 s after the intro event. While isPaused is true it re-posts itself every 20 s, so
     * the intro opens only once the screen is active again. The provider is passed as its ordinal
     * under the survey provider extra.
     */
    public final Runnable selfHarmIntroTask = new Runnable() {
        @Override
        public void run() {
            Users user = AppConfigProvider.getInstance(MainFeedActivity.this).getCurrentUser();
            if (isPaused) {
                handler.postDelayed(selfHarmIntroTask, 20 * 1000L);
                return;
            }
            if (user != null) {
                Intent intent = new Intent(MainFeedActivity.this, SelfHarmSurveyIntroActivity.class);
                intent.putExtra("talklife.extra.survey.provider", surveyProvider.ordinal());
                startActivity(intent);
            }
        }
    };
    /**
     * Same pause-and-retry rule as the intro task, but shows the survey directly.
     * SurveyProvider.MIT selects HARVARD_AFTER_POSTING; any other value, null included, selects
     * CORNELL_AFTER_POSTING.
     */
    public final Runnable selfHarmSurveyTask = new Runnable() {
        @Override
        public void run() {
            Users user = AppConfigProvider.getInstance(MainFeedActivity.this).getCurrentUser();
            if (isPaused) {
                handler.postDelayed(selfHarmSurveyTask, 20 * 1000L);
                return;
            }
            if (user != null) {
                if (surveyProvider == SurveyProvider.MIT) {
                    showSurvey(SurveyQuestion.QuestionType.HARVARD_AFTER_POSTING.getValue(), false);
                } else {
                    showSurvey(SurveyQuestion.QuestionType.CORNELL_AFTER_POSTING.getValue(), false);
                }
            }
        }
    };

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can load vector
        // drawables from resources for every view this screen inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Static entry point that launches the under-16 age notice screen from the given instance.
     */
    public static void startAgeNoticeBelow16(MainFeedActivity mainFeedActivity) {
        mainFeedActivity.startActivity(new Intent(mainFeedActivity, AgeNoticeBelow16Activity.class));
    }

    @Override
    public void onPostsRefreshed() {
        hideLoading();
        reloadFragments(true, false);
    }

    /**
     * Saves dark mode as on, refreshes both badges, then swaps the bottom bar's menu for the dark
     * one. Clearing the menu before inflating keeps the items from being added a second time. The
     * badge placement from BadgeRunnable is posted 100 ms later, so it runs after this method
     * returns.
     */
    public final void applyDarkTheme() {
        AppConfigProvider.getInstance(this).setDarkMode(true);
        updateNewMessageBadge();
        setUnreadNotificationBadge(AppConfigProvider.getInstance(this).hasUnreadNotification());
        bottomNavigation.getMenu().clear();
        bottomNavigation.inflateMenu(R.menu.navigation_dark);
        toolbar.setBackgroundResource(R.color.app_background);
        contentLayout.setBackgroundResource(R.color.app_background);
        bottomNavigation.setBackgroundResource(R.color.app_background);

    }

    /**
     * The flag is stored per user under "IS_HAS_NEW_MESSAGE" plus the user id in the
     * "talklife_chats" store; for a user id of "42" the key is "IS_HAS_NEW_MESSAGE42". With no
     * current user, the badge is hidden.
     */
    public final void updateNewMessageBadge() {
        AppConfigProvider provider = AppConfigProvider.getInstance(this);
        Users currentUser = provider.currentUser;
        if (currentUser != null && provider.getBoolean("IS_HAS_NEW_MESSAGE" + currentUser.getId(), "talklife_chats")) {
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
            // Child 0 of the bottom bar is its menu view, and child 1 of that is the second item,
            // which the badge is positioned against by BadgeRunnable after 100 ms.
            BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(1);
            newMessageIcon.setVisibility(View.VISIBLE);
            newMessageIcon.postDelayed(new BadgeRunnable(this, itemView, newMessageIcon), 100);
        } else {
            newMessageIcon.setVisibility(View.GONE);
        }
    }

    public void showNoPostWarning() {
        Users user = AppConfigProvider.getInstance(this).getCurrentUser();
        if (user == null)
            return;
        // Fires only on the fifth session: a stored count of 4 gives 4 + 1 == 5 and shows the
        // warning, while a count of 5 gives 6 and does not. It also requires that the user has
        // created no questions.
        if (AppConfigProvider.getInstance(this).getSessionCount() + 1 == 5 && user.getCreatedQuestionCount() == 0) {
            SurveyManager surveyManager = SurveyManager.getInstance();
            PopupDialogFragment dialog = PopupDialogFragment.newInstance(PopupDialogFragment.Type.WARNING_NO_POST);
            dialog.listener = new NoPostListener(surveyManager, this);
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Splits the day into 3-hour windows chosen by the user's survey time id: id n covers hours
     * (n-1)*3 up to but not including n*3. For example, id 4 matches hours 9, 10 and 11. An id of
     * 0 or less never matches, and an id above 8 starts its window at hour 24 or later, so it
     * never matches either.
     */
    public void showDailySurveyIfDue() {
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        Timber.tag("MainFeedActivity").d("calendar get hour of day %s", calendar.get(Calendar.HOUR_OF_DAY));
        Users user = AppConfigProvider.getInstance(this).getCurrentUser();
        if (user == null)
            return;
        if (!user.isSurveyOptIn())
            return;
        int surveyTimeID = user.getSurveyTimeId();
        Timber.tag("MainFeedActivity").d("surveyTimeID %s", surveyTimeID);
        if (surveyTimeID > 0 && hourOfDay >= (surveyTimeID - 1) * 3 && hourOfDay < surveyTimeID * 3) {
            long timeDailySurveyShown = AppConfigProvider.getInstance(this).getLong("time_show_survey", "users");
            // A stored time of 0 means no daily survey has been recorded yet, so the survey is
            // shown at once.
            if (timeDailySurveyShown == 0) {
                showSurvey(SurveyQuestion.QuestionType.DAILY.getValue(), false);
            } else {
                // The same Calendar is reused for the stored time. dayOfYear was read before this
                // overwrite, so the comparison is between the stored day and today.
                calendar.setTimeInMillis(timeDailySurveyShown);
                if (calendar.get(Calendar.DAY_OF_YEAR) != dayOfYear) {
                    showSurvey(SurveyQuestion.QuestionType.DAILY.getValue(), false);
                }
            }
        }
    }

    /**
     * Selecting the item runs the bottom navigation listener, which moves the main pager to page
     * 2. Guests get the login prompt instead.
     */
    public void openNotifications() {
        Users user = AppConfigProvider.getInstance(this).getCurrentUser();
        if (user != null) {
            bottomNavigation.setSelectedItemId(R.id.ni_notification);
        } else {
            showLoginRequired();
        }
    }

    @Override
    public void setUnreadNotificationBadge(boolean hasUnreadNotification) {
        AppConfigProvider provider = AppConfigProvider.getInstance(this);
        provider.unreadNotification = hasUnreadNotification;
        provider.saveBoolean("HAS_UNREAD_NOTIFICATION", hasUnreadNotification, "users");
        if (hasUnreadNotification) {
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
            BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(3);
            newNotificationIcon.setVisibility(View.VISIBLE);
            newNotificationIcon.postDelayed(new BadgeRunnable(this, itemView, newNotificationIcon), 100);
        } else {
            newNotificationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the feed page's registry of fragment references and skips entries whose referent is
     * gone or that are not attached. With invalidate=true, each feed resets to its first page and
     * refetches. Otherwise, only the presenter's list reloads in place. Nothing happens when the
     * feed page or its registry is not created yet.
     */
    public void reloadFragments(boolean invalidateFragments, boolean keepScrollState) {
        PageFragment pageFragment = pagerAdapter.getFeedPage();
        if (pageFragment == null) {
            return;
        }
        FragmentRegistry registry = pageFragment.registry;
        if (registry == null)
            return;
        for (Map.Entry<Integer, Reference<FeedFragment>> row : registry.fragments.entrySet()) {
            FeedFragment feedFragment = row.getValue().get();
            if (feedFragment == null || !feedFragment.isAdded())
                continue;
            if (invalidateFragments) {
                feedFragment.resetToFirstPage();
                feedFragment.refresh();
            } else {
                feedFragment.presenter.feedList.reload();
            }
        }
    }

    @Override
    public void onUserDataChanged(String data) {
        hideLoading();
        reloadFragments(true, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // forward result to child fragments
        Map<Integer, Reference<PostFragment>> fragmentList = pagerAdapter.fragments;
        for (Map.Entry<Integer, Reference<PostFragment>> row : fragmentList.entrySet()) {
            PostFragment currentFragment = row.getValue().get();
            if (currentFragment == null)
                continue;
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case REQUEST_POST:
                if (resultCode == RESULT_OK) {
                    // The write screen's result extra decides which inner feed tab to show: index
                    // 4 when it asks for the random feed, index 0 otherwise. The switch is made
                    // before the reload, so the refetch hits the visible tab too.
                    boolean openTLRandom = data.getBooleanExtra("talklife.intent.is.tlRandom.filter", false);
                    if (openTLRandom) {
                        PageFragment pageFragment = pagerAdapter.getFeedPage();
                        if (pageFragment != null) {
                            ViewPager viewPager = pageFragment.viewPager;
                            if (viewPager != null) {
                                viewPager.setCurrentItem(4, false); // switch to tlrandom page
                            }
                        }
                    } else {
                        PageFragment pageFragment = pagerAdapter.getFeedPage();
                        if (pageFragment != null) {
                            ViewPager viewPager = pageFragment.viewPager;
                            if (viewPager != null) {
                                viewPager.setCurrentItem(0, false); // switch to most recent page
                            }
                        }
                    }
                    reloadFragments(true, false);
                }
                break;

            case 105:
                reloadFragments(true, false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            // Pager fragments are keyed by page position, and the entry can be missing or already
            // cleared, so both cases fall through as not handled.
            Reference<PostFragment> reference = pagerAdapter.fragments.get(mainPager.getCurrentItem());
            PostFragment currentPageFragment = reference != null ? reference.get() : null;
            boolean handled = false;
            if (currentPageFragment != null)
                handled = currentPageFragment.handleBackPress();
            if (!handled) // the current fragment doesn't handle back button
            {
                if (mainPager.getCurrentItem() > 0) {
                    mainPager.setCurrentItem(0, false);
                } else {
                    AppConfigProvider.getInstance(this).clearSession();
                    AppConfigProvider.getInstance(this).clearUserData();
                    finish();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        final Trace trace = FirebasePerformance.startTrace("MainFeedActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appBarLayout = findViewById(R.id.appBarLayout);
        toolbar = findViewById(R.id.toolbar);
        newPostIcon = findViewById(R.id.iv_new_post);
        optionIcon = findViewById(R.id.iv_option);
        drawerLayout = findViewById(R.id.drawer_layout);
        bottomNavigation = findViewById(R.id.bn_navigation);
        mainPager = findViewById(R.id.vp_main);
        contentLayout = findViewById(R.id.rl_content);
        toolbarContainer = findViewById(R.id.ll_toolbar_container);
        mainContentCard = findViewById(R.id.rl_main_content);
        newMessageIcon = findViewById(R.id.iv_new_message);
        newNotificationIcon = findViewById(R.id.iv_new_notification);
        ChatKeyboardHelper.getInstance(this);
        // hide bottom navigation while the keyboard is visible
        KeyboardVisibilityEvent.setEventListener(this, visible -> {
            if (visible) {
                bottomNavigation.setVisibility(View.GONE);
            } else {
                bottomNavigation.setVisibility(View.VISIBLE);
            }
        });

        newPostIcon.setOnClickListener(v -> {
            // The result of isFeedInView(RANDOM) becomes the openRandom flag for the write screen.
            boolean openRandomPaneIfTLRandom = false;
            // The feed page may not exist yet, in which case the write screen opens without the
            // random pane.
            PageFragment currentPage = pagerAdapter.getFeedPage();
            if (currentPage != null)
                openRandomPaneIfTLRandom = currentPage.isFeedInView(FeedFragment.Type.RANDOM);
            tryOpenWritePost(openRandomPaneIfTLRandom, false);
        });

        // Returning true lets the bar mark the item selected; returning false leaves the previous
        // selection in place. That is why the right-menu item, which only opens the drawer,
        // returns false, as do the blocked messaging cases.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.ni_feed:
                    mainPager.setCurrentItem(0, false);
                    PageFragment pageFragment = pagerAdapter.getFeedPage();
                    if (pageFragment != null) {
                        ViewPager viewPager = pageFragment.viewPager;
                        if (viewPager != null) {
                            // Unlike the outer pager, the inner switch to the first feed tab is
                            // animated. The page is refreshed on every tap of the feed item,
                            // including repeat taps.
                            viewPager.setCurrentItem(0);
                            pageFragment.refresh();
                        }
                    }
                    return true;
                case R.id.ni_notification:
                    mainPager.setCurrentItem(2, false);
                    return true;
                case R.id.ni_messaging:
                    Users user = AppConfigProvider.getInstance(this).getCurrentUser();
                    if (user == null) {
                        showLoginRequired();
                        return false;
                    }
                    if (!user.isAllowToUseApp()) {
                        showNotAllowedDialog();
                        return false;
                    }
                    // With a chat already active, the tap goes to requestMessagingAccess rather
                    // than straight to the chat page, and the selection does not change.
                    if (ChatManager.getInstance(MainFeedActivity.this).hasActiveChat()) {
                        requestMessagingAccess(null);
                        return false;
                    }
                    mainPager.setCurrentItem(1, false);// to chat fragment
                    return true;
                case R.id.ni_right_menu:
                    drawerLayout.openDrawer(GravityCompat.END);
                    return false;
            }
            return false;
        });

        mainPager.addOnPageChangeListener(new PageChangeListener(this));
        // open right nav
        optionIcon.setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.END));

        ApiClientProvider.getInstance(this).context = null;

        // Setup continues only when both an auth token and a current user exist. A missing token
        // finishes quietly, while a missing user first shows the login prompt.
        if (AppConfigProvider.getInstance(this).getAuthToken() == null) {
            finish();
        } else if (AppConfigProvider.getInstance(this).getCurrentUser() == null) {
            showLoginRequired();
            finish();
        } else {
            ChatManager.getInstance(this).log("Open application", ChatManager.Severity.BASIC);
            NavigationView leftNavView = findViewById(R.id.nav_view_left);
            leftNavView.setNavigationItemSelectedListener(LeftNavListener.INSTANCE);

            NavigationView rightNavView = findViewById(R.id.nav_view_right);
            rightNavView.setNavigationItemSelectedListener(RightNavListener.INSTANCE);

            // The drawer corner radius is 20 dp converted to pixels for this screen's density, and
            // is handed to DrawerToggle together with the 7.0f value.
            int radiusPx = AppUtils.dpToPx(this, 20.0f);

            ActionBarDrawerToggle toggle = new DrawerToggle(this, this,
                    drawerLayout, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close,
                    leftNavView, rightNavView, 7.0f, radiusPx);

            // register the toggle as a drawer listener
            drawerLayout.addDrawerListener(toggle);
            // A transparent scrim means the content behind an open drawer is not dimmed.
            drawerLayout.setScrimColor(Color.TRANSPARENT);

            // disable the drawer indicator, then sync the toggle with the drawer state
            toggle.setDrawerIndicatorEnabled(false);
            toggle.syncState();

            leftMenuFragment = new LeftMenuFragment();
            // Each menu fragment gets a callback that closes only its own side of the drawer, so a
            // menu choice can dismiss its drawer without a reference to the layout.
            leftMenuFragment.closeDrawer = () -> drawerLayout.closeDrawer(GravityCompat.START);
            FragmentManager leftFragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = leftFragmentManager.beginTransaction();
            ft.replace(R.id.left_menu_frame, leftMenuFragment);
            ft.commit();

            rightMenuFragment = new RightMenuFragment();
            rightMenuFragment.closeDrawer = () -> drawerLayout.closeDrawer(GravityCompat.END);
            FragmentManager rightFragmentManager = getSupportFragmentManager();
            ft = rightFragmentManager.beginTransaction();
            ft.replace(R.id.right_menu_frame, rightMenuFragment);
            ft.commit();

            // show the original icon colors
            bottomNavigation.setItemIconTintList(null);

            bottomNavigation.setTag(false);

            // The dark menu is applied before the pager adapter exists; it touches only the bottom
            // bar, the toolbar, the content background and the badge icons.
            applyDarkTheme();

            pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
            // An offscreen limit of 2 keeps up to two pages on each side of the current one alive,
            // so pages 0 to 2 stay created whichever is shown. Swiping is turned off, so pages
            // change only through code such as the bottom bar.
            mainPager.setOffscreenPageLimit(2);
            mainPager.setAdapter(pagerAdapter);
            mainPager.setSwipeEnabled(false);

            // start chat and register the user with analytics if user logged in
            Users user = AppConfigProvider.getInstance(this).getCurrentUser();
            if (user != null) {
                ChatManager.getInstance(this).log("startChat from MainFeedActivity", ChatManager.Severity.MEDIUM);
                ChatManager.getInstance(this).startChat((ChatStartParams) null);

                // set user to firebase
                AnalyticsTracker tracker = AnalyticsTracker.getInstance(this);
                // The user is read again through the tracker's context. If it is absent, both
                // analytics properties are set to empty strings rather than left as they were.
                Users trackedUser = AppConfigProvider.getInstance(tracker.context).getCurrentUser();
                if (trackedUser != null) {
                    FirebaseAnalytics.getInstance(tracker.context).setUserProperty("UserID", trackedUser.getId());
                    FirebaseAnalytics.getInstance(tracker.context).setUserProperty("UserName", trackedUser.getDisplayName());
                } else {
                    FirebaseAnalytics.getInstance(tracker.context).setUserProperty("UserID", "");
                    FirebaseAnalytics.getInstance(tracker.context).setUserProperty("UserName", "");
                }

                // set user to crashlytics
                FirebaseCrashlytics.getInstance().setUserId(user.getId());
            }

            // request push token
            if (AppConfigProvider.getInstance(MainFeedActivity.this).getCurrentUser() != null) {
                // The listener ignores null or empty tokens; any other token is sent to the server
                // with PushTokenCallback handling the reply.
                PushNotificationHandler.getInstance(MainFeedActivity.this).addTokenListener(token -> {
                    if (!TextUtils.isEmpty(token)) {
                        ApiClient.getInstance(MainFeedActivity.this).registerPushToken(token, new PushTokenCallback(MainFeedActivity.this, this, false));
                    }
                });
            }

            // start background service
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            Constraints constraints = constraintsBuilder.build();
            // A periodic job every 15 minutes, the shortest period WorkManager accepts, with no
            // constraints set.
            WorkRequest.Builder builder = new PeriodicWorkRequest.Builder(TLAppService.class, 15L, TimeUnit.MINUTES);
            builder.setConstraints(constraints);
            PeriodicWorkRequest request = (PeriodicWorkRequest) builder.build();
            try {
                WorkManagerImpl workManager = WorkManagerImpl.getInstance(this);
                ExistingPeriodicWorkPolicy periodicPolicy = ExistingPeriodicWorkPolicy.REPLACE;
                // periodicPolicy is REPLACE, so this resolves to ExistingWorkPolicy.REPLACE, and
                // each onCreate replaces the unique "tl-app-service" work instead of adding
                // another.
                ExistingWorkPolicy workPolicy = periodicPolicy == ExistingPeriodicWorkPolicy.KEEP ? ExistingWorkPolicy.KEEP : ExistingWorkPolicy.REPLACE;
                new WorkContinuationImpl(workManager, "tl-app-service", workPolicy, Collections.singletonList(request), null).enqueue();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // show write post screen if requested by the intent
            if (getIntent().getExtras() != null && getIntent().getBooleanExtra("IS_OPEN_WRITE_POST", false))
                openWritePost(false, false);

            // handle deep link
            Uri data = getIntent().getData();
            // Only URIs with the "talklife" scheme are passed to handleDeepLink; other data on the
            // launch intent is ignored here.
            if (data != null && data.getScheme().equals("talklife")) {
                handleDeepLink();
            }

            // show age notice if required
            user = AppConfigProvider.getInstance(this).getCurrentUser();
            if (user != null) {
                // An empty or missing age string counts as 0, which takes the under-16 path. For
                // example, "15" also goes there, while "16" or more goes to the over-16 notice
                // when not yet confirmed.
                int age = 0;
                if (!TextUtils.isEmpty(user.getAge()))
                    age = Integer.parseInt(user.getAge());

                if (age >= 16) {
                    if (user.isIs16OrOverConfirmed() == false) {
                        // startAgeNotice
                        Intent intent = new Intent(this, AgeNoticeOver16Activity.class);
                        startActivity(intent);
                    }
                } else {
                    // Under 16 yet marked as confirmed 16 or over: the user is asked to confirm.
                    // Otherwise the server's login user info is fetched and AgeCheckCallback
                    // decides from the reply.
                    if (user.isIs16OrOverConfirmed()) {
                        promptAgeConfirmation();
                    } else {
                        // Check age if below 16
                        ApiClient apiClient = ApiClient.getInstance(this);
                        AgeCheckCallback ageCheckCallback = new AgeCheckCallback(this, this, false);
                        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                            RequestBody body = RequestBody.create(new JSONObject().toString(), MediaType.parse("application/json; charset=utf-8"));
                            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
                            if (body != null) {
                                Call<UserInfoResponse> call = service.getLoginUserInfo(body);
                                apiClient.registerCall(ageCheckCallback, call);
                                call.enqueue(ageCheckCallback);
                            }
                        }
                    }
                }
            }

            // fetch config
            if (AppConfigProvider.getInstance(this).getCurrentUser() == null) {
                // logged out config request
                ApiClient.getInstance(this).loadAppConfig(new GuestConfigCallback(this, this, false));
            } else {
                // logged in config request
                ApiClient apiClient = ApiClient.getInstance(this);
                ConfigCallback configCallback = new ConfigCallback(this, this, false);
                if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                    JSONObject requestJSON = new JSONObject();
                    RequestBody body = null;
                    try {
                        requestJSON.put("OsType", "android");
                        requestJSON.put("AppVersion", "5.7.73.9");
                        body = RequestBody.create(requestJSON.toString(), MediaType.parse("application/json; charset=utf-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The call is made only when the JSON body was built; a JSONException from put
                    // leaves body null and skips the request.
                    if (body != null || requestJSON == null) {
                        ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
                        if (body != null) {
                            Call<SettingsResponse> call = service.checkVersion(body);
                            apiClient.registerCall(configCallback, call);
                            call.enqueue(configCallback);
                        }
                    }
                }
            }

            // show daily survey if due
            showDailySurveyIfDue();

            // subscribe topic
            FirebaseMessaging.getInstance().subscribeToTopic("Android_topic");

            // handle push notification extras
            Bundle extras = getIntent().getExtras();
            // For a message notification, action 3 opens a group chat and action 2 a private chat
            // for the conversation id. Other action values open nothing, but pending notifications
            // are cleared in every case.
            if (extras != null) {
                if (extras.getBoolean("talklife.extra.messagenotification")) {

                    String conversationId = extras.getString("talklife.extra.message.conversationid");
                    int action = extras.getInt("talklife.extra.message.action", 0);
                    if (action == 3) {
                        openGroupChat(conversationId, false);

                    } else {
                        if (action == 2) {
                            openPrivateChat(conversationId, null, null);
                        }
                    }
                    PushNotificationHandler.getInstance(MainFeedActivity.this).clearPending();
                }
                if (extras.getBoolean("talklife.extra.go.to.notifications")) {
                    openNotifications();
                }
            }

            // The tutorial screen opens on top of this one when the default-settings flag asks for
            // it.
            if (AppConfigProvider.getInstance(this).getBoolean("IS_NEED_TO_SHOW_TUTORIAL", "TALKLIFE_DEFAULT_SETTING")) {
                Intent intent = new Intent(this, TutorialActivity.class);
                startActivity(intent);
            }
            String giftCardId = getIntent().getStringExtra("talklife.extra.question.gift.card.id");
            // openGiftCard ignores a null id, so launches without the gift card extra do nothing
            // here.
            openGiftCard(giftCardId, true);



            final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            // isBackgroundRestricted exists only from API 28, hence the version check before
            // calling it. A restricted user is logged both to Timber and to the chat log.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    activityManager.isBackgroundRestricted()) {

                Timber.tag("MainFeedActivity").w("This user is in BackgroundRestricted mode");
                ChatManager.getInstance(this).log("This user is in BackgroundRestricted mode", ChatManager.Severity.BASIC);
            }
        }
        trace.stop();

    }

    @Override
    public void onDestroy() {
        Timber.tag("MainFeedActivity").d("-------- onDestroy ---------");
        // Pending delayed tasks are dropped so none of them fires against a destroyed activity.
        // showQuestionTask is not listed because onPause already removes it.
        handler.removeCallbacks(pendingTask);
        handler.removeCallbacks(selfHarmSurveyTask);
        handler.removeCallbacks(selfHarmIntroTask);
        handler.removeCallbacks(fetchConfigTask);
        super.onDestroy();

    }

    @Subscribe
    public void onEvent(EventBusType event) {
        if (event == EventBusType.NOTIFY_HAS_NEW_MESSAGE) {
            runOnUiThread(this::updateNewMessageBadge);
        } else if (event == EventBusType.NOTIFY_SHOW_SELF_HARM_SURVEY_INTRO_AFTER_20s) {
            // The provider is stored on the field because the task reads it 20 s later, not at
            // posting time. The task is posted only when a user is logged in.
            surveyProvider = (SurveyProvider) event.getExtraData();
            if (AppConfigProvider.getInstance(this).getCurrentUser() != null)
                handler.postDelayed(selfHarmIntroTask, 20 * 1000L);
        } else if (event == EventBusType.NOTIFY_SHOW_SELF_HARM_SURVEY_AFTER_20s) {
            surveyProvider = (SurveyProvider) event.getExtraData();
            if (AppConfigProvider.getInstance(this).getCurrentUser() != null)
                handler.postDelayed(selfHarmSurveyTask, 20 * 1000L);
        } else if (event == EventBusType.NOTIFY_SHOW_SELF_HARM_SURVEY) {
            // Shows the after-posting survey at once, with no delay or pause check: MIT selects
            // HARVARD_AFTER_POSTING, and anything else selects CORNELL_AFTER_POSTING.
            surveyProvider = (SurveyProvider) event.getExtraData();
            if (surveyProvider == SurveyProvider.MIT) {
                showSurvey(SurveyQuestion.QuestionType.HARVARD_AFTER_POSTING.getValue(), false);
            } else {
                showSurvey(SurveyQuestion.QuestionType.CORNELL_AFTER_POSTING.getValue(), false);
            }
        } else if (event == EventBusType.NOTIFY_SHOW_SCREEN_SURVEY) {
            showSurvey(SurveyQuestion.QuestionType.SCREENING.getValue(), false);
        } else if (event == EventBusType.NOTIFY_SHOW_BASELINE_SURVEY) {
            showSurvey(SurveyQuestion.QuestionType.BASELINE.getValue(), false);
        } else if (event == EventBusType.NOTIFY_SHOW_WEEKLY_SURVEY) {
            showSurvey(SurveyQuestion.QuestionType.WEEKLY.getValue(), false);
        } else if (event == EventBusType.NOTIFY_SHOW_DAILY_SURVEY) {
            showDailySurveyIfDue();
        } else if (event == EventBusType.NOTIFY_SHOW_GIFT_CARD) {
            // Gift card events that arrive while the screen is not in the foreground are dropped,
            // not queued.
            if (!isInForeground)
                return;
            String objectId = (String) event.getExtraData();
            openGiftCard(objectId, false);
        } else if (event == EventBusType.REQUEST_ADS) {
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.tag("MainFeedActivity").d("onNewIntent %s", intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("talklife.extra.question.gift.card.id")) {
                String giftCardId = extras.getString("talklife.extra.question.gift.card.id");
                openGiftCard(giftCardId, true);
            }
            if (extras.containsKey("talklife.extra.go.to.notifications") && extras.getBoolean("talklife.extra.go.to.notifications")) {
                openNotifications();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the question loop while the screen is not visible; it restarts only when
        // removeSeenQuestions posts it again.
        handler.removeCallbacks(showQuestionTask);
        q.b.a.a.a.b.f();
    }

    @Override
    public void onResume() {
        super.onResume();

        // check unread notification
        setUnreadNotificationBadge(AppConfigProvider.getInstance(this).hasUnreadNotification());

        // fetch sync data
        ApiClient apiClient = ApiClient.getInstance(this);
        SyncCallback syncCallback = new SyncCallback(this, this, false);
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            Call<SyncResponse> call = ApiClientProvider.getInstance(apiClient.context).getService().getSyncData();
            apiClient.registerCall(syncCallback, call);
            call.enqueue(syncCallback);
        }

        if (shouldRefreshFeed) {
            ApiClient notificationClient = ApiClient.getInstance(this);
            NotificationCallback notificationCallback = new NotificationCallback(this, this, false);
            if (AppConfigProvider.getInstance(notificationClient.context).getCurrentUser() != null) {
                RequestBody body = RequestBody.create(new JSONObject().toString(), MediaType.parse("application/json; charset=utf-8"));
                ApiService service = ApiClientProvider.getInstance(notificationClient.context).getService();
                if (body != null) {
                    Call<NotificationResponse> call = service.getNotifications(body);
                    notificationClient.registerCall(notificationCallback, call);
                    call.enqueue(notificationCallback);
                }
            }
        }

        updateNewMessageBadge();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onFeedUpdated() {
        hideLoading();
        reloadFragments(true, false);
    }

    @Override
    public void updateToolbar(View layout) {
        if (layout != null) {
            toolbarContainer.removeAllViews();
            toolbarContainer.addView(layout);
            appBarLayout.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            appBarLayout.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessagesRefreshed() {
        hideLoading();
        reloadFragments(true, false);
    }

    @Override
    public void onNotificationsRefreshed() {
        hideLoading();
        reloadFragments(true, false);
    }

    @Override
    public void onFilterApplied() {
        hideLoading();
        reloadFragments(true, false);
    }

    @Override
    public void onBlockListChanged() {
        hideLoading();
        reloadFragments(true, false);
    }

    @Override
    public void onProfileRefreshed() {
        hideLoading();
        reloadFragments(true, false);
    }

    public void openWritePost(boolean openRandom, boolean isUseQuickFlow) {
        // showLoading runs only when checkSession returns true. Both callback paths call
        // hideLoading, so the spinner clears on success and on error.
        if (ApiClient.getInstance(MainFeedActivity.this).checkSession(new ApiCallback<ApiResponse>(this, true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                // The suspended and allowed checks run again here on the user data current after
                // the session check, since that data may have changed since tryOpenWritePost
                // looked.
                Users user = AppConfigProvider.getInstance(MainFeedActivity.this).getCurrentUser();
                if (user != null) {

                    if (user.isSuspended()) {
                        MainFeedActivity.this.showSuspendedDialog();
                    } else {
                        if (!user.isAllowToUseApp()) {
                            MainFeedActivity.this.showNotAllowedDialog();
                        } else {
                            // open full write post
                            Intent intent = new Intent(MainFeedActivity.this, WritePostActivity.class);
                            intent.putExtra("talklife.extra.is.talklife.random", openRandom);
                            intent.putExtra("IS_QUICK_FLOW", isUseQuickFlow);
                            // The write screen opens for result with REQUEST_POST, so its outcome
                            // is handled in onActivityResult.
                            MainFeedActivity.this.startActivityForResult(intent, REQUEST_POST);

                        }
                    }
                } else {
                    MainFeedActivity.this.showLoginRequired();
                }
                MainFeedActivity.this.hideLoading();
            }

            @Override
            public void onError(Call<ApiResponse> call, int statusCode, ApiResponse response) {
                MainFeedActivity.this.hideLoading();
            }
        }))
            showLoading();
    }

    @Override
    public void onAccountChanged(String username, String password) {
        super.onAccountChanged(username, password);
        reloadFragments(true, false);
    }

    /**
     * Static accessor for the currentFragment field of BaseActivity on the given instance.
     */
    public static ActiveChatFragment getCurrentFragment(MainFeedActivity activity) {
        return activity.currentFragment;
    }

    /**
     * A null promotion shows nothing.
     */
    public void showPromotion(Promotion promotion) {
        if (promotion != null) {
            PromotionDialog dialog = new PromotionDialog(this, promotion);
            dialog.show();
        }
    }

    /**
     * A null id does nothing. Otherwise, after 200 ms, any earlier pending action on the chat
     * fragment is cleared. If that fragment is visible, the gift card fetch is stored as its
     * pendingAction to run later. Otherwise it is fetched at once.
     */
    public final void openGiftCard(String objectId, boolean openFromNotification) {
        if (objectId != null) {
            handler.postDelayed(() -> {
                // clear current ChatFragment pending actions
                if (currentFragment != null)
                    currentFragment.pendingAction = null;
                if (currentFragment != null && currentFragment.isVisible()) {
                    // defer the request to the visible chat fragment's pending action
                    currentFragment.pendingAction = () -> {
                        // The stored action runs only if the fragment's host activity is this
                        // screen type.
                        if (currentFragment.hostActivity instanceof MainFeedActivity)
                            ApiClient.getInstance(MainFeedActivity.this).fetchGiftCard(objectId, new GiftCardCallback(MainFeedActivity.this, MainFeedActivity.this, false, openFromNotification));
                    };

                } else {
                    ApiClient.getInstance(this).fetchGiftCard(objectId, new GiftCardCallback(this, this, false, openFromNotification));
                }
            }, 200L);
        }
    }

    public void setNewPostVisible(boolean isOpenWritePost) {
        // INVISIBLE, unlike GONE, keeps the icon's space in the toolbar, so the layout does not
        // shift when it toggles.
        optionIcon.setVisibility(isOpenWritePost ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onSettingChanged(SettingChanged settingChanged) {
        applyDarkTheme();
        mainPager.setAdapter(pagerAdapter);
        Map<Integer, Reference<PostFragment>> fragmentList = pagerAdapter.fragments;
        for (Map.Entry<Integer, Reference<PostFragment>> row : fragmentList.entrySet()) {
            PostFragment currentFragment = row.getValue().get();
            if (currentFragment == null)
                continue;
            currentFragment.onSettingChanged(settingChanged);
        }
    }

    @Override
    public void onProfileChanged(String key, String value) {
        super.onProfileChanged(key, value);
        reloadFragments(true, false);
    }

    /**
     * Both lists null gives false; exactly one null gives true; both present gives the opposite of
     * List.equals, so equal lists in the same order count as unchanged.
     */
    public static boolean hasConfigChanged(MainFeedActivity activity, List<Config> configs, List<Config> newConfigs) {
        boolean hasConfigChanged = true;
        if (configs == null) {
            hasConfigChanged = newConfigs != null;
        } else {
            if (newConfigs != null)
                hasConfigChanged = !configs.equals(newConfigs);
        }
        return hasConfigChanged;
    }

    /**
     * Uses the first config whose id equals the SesstionWithoutPosting2 value. A value that fails
     * to parse keeps -1, and then no dialog is shown. With a value of "3", the rating popup
     * appears when the stored session count is 2, since 2 + 1 == 3. The configs list must not be
     * null.
     */
    public static void showRatingIfDue(MainFeedActivity activity, List<Config> configs) {
        int sessionForShowingRating = -1;
        for (Config config : configs) {
            if (config.getId().equals(Config.NotificationConfigType.SesstionWithoutPosting2.getValue())) {
                try {
                    sessionForShowingRating = Integer.parseInt(config.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        if (sessionForShowingRating > 0 && AppConfigProvider.getInstance(activity).getCurrentUser() != null)
            if (AppConfigProvider.getInstance(activity).getSessionCount() + 1 == sessionForShowingRating) {
                SurveyManager surveyManager = SurveyManager.getInstance();
                if (AppConfigProvider.getInstance(activity).getCurrentUser() != null) {
                    PopupDialogFragment dialog = PopupDialogFragment.newInstance(PopupDialogFragment.Type.RATING);
                    dialog.listener = new RatingListener(surveyManager, activity);
                    dialog.show(activity.getSupportFragmentManager(), "dialog");
                }
            }
    }

    /**
     * Checks the user locally before calling openWritePost, which checks again after the server
     * session check: guests get the login prompt, suspended users the suspended dialog, and barred
     * users the not-allowed dialog.
     */
    public void tryOpenWritePost(boolean openRandom, boolean isUseQuickFlow) {
        Users user = AppConfigProvider.getInstance(this).getCurrentUser();
        if (user != null) {
            if (user.isSuspended()) {
                showSuspendedDialog();
            } else {
                if (!user.isAllowToUseApp()) {
                    showNotAllowedDialog();
                } else {
                    openWritePost(openRandom, isUseQuickFlow);
                }
            }
        } else {
            showLoginRequired();
        }
    }

    /**
     * Null or empty input leaves the cache untouched and schedules nothing. Otherwise the given
     * list becomes the cache's list as the same object, and entries whose ids are in seenIds are
     * removed from it. The first question is then shown after 10 s.
     */
    public static void removeSeenQuestions(MainFeedActivity activity, ArrayList<QuestionDTO> questionDTOS) {
        if (questionDTOS != null && questionDTOS.size() != 0) {
            QuestionCache questionCache = QuestionCache.getInstance();
            questionCache.questions = questionDTOS;
            if (questionCache.questions.size() != 0) {
                for (Iterator iterator = questionCache.questions.iterator(); iterator.hasNext(); ) {
                    QuestionDTO questionDTO = (QuestionDTO) iterator.next();

                    if (questionCache.seenIds.contains(questionDTO.getId()))
                        iterator.remove();
                }
            }
            activity.handler.postDelayed(activity.showQuestionTask, 10 * 1000L);
        }
    }

    public static boolean ignoreNavigationItem(MenuItem item) {
        return false;
    }

    public static boolean ignoreMenuItem(MenuItem item) {
        return false;
    }

    public static void ignoreStateChange(boolean state) {}

    public static void ignoreStatusChange(boolean status) {}

    @Override
    public void setupContentView() {}

    @Override
    public String getScreenName() {
        return null;
    }

}
