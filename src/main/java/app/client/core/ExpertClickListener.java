/*
 * Turns a tap on an expert into a BlogWebViewActivity launch, passing the expert's blogLink under
 * the blog-link extra key. The held activity is both the intent's context and the one that starts
 * it.
 */
package app.client.core;

import android.app.Activity;
import android.content.Intent;

import com.quabeto.talklife.BlogWebViewActivity;

import app.core.common.adapter.WellBeingAdapter;

/**
 * Opens an expert's page (the booking link) in the app's web view.
 */
public class ExpertClickListener {

    public final Activity activity;

    public ExpertClickListener(Activity activity) {
        this.activity = activity;
    }

    public void onExpertClick(WellBeingAdapter.ExpertDetail expert) {
        Intent intent = new Intent(activity, BlogWebViewActivity.class);
        intent.putExtra("talklife.intent.blog.link", expert.blogLink);
        activity.startActivity(intent);
    }
}
