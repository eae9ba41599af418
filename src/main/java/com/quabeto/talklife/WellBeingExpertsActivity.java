/*
 * Shows a one-column list of well-being expert categories. The adapter is created empty, its
 * callbacks are wired, and then it is filled with a header and one section of four category items.
 * A non-cancelable information popup is shown on top. Tapping a category opens
 * WellBeingExpertsDetailActivity, while the adapter's close callback and back both finish the
 * screen.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.metrics.Trace;

import app.client.core.ExpertClickListener;
import app.client.core.ExpertPopupListener;
import app.core.common.adapter.WellBeingAdapter;
import app.client.core.adapter.WellBeingItems;
import app.shared.core.theme.UsageTracker;
import app.shared.core.base.BaseToolbarActivity;
import app.shared.core.fragments.PopupDialogFragment;
import app.shared.core.util.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class WellBeingExpertsActivity extends BaseToolbarActivity {

    public RecyclerView expertsList;
    public RelativeLayout mainLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = com.google.firebase.perf.FirebasePerformance.startTrace("WellBeingExpertActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wellbeing_experts);
        mainLayout = findViewById(R.id.rl_main);
        expertsList = findViewById(R.id.rv_content);

        // A span count of 1 with vertical orientation makes the grid behave as a single-column
        // list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
        expertsList.addItemDecoration(new SpacingItemDecoration(1, 0, 0, 0, 0, (int) getResources().getDimension(R.dimen.well_being_expert_item_detail_category_end)));
        expertsList.setLayoutManager(layoutManager);
        WellBeingAdapter adapter = new WellBeingAdapter(this, new ArrayList<>());
        expertsList.setAdapter(adapter);


        UsageTracker.getInstance(this).isDarkMode();
        mainLayout.setBackgroundResource(R.color.app_background_dark_mode);

        /*
         * Show information dialog for user
         * */
        PopupDialogFragment popupDialogFragment = new PopupDialogFragment();
        Bundle bundleDialog = new Bundle();
        popupDialogFragment.setArguments(bundleDialog);
        // setCancelable(false) stops back presses and outside touches from dismissing the popup.
        popupDialogFragment.setCancelable(false);
        popupDialogFragment.listener = new ExpertPopupListener(this);
        // After a recreation the restored popup gets the listener, and no second one is shown.
        PopupDialogFragment restored = (PopupDialogFragment) getSupportFragmentManager().findFragmentByTag("WellbeingExpertPopup");
        if (restored != null) {
            restored.listener = popupDialogFragment.listener;
        } else {
            popupDialogFragment.show(getSupportFragmentManager(), "WellbeingExpertPopup");
        }

        // The callbacks are attached before the items are set, so the rows rendered by
        // notifyDataSetChanged already have their click handlers.
        if (expertsList.getAdapter() != null && expertsList.getAdapter() instanceof WellBeingAdapter) {
            ((WellBeingAdapter) expertsList.getAdapter()).onCategoryClick = this::openCategoryDetail;
            ((WellBeingAdapter) expertsList.getAdapter()).onCloseListener = this::onBackPressed;
            ((WellBeingAdapter) expertsList.getAdapter()).expertClickListener = new ExpertClickListener(this);
        }

        /*
         * Add header and integrate with adapter to show view
         */
        if (expertsList != null && expertsList.getAdapter() != null) {
            if (expertsList.getAdapter() instanceof WellBeingAdapter) {
                List items = new ArrayList<>();
                items.add(new WellBeingAdapter.Header(getString(R.string.well_being_experts_title), getString(R.string.well_being_experts_desc)));

                ArrayList<Object> cateItems = new ArrayList<>();
                // The section always holds exactly these four categories, with ids 1 to 4.
                cateItems.add(new WellBeingItems.Item(1));
                cateItems.add(new WellBeingItems.Item(2));
                cateItems.add(new WellBeingItems.Item(3));
                cateItems.add(new WellBeingItems.Item(4));

                items.add(new WellBeingAdapter.Section(cateItems));

                WellBeingAdapter wellBeingAdapter = (WellBeingAdapter) expertsList.getAdapter();
                // The null guard, followed by clear and addAll, replaces the adapter's contents in
                // place. notifyDataSetChanged then redraws all rows.
                if (wellBeingAdapter.items == null) {
                    wellBeingAdapter.items = new ArrayList<>();
                }
                wellBeingAdapter.items.clear();
                wellBeingAdapter.items.addAll(items);
                wellBeingAdapter.notifyDataSetChanged();
            }
        }
        myTrace.stop();
    }

    public final void openCategoryDetail(WellBeingAdapter.Category category) {
        Intent intent = new Intent(this, WellBeingExpertsDetailActivity.class);
        // The category travels to the detail screen as this single extra.
        intent.putExtra("talklife.extra.well_being.category.detail", category);
        startActivity(intent);
    }

    @Override
    public void setupContentView() {
    }

    @Override
    public String getScreenName() {
        return getString(R.string.well_being_expert_screen);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }
}
