/*
 * Runs a survey that starts from one primary question, passed in the "PRI_SURVEY" extra and placed
 * at index 0 of questions. showQuestion resets the inputs and shows the layout that matches the
 * current question type. The Next path validates and stores each answer. At index 0 it posts the
 * primary answer at once through SurveyAnswerCallback. At the last index it calls submitSurvey,
 * which sends the primary answer and every follow-up answer together. currentIndex, primaryAnswer
 * and answersByQuestion are shared between onClick, showQuestion and submitSurvey.
 */
package com.quabeto.talklife;

import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quabeto.talklife.components.LineLoading;
import com.quabeto.talklife.model.LegacySurveyQuestion;

import app.shared.core.base.BaseActivity;
import app.lib.core.SurveyAnswerCallback;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.TouchFeedback;
import app.shared.core.util.ColorUtils;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import app.lib.core.api.SurveyAnswerResponse;
import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Screen for showing questions of a single survey
 */
public class LegacySurveyActivity extends BaseActivity implements View.OnClickListener {
    public LineLoading progressBar;
    public TextView indexText;
    public ImageView backButton;
    public ImageView nextButton;

    public TextView questionText;
    public TextView descriptionText;

    public View typeThreeLayout;
    public View typeTwoLayout;
    public View typeOneLayout;

    public RadioGroup choiceGroup;
    public EditText answerInput;
    public SeekBar ratingSeekBar;

    /**
     * Index 0 always holds the primary question. Later indexes exist only when the list holds more
     * than one entry.
     */
    public ArrayList<LegacySurveyQuestion> questions;
    /**
     * Only follow-up answers are stored here. Answering the same question again overwrites its
     * entry.
     */
    public HashMap<Integer, String> answersByQuestion; // maps a question's ID to an answer string
    /**
     * This drives the layout, the counter, the back button and the Next branch chosen in onClick.
     */
    public int currentIndex = 0;

    public LegacySurveyQuestion currentQuestion;
    /**
     * This is sent alone at step 0, and sent again inside submitSurvey with IsPrimary true.
     */
    public String primaryAnswer;

