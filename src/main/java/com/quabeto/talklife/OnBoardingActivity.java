/*
 * Walks the user through six onboarding pages in a ViewPager with a dot indicator, then hands off
 * to the next screen. The title, content and background arrays are indexed by page, and each page
 * fragment receives only its index in its arguments. Next advances one page, or leaves from the
 * last page. Skip and back also leave, but first set the welcome flag that is passed to the main
 * feed. launchNextScreen picks login, splash or the main feed from the stored user and app config.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.rafakob.drawme.DrawMeLinearLayout;

import app.client.core.OnBoardingPageChangeListener;
import app.client.core.adapter.OnBoardingPagerAdapter;
import app.shared.core.base.BaseActivity;
import app.client.core.fragment.OnBoardingPageFragment;
import app.shared.core.manager.AppConfigProvider;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class OnBoardingActivity extends BaseActivity {
    /**
     * The page count comes from TITLE_RES.length. CONTENT_RES and BG_IMAGES hold one entry per
     * page index in the same order, so all three must stay the same length.
     */
    public static final int[] TITLE_RES = {R.string.onboarding_title_1, R.string.onboarding_title_2, R.string.onboarding_title_3
            , R.string.onboarding_title_4, R.string.onboarding_title_5, R.string.onboarding_title_6};

    public static int[] CONTENT_RES = {R.string.onboarding_content_1, R.string.onboarding_content_2, R.string.onboarding_content_3
            , R.string.onboarding_content_4, R.string.onboarding_content_5, R.string.onboarding_content_6};

    public static int[] BG_IMAGES = {R.drawable.bg_new_onboarding_1, R.drawable.bg_new_onboarding_2, R.drawable.bg_new_onboarding_3,
            R.drawable.bg_new_onboarding_4, R.drawable.bg_new_onboarding_5, R.drawable.bg_new_onboarding_6};
    public OnBoardingPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public TextView skipView;
    public boolean showWelcome;
    public CircleIndicator indicator;
    @Override
    public void setupContentView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = FirebasePerformance.startTrace("IntroductionActivity");
        // super.onCreate receives null, so the base class never sees saved state, and the page
        // fragments are built fresh on each creation.
        super.onCreate(null);
        setContentView(R.layout.activity_onboarding);
        viewPager = (ViewPager) findViewById(R.id.pager);
        indicator  = findViewById(R.id.indicator);
        DrawMeLinearLayout nextButton = (DrawMeLinearLayout) findViewById(R.id.dl_next);
        skipView = (TextView) findViewById(R.id.tv_skip);
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < TITLE_RES.length; i++) {
            OnBoardingPageFragment pageFragment = new OnBoardingPageFragment();
            Bundle bundle = new Bundle();
            // Each page gets only its position, under the INDEX key.
            bundle.putInt("INDEX", i);
            pageFragment.setArguments(bundle);
            fragments.add(pageFragment);
        }
        pagerAdapter = new OnBoardingPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // A limit of 4 keeps four pages loaded on each side. From page 0, pages 1 to 4 stay
        // loaded; from page 2, all six pages are kept.
        viewPager.setOffscreenPageLimit(4);

        viewPager.addOnPageChangeListener(new OnBoardingPageChangeListener(this));

        skipView.setOnClickListener(view -> {
            // Skipping sets showWelcome, so the main feed receives IS_SHOW_WELCOME true. Reaching
            // the end with Next leaves it false.
            showWelcome = true;
            launchNextScreen();
            finish();
        });

        nextButton.setOnClickListener(view -> {
            // The last index is getCount() - 1. With six pages, Next on page 5 leaves, and on
            // pages 0 to 4 it scrolls forward with animation.
            if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                launchNextScreen();
                finish();
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });
        myTrace.stop();
    }

    public final void launchNextScreen() {
        // With no user the sign-in screen opens; with no app config yet the splash loads it
        // first, so callers can always finish this activity.
        if (AppConfigProvider.getInstance(this).getCurrentUser() == null) {
            if (AppConfigProvider.getInstance(this).getAppConfig() != null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, SplashActivity.class));
            }
        } else {
            Intent homeIntent = new Intent(this, MainFeedActivity.class);
            homeIntent.putExtra("IS_SHOW_WELCOME", showWelcome);
            // Always false here; only the welcome flag varies between callers.
            homeIntent.putExtra("IS_OPEN_WRITE_POST", false);
            startActivity(homeIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like skip.
        showWelcome = true;
        launchNextScreen();
        finish();
    }

}
