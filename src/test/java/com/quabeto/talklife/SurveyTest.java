/*
 * Drives the survey screens under Robolectric against a stub backend: each test signs a user in,
 * opens an activity directly or takes the one an earlier screen started through next, clicks its
 * views, then checks both the screen and what the stub recorded. The slot field is set when the
 * test instance is built, so it also fixes the default time zone before setUp runs. tearDown stops
 * the stub and then resets the app's statics and time zone, so each test starts from a fresh
 * application. The helpers user, signIn, open, next, alert and alertText come in through the
 * static import of GiftTest.
 */
package com.quabeto.talklife;

import static com.quabeto.talklife.GiftTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quabeto.talklife.model.SurveyProvider;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import d.e.a.ga.SurveyPageFragment;
import d.e.a.ga.SurveyTimeSeekFragment;
import stubs.StubBackend;

/** Surveys as the main feed and the writing screen open them, survey time, welcome, self-harm intro and consent, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /**
     * Runs before setUp as a field initializer and moves the default time zone so that now lies an
     * hour into this three-hour slot (0 to 7); a test must end within that hour for the slot to
     * stay current.
     */
    private final int slot = TestSupport.surveySlot();
    private TLApplication app;
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // Points the app's config and live-comment hosts at a new stub; the stub must be stopped
        // in tearDown.
        backend = TestSupport.backend(app);
    }

    @After
    public void tearDown() throws Exception {
        // The stub is stopped before the statics are reset, so no request reaches a half-reset
        // app.
        backend.stop();
        TestSupport.reset();
    }

    /** Signs in a user, opted in to the daily survey at this hour or not, and opens the main feed. */
    private MainFeedActivity mainFeed(boolean optedIn) {
        JsonObject user = user(backend, "Ann");
        // Opted in with the stored time id one above the current slot, so the feed's daily check
        // finds the survey due now; 0 stands for no time when not opted in.
        user.addProperty("IsSurveyOptIn", optedIn);
        user.addProperty("SurveyTimeId", optedIn ? slot + 1 : 0);
        signIn(backend, user);
        return open(MainFeedActivity.class, new Intent(app, MainFeedActivity.class));
    }

    /** The answer views of the page shown. */
    private static LinearLayout page(SurveyActivity survey) {
        // Lets the pager attach its fragments before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : survey.getSupportFragmentManager().getFragments()) {
            // The fragment manager also holds neighbouring pages, so the page shown is found by
            // matching its question, by identity, against the question at the pager's current
            // item.
            if (((SurveyPageFragment) f).question == survey.questions.get(survey.pager.getCurrentItem())) {
                return f.getView().findViewById(R.id.ll_answers);
            }
        }
        // Reached only when no fragment holds the current question yet.
        return null;
    }

    @Test
    public void dailySurveyFromMainFeedSendsAnswersAndLeadsToWeekly() {
        MainFeedActivity feed = mainFeed(true);
        // Because the user is opted in for this slot, opening the feed starts the daily survey.
        SurveyActivity daily = next(feed, SurveyActivity.class);
        assertEquals(3, daily.questions.get(0).getQuestionType());
        // Next stays disabled until the page has an answer.
        assertFalse(daily.nextText.isEnabled());
        page(daily).getChildAt(0).performClick();
        daily.nextText.performClick();
        assertEquals(1, daily.pager.getCurrentItem());
        // Answers go to the stub asynchronously, one per page left; the first choice is sent as
        // "Good".
        TestSupport.await(() -> backend.surveys.answers.size() == 1);
        assertTrue(backend.surveys.answers.get(0).toString().contains("\"Answer\":\"Good\""));

        ((EditText) page(daily).getChildAt(1)).setText("A walk");
        daily.nextText.performClick();
        assertEquals(2, daily.pager.getCurrentItem());
        assertFalse(daily.nextText.isEnabled());
        // On this page the second answer view opens a time picker rather than taking text.
        page(daily).getChildAt(1).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Back from the last page returns to the one before it, and two Nexts then finish the
        // survey.
        daily.backText.performClick();
        assertEquals(1, daily.pager.getCurrentItem());
        daily.nextText.performClick();
        daily.nextText.performClick();
        assertTrue(daily.isFinishing());
        // Four answers reach the stub in all, the picked time among them as 09:30 with two-digit
        // hour and minute.
        TestSupport.await(() -> backend.surveys.answers.size() == 4);
        assertTrue(backend.surveys.answers.toString().contains("\"UserInput\":\"09:30\""));

        // Finishing the daily survey leads the feed to start another survey, whose first question
        // has type 4.
        SurveyActivity weekly = next(feed, SurveyActivity.class);
        assertEquals(4, weekly.questions.get(0).getQuestionType());
        weekly.closeButton.performClick();
        assertTrue(weekly.isFinishing());
    }

    @Test
    public void nextNeedsAnAnswerAndAnswersRouteThePages() {
        // The questions come from the stub's type 2 list, serialized into the extra the activity
        // reads.
        Intent intent = new Intent(app, SurveyActivity.class)
                .putExtra("talklife.intent.survey_questions", new Gson().toJson(backend.surveys.questionsByType.get(2)));
        SurveyActivity survey = open(SurveyActivity.class, intent);
        // Choosing the fourth answer alone keeps Next disabled; it is enabled only once text is
        // typed into the field after it.
        page(survey).getChildAt(3).performClick();
        assertFalse(survey.nextText.isEnabled());
        ((EditText) page(survey).getChildAt(4)).setText("Tired");
        assertTrue(survey.nextText.isEnabled());
        // The third answer routes past page 1 straight to page 2.
        page(survey).getChildAt(2).performClick();
        survey.nextText.performClick();
        assertEquals(2, survey.pager.getCurrentItem());
        // Back follows the route taken, so it returns to page 0 and not to page 1.
        survey.backText.performClick();
        assertEquals(0, survey.pager.getCurrentItem());
        survey.nextText.performClick();
        page(survey).getChildAt(1).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        survey.nextText.performClick();
        assertTrue(survey.isFinishing());
    }

    /** The right menu's survey entry opens the welcome over the time screen; the slot chosen there opts the user in. */
    @Test
    public void surveyTimeFromTheMenuIsSavedAndUsedByTheDailyCheck() {
        // Not opted in, so opening the feed starts no daily survey.
        MainFeedActivity feed = mainFeed(false);
        // The feed's age check saves the user as the server has it: it comes in before the time is saved.
        next(feed, AgeNoticeBelow16Activity.class);
        LinearLayout menu = feed.rightMenuFragment.items;
        // Finds the menu row by its shown text; every row with the survey label is clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(app.getString(R.string.drawer_survey))) {
                menu.getChildAt(i).performClick();
            }
        }
        // The menu starts the welcome on top of the time screen, so the welcome comes first.
        SurveyWelcomeActivity welcome = next(feed, SurveyWelcomeActivity.class);
        assertEquals("Help us learn what helps", welcome.welcomeFragment.subjectText.getText().toString());
        // Back closes only the welcome; the time screen under it is then taken from the feed.
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
        SurveyTimeActivity time = next(feed, SurveyTimeActivity.class);
        SurveyTimeSeekFragment seek = (SurveyTimeSeekFragment) time.pages.get(0);
        // Picking this slot shows its three-hour window, e.g. slot 3 reads "09:00 to 12:00".
        seek.seekBar.setProgress(slot);
        assertEquals(String.format("%02d:00 to %02d:00", slot * 3, slot * 3 + 3), seek.slotText.getText().toString());
        time.nextButton.performClick();
        time.startText.performClick();
        assertTrue(time.isFinishing());
        // Saving is asynchronous; the stub stores the time id as the slot plus one.
        TestSupport.await(() -> backend.accounts.usersById.get("1").get("SurveyTimeId").getAsInt() == slot + 1);
        assertTrue(backend.accounts.usersById.get("1").get("IsSurveyOptIn").getAsBoolean());
        // As the saved slot is the current one, the feed's daily check starts a survey at once.
        assertEquals(1, next(feed, SurveyActivity.class).questions.get(0).getQuestionType());

        // Three due checks end with two survey requests on the stub, so at least one check sends
        // none.
        feed.showDailySurveyIfDue();
        next(feed, SurveyActivity.class);
        feed.showDailySurveyIfDue();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(2, backend.surveys.requests.size());
    }

    @Test
    public void welcomeShowsSubjectAndLinkedDescription() {
        // The description holds HTML with an anchor.
        SurveyWelcomeActivity welcome = open(SurveyWelcomeActivity.class, new Intent(app, SurveyWelcomeActivity.class)
                .putExtra("SURVEY_WELCOME", "{\"SurveyWelcomeSubject\":\"Welcome\",\"SurveyWelcomeDesc\":\"Read <a href='https://example.com'>more</a>\"}"));
        assertEquals("Welcome", welcome.welcomeFragment.subjectText.getText().toString());
        TextView desc = welcome.welcomeFragment.descriptionText;
        // The markup is stripped from the shown text while the anchor survives as a URL span.
        assertEquals("Read more", desc.getText().toString());
        assertEquals("https://example.com", desc.getUrls()[0].getURL());
        // A LinkMovementMethod makes the link react to taps.
        assertTrue(desc.isClickable() && desc.getMovementMethod() instanceof android.text.method.LinkMovementMethod);
    }

    @Test
    public void legacySurveyAfterPostingFetchesFollowUpsAndSubmitsAll() {
        signIn(backend, user(backend, "Ann"));
        // Borrows the post-writing test's helpers, wired to this test's stub.
        WritePostTest writer = new WritePostTest();
        writer.backend = backend;
        WritePostActivity post = writer.open(false);
        writer.writeSteps(post, 0, "Posting helps");
        // Posting leads to the legacy survey.
        LegacySurveyActivity legacy = next(writer.post(post), LegacySurveyActivity.class);
        // The first question is answered with its default choice and stored as the primary answer.
        legacy.nextButton.performClick();
        // Moving on waits for the follow-up questions, fetched asynchronously.
        TestSupport.await(() -> legacy.currentIndex == 1);
        // The counter is one-based over four questions.
        assertEquals("2/4", legacy.indexText.getText().toString());

        legacy.nextButton.performClick();
        // An empty answer is refused with a toast.
        assertEquals("Type something", ShadowToast.getTextOfLatestToast());
        legacy.answerInput.setText("very sad");
        legacy.nextButton.performClick();
        // Two words are refused too, and the field is cleared.
        assertEquals("Just one word", ShadowToast.getTextOfLatestToast());
        assertEquals("", legacy.answerInput.getText().toString());
        legacy.answerInput.setText("tired");
        legacy.nextButton.performClick();
        assertEquals(View.VISIBLE, legacy.ratingSeekBar.getVisibility());
        // The seek bar's progress 4 is sent as rating 5.
        legacy.ratingSeekBar.setProgress(4);
        legacy.nextButton.performClick();
        legacy.choiceGroup.check(R.id.rd_no);
        legacy.nextButton.performClick();
        TestSupport.await(legacy::isFinishing);
        // Strips the key names and quotes so each result reads as {id,answer,primary}; e.g.
        // {"QuestionSurveyId":12,"Answer":"5","IsPrimary":false} becomes {12,5,false}.
        assertEquals("[{1,Yes,true},{11,tired,false},{12,5,false},{13,No,false}]", backend.surveys.legacyResults.get(0)
                .get("ListSurveyResults").toString().replaceAll("\"(QuestionSurveyId|Answer|IsPrimary)\":|\"", ""));
    }

    /** What a frame's draw does after a scroll (no surface here): tells the scroll listeners. */
    private static void drawFrame(InformedConsentActivity consent) throws Exception {
        // The dispatch method is not public, hence the reflective call.
        java.lang.reflect.Method dispatch = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(consent.contentScrollView.getViewTreeObserver());
    }

    private SelfHarmSurveyIntroActivity intro(SurveyProvider provider) {
        signIn(backend, user(backend, "Ann"));
        // The provider is passed by its ordinal.
        SelfHarmSurveyIntroActivity intro = open(SelfHarmSurveyIntroActivity.class, new Intent(app, SelfHarmSurveyIntroActivity.class)
                .putExtra("talklife.extra.survey.provider", provider.ordinal()));
        // Continue first asks the user to confirm being 18 or older.
        intro.continueButton.performClick();
        assertEquals(app.getString(R.string.selfhamr_survey_18_age_confirm), alertText());
        return intro;
    }

    @Test
    public void adultConsentsAfterReadingAndGetsTheSurvey() throws Exception {
        SelfHarmSurveyIntroActivity intro = intro(SurveyProvider.MIT);
        // Confirming the age opens the consent screen.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        InformedConsentActivity consent = next(intro, InformedConsentActivity.class);
        drawFrame(consent);
        // Before the text is scrolled to its end, the buttons stay hidden.
        assertEquals(View.GONE, consent.buttonLayout.getVisibility());
        // Nine taps on the scroll hint bring this text to its end; the next frame then shows the
        // buttons.
        for (int i = 0; i < 9; i++) {
            consent.scrollHintLayout.performClick();
        }
        drawFrame(consent);
        assertEquals(View.VISIBLE, consent.buttonLayout.getVisibility());
        consent.continueButton.performClick();
        SurveyActivity survey = next(consent, SurveyActivity.class);
        assertEquals(5, survey.questions.get(0).getQuestionType());
        // The consent screen finishes once the survey is started.
        assertTrue(consent.isFinishing());
    }

    @Test
    public void underEighteenAndCloseRecordTheRefusal() {
        SelfHarmSurveyIntroActivity intro = intro(SurveyProvider.Cornell);
        // Declining the age question shows an apology after a short delay.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.selfhamr_survey_under_18_sorry), alertText());
        // Dismissing the apology finishes the intro.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(intro::isFinishing);
        InformedConsentActivity consent = open(InformedConsentActivity.class, new Intent(app, InformedConsentActivity.class)
                .putExtra("talklife.extra.survey.provider", SurveyProvider.Cornell.ordinal()));
        consent.closeButton.performClick();
        TestSupport.await(consent::isFinishing);
        // The under-18 answer and closing the consent screen each record one refusal of question
        // type 6.
        assertEquals(2, backend.surveys.refusals.stream().filter(r -> r.get("QuestionType").getAsInt() == 6).count());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screens() throws Exception {
        TestSupport.screenshot(open(SurveyActivity.class, new Intent(app, SurveyActivity.class)
                .putExtra("talklife.intent.survey_questions", new Gson().toJson(backend.surveys.questionsByType.get(3)))));
        TestSupport.screenshot(open(SurveyTimeActivity.class, new Intent(app, SurveyTimeActivity.class)));
        TestSupport.screenshot(open(InformedConsentActivity.class, new Intent(app, InformedConsentActivity.class)));
    }
}
