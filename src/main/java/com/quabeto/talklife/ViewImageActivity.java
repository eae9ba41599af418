/*
 * Shows one image, from the "URL" extra, in a zoomable TouchImageView using Universal Image
 * Loader. A missing or empty URL leaves the view blank, and a Performance trace times onCreate.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.text.TextUtils;

import com.quabeto.talklife.components.TouchImageView;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.base.BaseToolbarActivity;
import com.google.firebase.perf.FirebasePerformance;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewImageActivity extends BaseToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = FirebasePerformance.startTrace("ViewImageActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_view_image);
        TouchImageView imageView = (TouchImageView) findViewById(R.id.ivPhoto);
        String imageUrl = getIntent().getStringExtra("URL");
        if(!TextUtils.isEmpty(imageUrl)) {
           ImageLoader.getInstance().displayImage(imageUrl, imageView);
        }
        myTrace.stop();
    }

    @Override
    public void setupContentView() {
    }
}