    @Override
    public void setupContentView() {
        setContentView(R.layout.v149_frg_survey);

        try {
            // A missing extra gives null rather than an exception. When the catch does call
            // finish(), that only schedules closing, so the view setup below still runs.
            currentQuestion = (LegacySurveyQuestion) getIntent().getSerializableExtra("PRI_SURVEY");

            // add the current question to list of questions
            if (questions == null) {
                questions = new ArrayList<LegacySurveyQuestion>();
            }

            questions.add(currentQuestion);

        } catch (Exception e) {
            finish();
        }

        // prepare header and footer
        ViewStub stub = findViewById(R.id.vt_survey_header);
        // ViewStub.inflate replaces the stub in the layout, so the same stub id cannot be inflated
        // a second time.
        View surveyHeaderView = stub.inflate();
        indexText = surveyHeaderView.findViewById(R.id.tx_index);

        stub = findViewById(R.id.vt_survey_footer);
        View surveyFooterView = stub.inflate();

        backButton = surveyFooterView.findViewById(R.id.iv_back_survey);
        ImageView closeButton = surveyFooterView.findViewById(R.id.iv_close_survey);
        nextButton = surveyFooterView.findViewById(R.id.iv_next_survey);
        progressBar = findViewById(R.id.lineLoading);

        // prepare type three (seekbar)
        typeThreeLayout = findViewById(R.id.survey_type_3);

        // prepare type two (text)
        typeTwoLayout = findViewById(R.id.survey_type_2);

        // prepare type one (choice)
        typeOneLayout = findViewById(R.id.survey_type_1);

        questionText = findViewById(R.id.tx_question);
        descriptionText = findViewById(R.id.tx_description);

        answerInput = findViewById(R.id.et_one);
        ImageView clearAnswerInput = findViewById(R.id.iv_clear_one);
        // The type-one container is itself the RadioGroup, so these two fields refer to the same
        // view.
        choiceGroup = (RadioGroup) typeOneLayout;
        ratingSeekBar = findViewById(R.id.seekBar1);

        // Done on the keyboard triggers the same validation as the Next button. Returning true
        // consumes every editor action.
        answerInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                nextButton.performClick();
            }
            return true;
        });

        // bind click event
        clearAnswerInput.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // prepare icon color
        ColorUtils.prepareIcon(clearAnswerInput);
        backButton.setOnTouchListener(TouchFeedback.touchListener);
        closeButton.setOnTouchListener(TouchFeedback.touchListener);
        nextButton.setOnTouchListener(TouchFeedback.touchListener);

        // prepare touch area
        ColorUtils.expandTouchArea(clearAnswerInput, 100);
        // Each button's touch target is widened by 100 through ColorUtils.
        ColorUtils.expandTouchArea(backButton, 100);
        ColorUtils.expandTouchArea(closeButton, 100);
        ColorUtils.expandTouchArea(nextButton, 100);
        showQuestion();

    }

    public final void showQuestion() {

        // reset all components
        questionText.setText("");
        descriptionText.setText("");

        // The reset preselects Yes and sets the slider to 2, which the Next path records as answer
        // "3".
        choiceGroup.check(R.id.rd_yes);

        answerInput.setText("");

        ratingSeekBar.setProgress(2);

        // The counter and the progress bar are hidden on the primary question. For example,
        // currentIndex 1 of 4 questions shows "2/4".
        if (currentIndex == 0) {
            indexText.setVisibility(View.GONE);
        } else {

            indexText.setVisibility(View.VISIBLE);

            String allIndex = (currentIndex + 1) + "/" + questions.size();
            SpannableString ss = new SpannableString(allIndex);
            ForegroundColorSpan fcsPurple = new ForegroundColorSpan(Color.parseColor("#b951ea"));
            // The span colours only the part before the slash; for example, "12/15" colours "12".
            ss.setSpan(fcsPurple, 0, allIndex.indexOf("/"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            indexText.setText(ss);
        }

        if (currentIndex == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setTotalCount(questions.size());
            // The progress bar receives the 1-based position out of the total question count.
            progressBar.setPercent(currentIndex + 1);
        }

        questionText.setText(questions.get(currentIndex).getQuestion());
        descriptionText.setText(questions.get(currentIndex).getDescription());

        // The enum ordinal selects the layout. An ordinal of 0 matches no case and leaves the
        // previous layout showing.
        switch (questions.get(currentIndex).getType().ordinal()) {
            case 1: // choice answer

                ColorUtils.hideKeyboard(LegacySurveyActivity.this);

                typeTwoLayout.setVisibility(View.GONE);
                typeOneLayout.setVisibility(View.VISIBLE);
                typeThreeLayout.setVisibility(View.GONE);
                break;
            case 2: // one word text answer

                // The keyboard for the text answer is requested 500 ms after the layout switch,
                // and a failure is only logged.
                new Handler().postDelayed(() -> {
                    ColorUtils.showKeyboard(answerInput);
                    try {
                        ColorUtils.showKeyboard(LegacySurveyActivity.this, answerInput);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 500);

                typeTwoLayout.setVisibility(View.VISIBLE);
                typeOneLayout.setVisibility(View.GONE);
                typeThreeLayout.setVisibility(View.GONE);
                break;
            case 3: // slider

                ColorUtils.hideKeyboard(LegacySurveyActivity.this);

                typeTwoLayout.setVisibility(View.GONE);
                typeOneLayout.setVisibility(View.GONE);
                typeThreeLayout.setVisibility(View.VISIBLE);
                break;
        }

        // check if back button should show or not
        if (currentIndex == 0) {
            // There is no back arrow on the first question, but the close button still exits.
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    public final void submitSurvey() {
        ApiClient apiClient = ApiClient.getInstance(LegacySurveyActivity.this);

        String jsonResult = null;
        try {

            JSONArray jsonArray = new JSONArray();

            // add first question to array
            JSONObject objAnswer = new JSONObject();
            // The primary answer is always the first element of the array.
            objAnswer.put("QuestionSurveyId", currentQuestion.getId());
            objAnswer.put("Answer", primaryAnswer);
            objAnswer.put("IsPrimary", true);
            jsonArray.put(objAnswer);

            if (answersByQuestion != null && answersByQuestion.size() != 0) {
                // HashMap iteration order is unspecified, so follow-up answers may appear in any
                // order after the primary one.
                for (int questionId : answersByQuestion.keySet()) {
                    JSONObject objQuestionAnswer = new JSONObject();
                    objQuestionAnswer.put("QuestionSurveyId", questionId);
                    objQuestionAnswer.put("Answer", answersByQuestion.get(questionId));
                    objQuestionAnswer.put("IsPrimary", false);
                    jsonArray.put(objQuestionAnswer);
                }
                jsonResult = jsonArray.toString();
            } else {
                jsonResult = jsonArray.toString();
            }

        } catch (Exception ex) {
        }

        // Success closes the screen. Error only hides the overlay, so the user stays on the last
        // question and can press Next again.
        ApiCallback<ApiResponse> apiCallback = new ApiCallback<ApiResponse>(this, true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse data) {
                finish();
            }

            @Override
            public void onError(Call<ApiResponse> call, int customErrorCode, ApiResponse data) {
                hideLoading();
            }
        };

        if (AppConfigProvider.getInstance(apiClient.context).getAuthToken() != null) {
            // If the auth token exists
            JSONObject json = new JSONObject();
            RequestBody body = null;
            try {

                // The array string built above is parsed back and wrapped under ListSurveyResults.
                json.put("ListSurveyResults", new JSONArray(jsonResult));
                body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();

            if (body != null) {
                Call<ApiResponse> apiCall = service.submitSurveyResults(body);
                apiClient.registerCall(apiCallback, apiCall);
                apiCall.enqueue(apiCallback);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close_survey) {

            // Close leaves without sending any answers that have not yet been submitted.
            finish();
        } else if (v.getId() == R.id.iv_clear_one) {

            answerInput.setText("");
        } else if (v.getId() == R.id.iv_back_survey) {

            // On the first question, back closes the screen instead of stepping.
            if (currentIndex == 0) {
                finish();
            } else {
                currentIndex--;
                showQuestion();

            }
        } else if (v.getId() == R.id.iv_next_survey) {

            boolean canNext = true;
            switch (questions.get(currentIndex).getType().ordinal()) {
                case 1: // choice answer
                    // showQuestion always checks Yes, so this only fails if the selection has been
                    // cleared some other way.
                    if (choiceGroup.getCheckedRadioButtonId() == -1) {
                        canNext = false;
                    }
                    break;
                case 2: // one word text answer

                    if (TextUtils.isEmpty(answerInput.getText())) {

                        Toast.makeText(LegacySurveyActivity.this, "Type something", Toast.LENGTH_SHORT).show();
                        canNext = false;
                    } else {

                        String text = answerInput.getText() + "";
                        text = text.trim();

                        // The text is split on single spaces after trimming. "hello world" gives 2
                        // parts and is rejected and cleared, while "hello" passes.
                        String[] words = text.split(" ");
                        if (words.length > 1) {

                            Toast.makeText(LegacySurveyActivity.this, "Just one word", Toast.LENGTH_SHORT).show();

                            answerInput.setText("");
                            canNext = false;
                        }
                    }
                    break;
                case 3: // slider
                    // nothing to do
                    break;
            }

            // Validation failure leaves currentIndex and all stored answers unchanged.
            if (!canNext) {
                return;
            }

            // add to answer
            if (answersByQuestion == null) {
                answersByQuestion = new HashMap<Integer, String>();
            }

            LegacySurveyQuestion question = questions.get(currentIndex);
            String currentAnswer = "";
            switch (question.getType().ordinal()) {
                case 1: // choice answer

                    // Any checked button other than rd_yes is recorded as "No".
                    if (choiceGroup.getCheckedRadioButtonId() == R.id.rd_yes) {
                        currentAnswer = "Yes";
                    } else {
                        currentAnswer = "No";
                    }
                    break;
                case 2: // one word text answer

                    currentAnswer = answerInput.getText() + "";
                    break;
                case 3: // slider

                    // The slider progress is shifted up by one; for example, progress 0 is sent as
                    // "1".
                    currentAnswer = (ratingSeekBar.getProgress() + 1) + "";
                    break;
            }

            // The step-0 answer never goes into the map.
            if (currentIndex == 0) {
                primaryAnswer = currentAnswer;
            } else {
                answersByQuestion.put(question.getId(), currentAnswer);
            }

            // Step 0 sends the primary answer immediately and does not advance currentIndex here.
            // A single-question survey therefore never reaches submitSurvey through this path.
            if (currentIndex == 0) {

                showLoading();
                ApiClient apiClient = ApiClient.getInstance(LegacySurveyActivity.this);
                String surveyQuestionId = currentQuestion.getId() + "";
                String answerText = primaryAnswer;
                SurveyAnswerCallback surveyAnswerCallback = new SurveyAnswerCallback(LegacySurveyActivity.this, this, true);
                if (AppConfigProvider.getInstance(apiClient.context).getAuthToken() != null) {
                    // If the auth token exists
                    JSONObject json = new JSONObject();
                    RequestBody body = null;
                    try {

                        // The question id is sent as a string built from getId().
                        json.put("PrimarySurveyQuestionId", surveyQuestionId);
                        json.put("AnswerSurvey", answerText);
                        body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();

                    if (body != null) {

                        Call<SurveyAnswerResponse> apiCall = service.submitSurveyAnswer(body);
                        apiClient.registerCall(surveyAnswerCallback, apiCall);
                        apiCall.enqueue(surveyAnswerCallback);
                    }
                }
            } else if (currentIndex == questions.size() - 1) {

                // submit answer
                submitSurvey();

            } else {

                // Only questions between the first and the last advance locally, without any
                // network call. The last one calls submitSurvey instead.
                currentIndex++;
                showQuestion();
            }
        }
    }

    @Override
    public String getScreenName() {
        // This screen reports a null screen name.
        return null;
    }
}
