/*
 * Shows a web page in a WebView, by default the blog feed URL in blogUrl. The extra
 * "talklife.intent.blog.link" can replace that URL, and the extra "talklife.intent.blog.bttom" set
 * to true hides the footer and its back button. A loading indicator is shown before the page
 * starts loading and is hidden in onPageFinished.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.api.ApiClient;
import app.shared.core.base.BaseActivity;

public class BlogWebViewActivity extends BaseActivity {
    /**
     * Used as is when there are no extras or the link extra is missing; otherwise it is replaced
     * with the extra's value.
     */
    public String blogUrl = "https://www.app.example/blog/?feed=rss";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = FirebasePerformance.startTrace("BlogWebViewActivity");
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_blog_web_view);
       View footer = findViewById(R.id.footer);
        findViewById(R.id.footer_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlogWebViewActivity.this.finish();
            }
        });
        ApiClient client = ApiClient.getInstance(this);
        client.updateActivityStatus(1);
        Bundle intentBundle = getIntent().getExtras();
        if(intentBundle != null) {
            // Bundle.getString with a default returns the current blogUrl when the key is absent
            // or maps to null.
            blogUrl = intentBundle.getString("talklife.intent.blog.link", blogUrl);
            boolean hideBottom = intentBundle.getBoolean("talklife.intent.blog.bttom", false);
            if(hideBottom) {
                footer.setVisibility(View.GONE);
            }

        }
        // The indicator is raised before loadUrl, so it covers the whole page load until
        // onPageFinished.
        showLoading();

        WebView webView = findViewById(R.id.blogContent);
        webView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport together with overview mode scales the page to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
       webView.getSettings().setLoadWithOverviewMode(true);
       webView.setWebViewClient(new WebViewClient() {
           @Override
           public void onPageFinished(WebView view, String url) {
               super.onPageFinished(view, url);
               BlogWebViewActivity.this.hideLoading();
           }

       });
       webView.loadUrl(blogUrl);
       myTrace.stop();

    }

    @Override
    public void setupContentView() {

    }



    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public String getScreenName() {
        return getString(R.string.talklife_blog_detail_screen);
    }
}
