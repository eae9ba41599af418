/*
 * Shows the intro screen for a self-harm survey whose provider comes from the launching intent,
 * and picks the layout and button labels for that provider. Continue opens an age confirmation
 * dialog handled by SurveyAgeConfirmListener. Close and back both go through submitSurvey, which
 * reports the provider's after-posting question type and closes the screen once the request ends.
 * Other code can call the static showUnderAgeDialogDelayed with this activity to show the
 * under-age notice.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;

import com.quabeto.talklife.components.FontableTextView;
import com.quabeto.talklife.model.SurveyProvider;
import com.quabeto.talklife.model.SurveyQuestion;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.common.core.SurveyAgeConfirmListener;
import app.common.core.SurveyUnderAgeListener;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import app.shared.core.manager.AppConfigProvider;
import app.shared.common.base.MessageDialog;
import app.shared.core.base.BaseActivity;

import retrofit2.Call;

public class SelfHarmSurveyIntroActivity extends BaseActivity {

    public FontableTextView continueButton;
    public FontableTextView closeButton;
    public FontableTextView descriptionView;

    /**
     * Set once in onCreate and read by the continue handler and by submitSurvey, so neither may
     * run before onCreate.
     */
    public SurveyProvider provider;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The trace covers super.onCreate through the view setup and is stopped at the end of this
        // method.
        final Trace trace = FirebasePerformance.startTrace("SelfHarmSurveyIntroActivity");
        super.onCreate(savedInstanceState);

        // The extra is an ordinal into SurveyProvider.values(). A missing extra gives 0, the first
        // declared constant, and a value outside the array throws ArrayIndexOutOfBoundsException.
        int providerId = getIntent().getIntExtra("talklife.extra.survey.provider", 0);
        provider = SurveyProvider.values()[providerId];
        // Only MIT gets its own layout; every other provider uses the Cornell layout.
        if(provider == SurveyProvider.MIT) {
            setContentView(R.layout.activity_selfharm_survey_intro);
        } else {
            setContentView(R.layout.activity_cornell_selfharm_survey_intro);
        }

        continueButton = findViewById(R.id.ftv_continue);
        closeButton = findViewById(R.id.ftv_close);
        descriptionView = findViewById(R.id.ftv_desc);

        continueButton.setOnClickListener(v -> {
            String yesButtonText = null;
            String noButtonText = null;
            // For a provider that is neither MIT nor Cornell, both labels stay null when they are
            // passed to the dialog.
            if (provider == SurveyProvider.MIT) {
                yesButtonText = getString(R.string.selfhamr_survey_18_age_confirm_ok);
                noButtonText = getString(R.string.selfhamr_survey_18_age_confirm_no);
            } else if (provider == SurveyProvider.Cornell) {
                yesButtonText = getString(R.string.cornell_selfhamr_survey_18_age_confirm_ok);
                noButtonText = getString(R.string.cornell_selfhamr_survey_18_age_confirm_no);
            }
            showDialog(
                new MessageDialog(null,
                    getString(R.string.selfhamr_survey_18_age_confirm),
                    yesButtonText, noButtonText,
                    new SurveyAgeConfirmListener(this)));
        });

        closeButton.setOnClickListener(v -> submitSurvey());

        // Lets links inside the description text respond to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        trace.stop();
    }

    public void submitSurvey() {

        // Stays 0 when the provider is neither MIT nor Cornell.
        int type = 0;
        if (provider == SurveyProvider.MIT) {
            type = SurveyQuestion.QuestionType.HARVARD_AFTER_POSTING.getValue();
        } else if (provider == SurveyProvider.Cornell){
            type = SurveyQuestion.QuestionType.CORNELL_AFTER_POSTING.getValue();
        }

        // With no current user nothing is sent and the activity stays open, because finish is only
        // called from the callbacks.
        if (AppConfigProvider.getInstance(this).getCurrentUser() != null) {
            showLoading();

            ApiClient.getInstance(this).sendSurveyResult(type, new ApiCallback<ApiResponse>(this, false) {
                // Errors and successes are handled alike: the spinner is hidden and the screen
                // closes either way.
                @Override
                public void onError(Call<ApiResponse> call, int code, ApiResponse res) {
                    hideLoading();
                    finish();
                }

                @Override
                public void onSuccess(Call<ApiResponse> call, ApiResponse res) {
                    hideLoading();
                    finish();
                }
            });
        }
    }

    /**
     * super.onBackPressed is not called, so back closes the screen only through submitSurvey's
     * callbacks.
     */
    @Override
    public void onBackPressed() {
        submitSurvey();
    }

    public static void showUnderAgeDialogDelayed(SelfHarmSurveyIntroActivity activity) {
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, normally the main thread. The dialog appears 200 ms later with only an OK
        // button.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            activity.showDialog(new MessageDialog(null,
                activity.getString(R.string.selfhamr_survey_under_18_sorry),
                activity.getString(R.string.str_ok), null, new SurveyUnderAgeListener(activity)));
        }, 200);
    }

    @Override
    public void setupContentView() {

    }
}
