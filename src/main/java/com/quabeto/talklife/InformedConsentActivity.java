/*
 * Informed-consent screen for a research survey. The provider is read as an index into
 * SurveyProvider, and it picks both the layout and the question type. Continue asks
 * ApiClient.tryRequestSurvey to start the survey through ConsentCallback. Close and back call
 * submitConsent, which posts a survey result and finishes once a response arrives. A scroll hint
 * scrolls the text, and a scroll listener swaps the hint for the buttons when the bottom is
 * reached.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quabeto.talklife.components.FontableTextView;
import com.quabeto.talklife.model.SurveyProvider;
import com.quabeto.talklife.model.SurveyQuestion;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.base.BaseActivity;
import app.lib.core.ConsentCallback;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * Screen for informed consent survey questions
 */
public class InformedConsentActivity extends BaseActivity {
    /**
     * This is set once from the intent extra in onCreate and read by every later branch.
     */
    public SurveyProvider surveyProvider; // survey provider identifier
    public FontableTextView continueButton;
    public FontableTextView closeButton;
    public ScrollView contentScrollView;
    public LinearLayout buttonLayout;
    public LinearLayout scrollHintLayout;

    @Override
    public void setupContentView() {
    }

    /** Submit consent response for after posting question */
    public void submitConsent() {
        // The type stays 0 for any provider other than MIT and Cornell.
        int questionType = 0;
        if (surveyProvider == SurveyProvider.MIT) {
            questionType = SurveyQuestion.QuestionType.HARVARD_AFTER_POSTING.getValue();
        } else if(surveyProvider == SurveyProvider.Cornell) {
            questionType = SurveyQuestion.QuestionType.CORNELL_AFTER_POSTING.getValue();
        }

        // With no auth token nothing is sent and the activity is not finished here. The close
        // button then does nothing, although back still finishes through onBackPressed.
        if (AppConfigProvider.getInstance(this).getAuthToken() != null) {
            // If the auth token exists
            showLoading();
            // Success and error both finish, so the outcome of the post never keeps the user on
            // this screen.
            ApiClient.getInstance(this).sendSurveyResult(questionType, new ApiCallback<ApiResponse>(this, false) {
                @Override
                public void onSuccess(Call<ApiResponse> call, ApiResponse data) {
                    hideLoading();
                    finish();
                }

                @Override
                public void onError(Call<ApiResponse> call, int customErrorCode, ApiResponse data) {
                    hideLoading();
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes right away without waiting for the response; the request started
        // in submitConsent is still sent.
        submitConsent();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = FirebasePerformance.startTrace("InformedConsentActivity");
        super.onCreate(savedInstanceState);

        // The extra is an ordinal. The default 0 picks the first constant, and an index past the
        // end throws ArrayIndexOutOfBoundsException.
        int surveyProviderIndex = getIntent().getIntExtra("talklife.extra.survey.provider", 0);
        surveyProvider = SurveyProvider.values()[surveyProviderIndex];

        // MIT gets its own layout, and every other provider uses the Cornell layout.
        if (surveyProvider == SurveyProvider.MIT) {
            setContentView(R.layout.activity_informed_consent);
        } else {
            setContentView(R.layout.activity_cornell_informed_consent);
        }

        continueButton = (FontableTextView) findViewById(R.id.ftv_continue);
        closeButton = (FontableTextView) findViewById(R.id.ftv_close);
        contentScrollView = (ScrollView) findViewById(R.id.sv_content);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_button);
        scrollHintLayout = (LinearLayout) findViewById(R.id.ll_scroll);

        continueButton.setOnClickListener(view -> {

            int questionType = 0;
            if (surveyProvider == SurveyProvider.MIT) {
                questionType = SurveyQuestion.QuestionType.HARVARD_AFTER_POSTING.getValue();
            } else if (surveyProvider == SurveyProvider.Cornell) {
                questionType = SurveyQuestion.QuestionType.CORNELL_AFTER_POSTING.getValue();
            }

            // The returned flag says whether the request was started, and the overlay is shown
            // only then. ConsentCallback receives the lambda's context as both arguments.
            boolean isSuccess = ApiClient.getInstance(InformedConsentActivity.this).tryRequestSurvey(
                    0,
                    questionType,
                    new ConsentCallback(this, this, true));

            if (isSuccess) {
                showLoading();
            }
        });

        closeButton.setOnClickListener(view -> {
            submitConsent();
        });

        // scroll the content down when the scroll hint is tapped
        scrollHintLayout.setOnClickListener(view -> {
            // Each tap moves the content 300 pixels further down. ScrollView.scrollTo clamps the
            // position to the scrollable range.
            contentScrollView.scrollTo(0, contentScrollView.getScrollY() + 300);
        });

        // hide the scroll hint layout once the user has scrolled to the bottom
        ViewTreeObserver vto = (contentScrollView).getViewTreeObserver();
        // This listener fires for any scroll change in the window, so it rechecks the position
        // every time.
        vto.addOnScrollChangedListener(() -> {
            // get the bottom y position of the scrollview content
            if (contentScrollView != null) {
                // The bottom of the first child is compared with the visible bottom edge. For
                // example, with content ending at 2000 and a height of 800, the buttons appear
                // once scrollY reaches 1200.
                int scrollViewBottom = contentScrollView.getChildAt(0).getBottom();
                int scrollViewHeight = contentScrollView.getHeight();

                if (scrollViewBottom <= contentScrollView.getScrollY() + scrollViewHeight) {

                    // Nothing makes these visible again in reverse, so once the bottom is reached
                    // the buttons stay and the hint stays gone.
                    scrollHintLayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        myTrace.stop();
    }
}
