/*
 * Shows a terms page in a WebView, using the URL passed in the "talklife.intent.term.url" extra.
 * Both the close button and back finish the screen. The loading indicator is hidden when the page
 * finishes loading, or after 30 seconds, whichever comes first.
 */
package com.quabeto.talklife;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.base.BaseActivity;

public class TermPopupActivity extends BaseActivity {


    public String termUrl;
    @Override
    public void setupContentView() {

    }

    @Override
    public void onBackPressed() {
        this.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Firebase Performance trace measures only the work done in onCreate; it stops at the
        // end of this method.
        Trace myTrace = FirebasePerformance.startTrace("TermPopupActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_term_popup);
        setupToolbar();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The default of "" means a bundle without the key leaves termUrl empty instead of
            // null.
            termUrl = bundle.getString("talklife.intent.term.url", "");
        }

        if (TextUtils.isEmpty(termUrl)) {
            // finish() only schedules the activity to close, so the rest of onCreate still runs
            // after it.
            finish();
        }
        WebView webView = findViewById(R.id.webViewContent);
        ImageButton btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> onBackPressed());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // WebResourceError.getDescription needs API 23 (M), so the toast appears only on M
                // and later.
                if (error != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(TermPopupActivity.this, "" + error.getDescription(), Toast.LENGTH_LONG).show();
                }
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.loadUrl(termUrl);

        // This is a 30000 ms fallback that hides the loading indicator even if onPageFinished
        // never fires.
        new Handler().postDelayed(this::hideLoading, 30000);
        myTrace.stop();
    }
}
