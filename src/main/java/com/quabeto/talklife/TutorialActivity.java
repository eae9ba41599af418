/*
 * Runs a step-by-step walkthrough over a mock home screen. stepIndex starts at 1, and each tap on
 * the next button advances it. Each step swaps the visible arrow and the title and content text,
 * and positionHighlight moves the focus ring and arrow over the target view. Step 6 saves
 * IS_NEED_TO_SHOW_TUTORIAL as false and finishes. Back is ignored and every navigation item is
 * disabled, so the next button is the only way out.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabeto.talklife.model.Users;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rafakob.drawme.DrawMeLinearLayout;

import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;

import de.hdodenhof.circleimageview.CircleImageView;

public class TutorialActivity extends BaseActivity {

    public ImageView leftMenuIcon;
    public BottomNavigationView bottomNavigation;
    public TextView titleText;
    public TextView contentText;
    public DrawMeLinearLayout nextLayout;
    public TextView nextText;
    public ImageView arrowStep1, arrowStep2, arrowStep4, arrowStep5, arrowStep6, arrowStep7;
    public ImageView focusNewPost;
    public DrawMeLinearLayout focusLayout;
    public CircleImageView avatarView;
    public TextView nameText;
    public TextView userTypeText;

    /**
     * 1 is the first step, shown from onCreate. Each tap increments the index, and values above 6
     * match no case, so extra taps do nothing.
     */
    public int stepIndex = 1;

    public final void showFirstStep() {
        focusLayout.setVisibility(View.VISIBLE);
        arrowStep1.setVisibility(View.VISIBLE);
        titleText.setText(R.string.tutorial_step1_title);
        contentText.setText(R.string.tutorial_step1_content);

        int offsetY = 0;
        int offsetX = -AppUtils.dpToPx(this, 10);

        // The bottom navigation's first child is its menu view, and that view's child 0 is the
        // first navigation item.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        View homeIcon = menuView.getChildAt(0);

        positionHighlight(homeIcon, offsetY, arrowStep1, offsetX);
    }

    @Override
    public void setupContentView() {

    }

    /**
     * Left empty so back does nothing while the tutorial runs.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        leftMenuIcon = findViewById(R.id.iv_left_menu);
        bottomNavigation = findViewById(R.id.bn_navigation);
        titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);
        nextLayout = findViewById(R.id.ll_next);
        nextText = findViewById(R.id.tv_next);
        arrowStep1 = findViewById(R.id.iv_arrow_1);
        arrowStep2 = findViewById(R.id.iv_arrow_2);
        arrowStep4 = findViewById(R.id.iv_arrow_4);
        arrowStep5 = findViewById(R.id.iv_arrow_5);
        arrowStep6 = findViewById(R.id.iv_arrow_6);
        arrowStep7 = findViewById(R.id.iv_arrow_7);
        focusNewPost = findViewById(R.id.iv_focus_new_post);
        focusLayout = findViewById(R.id.ll_focus);
        nameText = findViewById(R.id.ftv_name);
        userTypeText = findViewById(R.id.ftv_user_type);
        avatarView = findViewById(R.id.ns_avartar);

        Users currentUser = AppConfigProvider.getInstance(this).getCurrentUser();
        if (currentUser != null) {
            nameText.setText(currentUser.getDisplayName());
            String helpRanking = currentUser.getRankingHelp();
            if (!TextUtils.isEmpty(helpRanking)) {
                try {
                    // The ranking is split on ". ", so "3. Helper" shows "Helper". Without that
                    // separator the array has one element, and the index exception is caught,
                    // leaving the text unchanged.
                    String[] parts = helpRanking.split("\\. ");
                    userTypeText.setText(parts[1]);
                } catch (Exception e) {
                }
            }
            // The avatar is loaded center-cropped, with a colour placeholder, and its decoded
            // resource is cached on disk.
            Glide.with(getApplicationContext())
                    .load(currentUser.getAvatarPath())
                    .centerCrop()
                    .placeholder(R.color.profile_avatar_place_holder)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(avatarView);
        }

        // A null tint list keeps the icons in their own colours.
        bottomNavigation.setItemIconTintList(null);
        bottomNavigation.setTag(Boolean.valueOf(false));
        bottomNavigation.setBackgroundResource(R.color.app_navigation_dark_mode);
        int count = bottomNavigation.getMenu().size();
        // Every navigation item is disabled, so taps on the mock bar do nothing.
        for (int i = 0; i < count; i++) {
            bottomNavigation.getMenu().getItem(i).setEnabled(false);
        }

        // Posting delays the first step until focusLayout is laid out, so the widths and screen
        // positions that positionHighlight reads are non-zero.
        focusLayout.post(this::showFirstStep);


        nextLayout.setOnClickListener(v -> {
            stepIndex++;
            switch (stepIndex) {
                case 2:
                    arrowStep2.setVisibility(View.VISIBLE);
                    arrowStep1.setVisibility(View.GONE);
                    bottomNavigation.setSelectedItemId(R.id.ni_right_menu);
                    titleText.setText(R.string.tutorial_step5_title);
                    contentText.setText(R.string.tutorial_step5_content);

                    int rightMenuOffsetY = -AppUtils.dpToPx(this, 3);
                    // This offset puts the arrow's right edge 10 dp past the item center. For
                    // example, an arrow 40 px wide at 3 px per dp gives -40 + 30 = -10 px.
                    int rightMenuOffsetX = -arrowStep2.getWidth() + AppUtils.dpToPx(this, 10);
                    BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
                    // Child 4 is the fifth navigation item.
                    View rightMenu = menuView.getChildAt(4);
                    positionHighlight(rightMenu, rightMenuOffsetY, arrowStep2, rightMenuOffsetX);
                    break;
                case 3:
                    arrowStep2.setVisibility(View.GONE);
                    arrowStep5.setVisibility(View.VISIBLE);
                    arrowStep4.setVisibility(View.GONE);
                    // INVISIBLE hides the ring but keeps its layout space. focusNewPost takes its
                    // place for this step.
                    focusLayout.setVisibility(View.INVISIBLE);
                    titleText.setText(R.string.tutorial_step3_title);
                    contentText.setText(R.string.tutorial_step3_content);
                    focusNewPost.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    bottomNavigation.setSelectedItemId(R.id.ni_empty);
                    focusNewPost.setVisibility(View.GONE);
                    focusLayout.setVisibility(View.VISIBLE);
                    arrowStep6.setVisibility(View.VISIBLE);
                    arrowStep5.setVisibility(View.GONE);
                    titleText.setText(R.string.tutorial_step4_title);
                    contentText.setText(R.string.tutorial_step4_content);
                    int leftMenuOffsetX = -AppUtils.dpToPx(this, 10);
                    positionHighlight(leftMenuIcon, 0, arrowStep6, leftMenuOffsetX);
                    break;
                case 5:
                    arrowStep7.setVisibility(View.VISIBLE);
                    arrowStep6.setVisibility(View.GONE);
                    titleText.setText(R.string.tutorial_step2_title);
                    contentText.setText(R.string.tutorial_step2_content);
                    int avatarOffsetX = -arrowStep7.getWidth() + AppUtils.dpToPx(this, 5);
                    positionHighlight(avatarView, 0, arrowStep7, avatarOffsetX);
                    nextText.setText(R.string.tutorial_get_started);
                    break;
                case 6:
                    // Saving false under TALKLIFE_DEFAULT_SETTING records that the tutorial is
                    // done before the screen closes.
                    AppConfigProvider.getInstance(this).saveBoolean("IS_NEED_TO_SHOW_TUTORIAL", false, "TALKLIFE_DEFAULT_SETTING");
                    finish();
                    break;
            }

        });
    }


    /**
     * Centers focusLayout on centerView and slides arrowView horizontally. Example: a view at
     * screen (100, 1800) measuring 80x60 has its center at (140, 1830). A 120x120 ring then gets a
     * left margin of 80 and a top margin of 1770. Subtracting a 63 px status bar and adding
     * offsetY 0 gives 1707. The arrow's left margin becomes 140 + offsetX. Views must already be
     * laid out, or all sizes read as 0.
     */
    public final void positionHighlight(View centerView, int offsetY, View arrowView, int offsetX) {
        int viewWidth = centerView.getWidth();
        int viewHeight = centerView.getHeight();

        int[] location = new int[2];
        centerView.getLocationOnScreen(location);
        int x = location[0] + viewWidth / 2;
        int y = location[1] + viewHeight / 2;

        int focusWidth = focusLayout.getWidth();
        int focusHeight = focusLayout.getHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) focusLayout.getLayoutParams();
        layoutParams.leftMargin = x - focusWidth / 2;
        layoutParams.topMargin = y - focusHeight / 2;

        // The system status_bar_height dimen is looked up by name. If it is not found, the id is 0
        // and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        layoutParams.topMargin = layoutParams.topMargin - statusBarHeight + offsetY;

        focusLayout.setLayoutParams(layoutParams);
        focusLayout.invalidate();

        // Position arrow
        RelativeLayout.LayoutParams arrowLayoutParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        // Only the arrow's left margin changes; its vertical position stays as set in the layout.
        arrowLayoutParams.leftMargin = x + offsetX;
        arrowView.setLayoutParams(arrowLayoutParams);
        arrowView.invalidate();
    }
}
