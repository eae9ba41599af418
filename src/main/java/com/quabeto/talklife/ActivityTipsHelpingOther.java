/*
 * Shows one of three tip pages, chosen by the int extra "tips_type". Type 0 sets only the title;
 * types 1 and 2 set the title and fill the description and four header/content pairs through
 * showTips. Both of those cases pass 0 for the fifth pair, so it is hidden. The understand button
 * returns RESULT_OK to the caller and closes the screen.
 */
package com.quabeto.talklife;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.base.BaseToolbarActivity;

public class ActivityTipsHelpingOther extends BaseToolbarActivity {
    /**
     * Header and content views come in numbered pairs, and each pair is one tip slot filled by
     * showTips.
     */
    public TextView titleView, descriptionView, content1View, content2View, content3View, content4View, content5View
            , header1View, header2View, header3View, header4View, header5View;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = FirebasePerformance.startTrace("ActivityTipsHelpingOther");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiphelping_other);
       
        descriptionView = (TextView) findViewById(R.id.tvDes);
        header1View = (TextView) findViewById(R.id.tvHeader1);
        content1View = (TextView) findViewById(R.id.tvContent1);
        header2View = (TextView) findViewById(R.id.tvHeader2);
        content2View = (TextView) findViewById(R.id.tvContent2);
        header3View = (TextView) findViewById(R.id.tvHeader3);
        content3View = (TextView) findViewById(R.id.tvContent3);
        header4View = (TextView) findViewById(R.id.tvHeader4);
        content4View = (TextView) findViewById(R.id.tvContent4);
        header5View = (TextView) findViewById(R.id.tvHeader5);
        content5View = (TextView) findViewById(R.id.tvContent5);
        findViewById(R.id.tvUnderstand).setOnClickListener(view -> {
            setResult(Activity.RESULT_OK);
            finish();
        });

        // Only this view is null-checked before use; the description, header and content views are
        // used without a check.
        titleView = (TextView)findViewById(R.id.tvTitle);


        Bundle bundle = getIntent().getExtras();

        // With no extras nothing is set, and the layout's own text stays. With extras but no
        // "tips_type" key, getInt returns 0, so case 0 runs and only the listening-tips title is
        // shown.
        if (bundle != null && titleView != null) {
            // Values other than 0, 1 and 2 match no case and leave every view as the layout
            // defines it.
            switch (bundle.getInt("tips_type")) {
                case 0:
                    titleView.setText(getString(R.string.listening_tips));
                    break;
                case 1:
                    titleView.setText(getString(R.string.keeping_safe));
                    showTips(R.string.tip_help_keep_safe_des,
                            R.string.mindful,
                            R.string.tip_help_mindful,
                            R.string.secure,
                            R.string.tip_help_secure,
                            R.string.be_open,
                            R.string.tip_help_be_open,
                            R.string.take_action,
                            R.string.tip_help_take_action,
                            0,
                            0);

                    break;
                case 2:
                    titleView.setText(getString(R.string.look_after_yourself));
                    showTips(R.string.tip_help_look_after_yourself_des,
                            R.string.take_time_out,
                            R.string.tip_help_take_time_out,
                            R.string.checkin_withyourfeelings,
                            R.string.tip_help_checkin_withyourfeelings,
                            R.string.find_peopletotalkto,
                            R.string.tip_help_find_peopletotalkto,
                            R.string.seek_helpwhenneeded,
                            R.string.tip_help_seek_helpwhenneeded,
                            0,
                            0);
                    break;

            }
        }
        myTrace.stop();
    }

    @Override
    public void setupContentView() {

    }

    /**
     * Every argument is a string resource id. The description and the first four pairs are always
     * resolved with getString. The fifth header and content are checked separately, and an id of 0
     * or less hides the view with GONE instead of resolving it, because getString(0) throws
     * Resources.NotFoundException. Nothing here sets a hidden view back to VISIBLE.
     */
    public final void showTips(int desId, int header1Id, int content1Id, int header2Id, int content2Id, int header3Id, int content3Id, int header4Id, int content4Id, int header5Id, int content5Id){
        descriptionView.setText(getString(desId));
        header1View.setText(getString(header1Id));
        content1View.setText(getString(content1Id));

        header2View.setText(getString(header2Id));
        content2View.setText(getString(content2Id));

        header3View.setText(getString(header3Id));
        content3View.setText(getString(content3Id));

        header4View.setText(getString(header4Id));
        content4View.setText(getString(content4Id));
        if(header5Id <= 0){
            header5View.setVisibility(View.GONE);
        } else {
            header5View.setText(getString(header5Id));
        }

        if(content5Id <= 0){
            content5View.setVisibility(View.GONE);
        } else {
            content5View.setText(getString(content5Id));
        }

    }
}
