/*
 * Shows survey questions, decoded from a JSON intent extra, one per ViewPager page, and moves
 * between them according to the answers given. Tapping next collects the current question's
 * answered entries. When a user is signed in, it posts them with the user id and local time as a
 * JSON body. It then picks the next page from the last collected answer's next-question id. The
 * questions list is shared state: updateAnswers replaces a question's answers and re-checks
 * isQuestionAnswered to enable next. When the survey ends, routeAfterSurvey posts an event or
 * opens the help screen depending on the first question's type, then finishes.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.quabeto.talklife.components.FontableTextView;
import com.quabeto.talklife.model.EventBusType;
import com.quabeto.talklife.model.SurveyAnswer;
import com.quabeto.talklife.model.SurveyQuestion;
import com.quabeto.talklife.model.Users;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.Gson;

import d.e.a.SurveyPageListener;
import d.e.a.SurveyRequestCallback;
import d.e.a.SurveyTypeToken;
import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.util.ColorUtils;
import d.e.a.y9.SurveyPagerAdapter;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import shared.media.SerializationUtils;
import retrofit2.Call;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SurveyActivity extends BaseActivity {

    public ViewPager pager;
    public FontableTextView backText;
    public FontableTextView nextText;
    public ImageButton closeButton;
    public FontableTextView closeText;

    /**
     * Decoded in onCreate and passed to the pager adapter. The next and back handlers use the
     * pager position as an index into this list.
     */
    public List<SurveyQuestion> questions;
    /**
     * Visited page indexes. onCreate seeds it with 0. The back handler pops the last entry, then
     * returns to the new last entry if one remains.
     */
    public final List<Integer> pageHistory = new ArrayList<>();

    @Override
    public void setupContentView() {
        setContentView(R.layout.survey_activity);
    }

    @Override
    public String getScreenName() {
        return getString(R.string.survey_base_screen);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Started before super.onCreate, so the trace also spans the base class setup. It is
        // stopped on both return paths of onCreate.
        Trace logSurveyActivityTrace = FirebasePerformance.startTrace("SurveyActivity" /* trace name */);
        super.onCreate(savedInstanceState);

        pager = findViewById(R.id.vp_content);
        backText = findViewById(R.id.ftv_back);
        nextText = findViewById(R.id.ftv_next);
        closeButton = findViewById(R.id.ib_close);
        closeText = findViewById(R.id.ftv_close);

        ColorUtils.applyTouchHighlight(closeButton);

        nextText.setOnClickListener(v -> {
            int currentIdx = pager.getCurrentItem();
            SurveyQuestion currentQuestion = questions.get(currentIdx);
            List<SurveyAnswer> answers = new ArrayList<>();
            // "-1" means no answered entry was found. Each answered entry overwrites it, so the
            // last answered one in list order decides the route. For example, selected answers
            // with next ids "5" then "7" leave nextQID as "7".
            String nextQID = "-1";
            for (SurveyAnswer answer : currentQuestion.getSurveyAnswers()) {
                // Text and time answers count when their user input is non-empty. Other answer
                // types count only when selected.
                if (answer.getAnswerType() == SurveyAnswer.AnswerType.FREE_TEXT.getValue()
                || answer.getAnswerType() == SurveyAnswer.AnswerType.CHOOSE_TIME.getValue()) {
                    if (!TextUtils.isEmpty(answer.getUserInput())) {
                        answers.add(answer);
                        nextQID = answer.getNextSurveyQuestionId();
                    }
                } else if (answer.isSelected()) {
                    answers.add(answer);
                    nextQID = answer.getNextSurveyQuestionId();
                }
            }

            // Answers are sent only for a signed-in user, but the navigation below runs either
            // way. The request is queued asynchronously, and its result does not change which page
            // comes next.
            Users currentUser = AppConfigProvider.getInstance(this).getCurrentUser();
            if (currentUser != null) {
                final String userId = currentUser.getId();
                ApiClient apiClient = ApiClient.getInstance(SurveyActivity.this);
                SurveyRequestCallback callback = new SurveyRequestCallback(SurveyActivity.this, this, false);

                if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("UserId", userId);
                        jsonObj.put("LocalTime", SerializationUtils.getLocalTime());
                        // Gson turns the answer list into a JSON string, which is parsed back into
                        // a JSONArray so it nests as an array rather than as a quoted string.
                        jsonObj.put("SurveyAnswers", new JSONArray(new Gson().toJson(answers)));

                        RequestBody body = RequestBody
                                .create(jsonObj.toString(), MediaType.parse("application/json; charset=utf-8"));

                        ApiService apiService = ApiClientProvider.getInstance(apiClient.context)
                                .getService();
                        if (body != null) {
                            Call<ApiResponse> call = apiService.submitSurveyAnswers(body);
                            // The call is registered with the client before it is enqueued, with
                            // the same callback that will receive its result.
                            apiClient.registerCall(callback, call);
                            call.enqueue(callback);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // No answered entry gave a next id, so the survey falls back to the next page in
            // order. With 3 questions on index 2, the check 2 < 2 fails and the survey ends.
            if (nextQID.equals("-1")) {
                if (currentIdx < questions.size() - 1) {
                    pager.setCurrentItem(++currentIdx);
                    return;
                }

                routeAfterSurvey();
                return;
            }

            // A next id of "0" ends the survey at once, without a lookup.
            if (nextQID.equals("0")) {
                routeAfterSurvey();
                return;
            }

            // Linear search by question id. A next id that matches no question ends the survey
            // instead of leaving the user on the same page.
            int nextQIdx = -1;
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).getQuestionId().equals(nextQID)) {
                    nextQIdx = i;
                    break;
                }
            }

            if (nextQIdx == -1) {
                routeAfterSurvey();
                return;
            }

            pager.setCurrentItem(nextQIdx);
        });

        // Pops the current page's history entry first. On page 0 the screen closes. Otherwise it
        // goes to the previous recorded page, or one page back when the history is empty.
        backText.setOnClickListener(v -> {
            int currentIdx = pager.getCurrentItem();

            pageHistory.remove(pageHistory.size() - 1);

            if (currentIdx == 0) {
                finish();
                return;
            }

            if (pageHistory.size() > 0) {
                pager.setCurrentItem(pageHistory.get(pageHistory.size() - 1));
            } else {
                pager.setCurrentItem(--currentIdx);
            }

        });

        pager.addOnPageChangeListener(new SurveyPageListener(this));

        closeButton.setOnClickListener(v -> finish());

        closeText.setOnClickListener(v -> finish());

        // The questions arrive as a JSON string extra. Gson needs the list's generic Type, taken
        // from SurveyTypeToken, to build SurveyQuestion elements.
        String questionsJson = getIntent().getExtras().getString("talklife.intent.survey_questions");
        Type type = new SurveyTypeToken(this).type;
        questions = new Gson().fromJson(questionsJson, type);

        // Gson returns null for a null JSON string, so a missing extra closes the screen before
        // any view setup.
        if (questions == null) {
            finish();
            logSurveyActivityTrace.stop();
            return;
        }

        // The first question's type sets the screen's mode. After-posting surveys swap the close
        // icon for close text. Types other than baseline and screening store the current time in
        // millis as "time_show_survey" in the "users" store.
        if (questions.get(0).getQuestionType() == SurveyQuestion.QuestionType.HARVARD_AFTER_POSTING.getValue()
        || questions.get(0).getQuestionType() == SurveyQuestion.QuestionType.CORNELL_AFTER_POSTING.getValue()) {
            closeText.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else if (questions.get(0).getQuestionType() != SurveyQuestion.QuestionType.BASELINE.getValue()
        && questions.get(0).getQuestionType() != SurveyQuestion.QuestionType.SCREENING.getValue()) {
            AppConfigProvider.getInstance(this).saveLong("time_show_survey", Calendar.getInstance().getTimeInMillis(), "users");
        }

        SurveyPagerAdapter pagerAdapter = new SurveyPagerAdapter(getSupportFragmentManager(), questions);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        // Back starts disabled, and page 0 becomes the first history entry.
        backText.setEnabled(false);
        pageHistory.add(0);

        // Next starts enabled only if the first question already counts as answered.
        nextText.setEnabled(isQuestionAnswered(questions.get(pager.getCurrentItem())));

        logSurveyActivityTrace.stop();
    }

    /**
     * Chains survey kinds by the first question's type: screening posts the baseline event and
     * daily posts the weekly event, both only with a signed-in user. Baseline posts the daily
     * event with no user check, and the after-posting types open INeedHelpActivity with a flag.
     * Any other type only finishes, and finish runs in every case.
     */
    public final void routeAfterSurvey() {
        if (questions.get(0).getQuestionType() == SurveyQuestion.QuestionType.SCREENING.getValue()) {
            if (AppConfigProvider.getInstance(this).getCurrentUser() != null) {
                EventBus.getDefault().post(EventBusType.NOTIFY_SHOW_BASELINE_SURVEY);
            }
        } else if (questions.get(0).getQuestionType() == SurveyQuestion.QuestionType.DAILY.getValue()) {
            if (AppConfigProvider.getInstance(this).getCurrentUser() != null) {
                EventBus.getDefault().post(EventBusType.NOTIFY_SHOW_WEEKLY_SURVEY);
            }
        } else if (questions.get(0).getQuestionType() == SurveyQuestion.QuestionType.BASELINE.getValue()) {
            EventBus.getDefault().post(EventBusType.NOTIFY_SHOW_DAILY_SURVEY);
        } else if (questions.get(0).getQuestionType() == SurveyQuestion.QuestionType.HARVARD_AFTER_POSTING.getValue()
        || questions.get(0).getQuestionType() == SurveyQuestion.QuestionType.CORNELL_AFTER_POSTING.getValue()) {
            Intent intent = new Intent(SurveyActivity.this, INeedHelpActivity.class);
            intent.putExtra("IS_FROM_SELFHARM_SURVEY", true);
            startActivity(intent);
        }

        finish();
    }

    /**
     * Replaces the answers of the first question with a matching id. It then refreshes next from
     * the question on the current page, which may not be the one just updated.
     */
    public void updateAnswers(String questionId, List<SurveyAnswer> answers) {
        for (SurveyQuestion question : questions) {
            if (question.getQuestionId().equals(questionId)) {
                question.setSurveyAnswers(answers);
                break;
            }
        }
        nextText.setEnabled(isQuestionAnswered(questions.get(pager.getCurrentItem())));
    }

    /**
     * Fails as soon as a text or time answer is empty, or a selected FREE answer has no input.
     * Unselected choice answers are skipped. For example, choices with none selected give false,
     * and one selected non-FREE choice gives true.
     */
    public boolean isQuestionAnswered(SurveyQuestion question) {
        boolean isAnswered = false;
        for (SurveyAnswer answer : question.getSurveyAnswers()) {
            if (answer.getAnswerType() == SurveyAnswer.AnswerType.FREE_TEXT.getValue()
                    || answer.getAnswerType() == SurveyAnswer.AnswerType.CHOOSE_TIME.getValue()) {
                if (TextUtils.isEmpty(answer.getUserInput())) {
                    return false;
                }
            } else if (answer.isSelected()) {
                // Required for free input
                if (answer.getAnswerType() == SurveyAnswer.AnswerType.FREE.getValue()) {
                    if (TextUtils.isEmpty(answer.getUserInput())) {
                        return false;
                    }
                }
            } else {
                continue;
            }
            isAnswered = true;
        }

        return isAnswered;
    }

}
