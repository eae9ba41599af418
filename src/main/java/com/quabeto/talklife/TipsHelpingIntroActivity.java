/*
 * Offers three tip options: listening, empathising and caring. Tapping one opens
 * ActivityTipsHelpingOther with a type index and request code 1029. When that screen returns
 * RESULT_OK, the tapped option is marked with a tick and its flag is set on a TipsHelp object.
 * TipsHelp is serialized into the "tips_help_pre" SharedPreferences file, keyed by user id, so
 * each user keeps their own ticks, which onCreate restores. selectedOptionId carries the tapped
 * view id from onClick through to onActivityResult.
 */
package com.quabeto.talklife;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quabeto.talklife.model.TipsHelp;
import com.quabeto.talklife.model.Users;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.util.ColorUtils;

public class TipsHelpingIntroActivity extends BaseActivity implements View.OnClickListener {
    public TextView listeningView, empathisingView, caringView;
    public TipsHelp tipsHelp;
    /**
     * Holds the view id of the last tapped view. It is 0 until the first tap.
     */
    public int selectedOptionId = 0;

    /**
     * Switches the option to its done look: green text on a white oval, left-aligned, with a tick
     * on the right, and a view tag of true. Nothing in this class resets the look.
     */
    public void markOptionSelected(TextView textView) {
        textView.setTextColor(ColorUtils.getColor(this, R.color.tip_green_text));
        textView.setBackgroundResource(R.drawable.shape_oval_white_a);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
        textView.setTag(true);
    }

    @Override
    public String getScreenName() {
        return getString(R.string.tips_for_help_screen);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 1029 must match the request code passed to startActivityForResult in onClick.
            if (requestCode == 1029) {
                if (selectedOptionId == R.id.tvListening) {
                    markOptionSelected(listeningView);
                } else if (selectedOptionId == R.id.tvEmpathising) {
                    markOptionSelected(empathisingView);
                } else if (selectedOptionId == R.id.tvCaring) {
                    markOptionSelected(caringView);
                }

                /*
                 * Add save tips help to SharedPreferences
                 */
                // Saving needs both a signed-in user and a loaded tipsHelp. tipsHelp is only
                // created in onCreate for a signed-in user.
                Users currentUser = AppConfigProvider.getInstance(this).getCurrentUser();
                if (currentUser != null) {
                    if (tipsHelp != null) {
                        if (selectedOptionId == R.id.tvListening) {
                            tipsHelp.setListeningSelected(true);
                        } else if (selectedOptionId == R.id.tvEmpathising) {
                            // The empathising option is stored in the keepSafe flag, and caring in
                            // the lookAfter flag.
                            tipsHelp.setKeepSafeSelected(true);
                        } else if (selectedOptionId == R.id.tvCaring) {
                            tipsHelp.setLookAfterSelected(true);
                        }

                        String userId = currentUser.getId();
                        try {
                            SharedPreferences.Editor editor = AppConfigProvider.appContext
                                    .getSharedPreferences("tips_help_pre", Context.MODE_PRIVATE).edit();
                            // Keying by user id keeps each user's TipsHelp separate within the
                            // same preferences file.
                            editor.putString(userId, shared.media.SerializationUtils.serialize(tipsHelp));
                            // commit() writes synchronously and blocks until the value is stored.
                            editor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // This is set for every tapped view, including the close button, before the checks below
        // run.
        selectedOptionId = view.getId();
        // type stays -1 for any view other than the three options. The only such view registered
        // here is the close button, which never launches the tips screen.
        int type = -1;
        int id = view.getId();
        if (id == R.id.tvListening) {
            type = 0;
        } else if (id == R.id.tvEmpathising) {
            type = 1;
        } else if (id == R.id.tvCaring) {
            type = 2;
        } else {
            if (id == R.id.iv_close_right_menu) {
                finish();
            }
        }

        if (view.getId() != R.id.iv_close_right_menu) {
            Intent intent = new Intent(this, ActivityTipsHelpingOther.class);
            // The type extra is 0 for listening, 1 for empathising and 2 for caring.
            intent.putExtra("tips_type", type);
            startActivityForResult(intent, 1029);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = com.google.firebase.perf.FirebasePerformance.startTrace("TipsHelpingIntroActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiphelpother_intro);
        listeningView = findViewById(R.id.tvListening);
        empathisingView = findViewById(R.id.tvEmpathising);
        caringView = findViewById(R.id.tvCaring);

        listeningView.setOnClickListener(this);
        empathisingView.setOnClickListener(this);
        caringView.setOnClickListener(this);

        findViewById(R.id.iv_close_right_menu).setOnClickListener(this);

        /*
         * Check tip help stored in local storage
         */
        Users currentUser = AppConfigProvider.getInstance(this).getCurrentUser();
        if (currentUser != null) {
            String userId = AppConfigProvider.getInstance(this).getCurrentUser().getId();
            Object savedTipsHelp = null;
            try {
                // When nothing is saved, getString returns null. Any failure while deserializing
                // is caught and leaves savedTipsHelp null.
                savedTipsHelp = shared.media.SerializationUtils.deserialize(AppConfigProvider.appContext
                        .getSharedPreferences("tips_help_pre", Context.MODE_PRIVATE).getString(userId, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            tipsHelp = (TipsHelp) savedTipsHelp;

            if (tipsHelp != null) {
                if (tipsHelp.isListeningSelected()) {
                    markOptionSelected(listeningView);
                }

                if (tipsHelp.isKeepSafeSelected()) {
                    markOptionSelected(empathisingView);
                }

                if (tipsHelp.isLookAfterSelected()) {
                    markOptionSelected(caringView);
                }
            } else {
                // A fresh TipsHelp ensures onActivityResult has an object to update and save for a
                // signed-in user with nothing stored yet.
                tipsHelp = new TipsHelp();
            }
        }
        myTrace.stop();
    }

    @Override
    public void setupContentView() {
    }
}
