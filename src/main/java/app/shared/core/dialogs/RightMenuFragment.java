/*
 * Fills the drawer that LeftMenuFragment builds with this drawer's own title and entries; each
 * entry pairs a string resource with the intent it starts. The survey entry is added only while
 * AppConfig's survey module exists and is enabled. It carries two intents when a survey welcome is
 * configured.
 */
package app.shared.core.dialogs;

import android.content.Intent;

import com.google.gson.Gson;
import com.quabeto.talklife.AboutActivity;
import com.quabeto.talklife.BouncerModeActivity;
import com.quabeto.talklife.GuideLinesActivity;
import com.quabeto.talklife.INeedHelpActivity;
import com.quabeto.talklife.ModeratorIntroActivity;
import com.quabeto.talklife.ModeratorOnlineActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.SurveyTimeActivity;
import com.quabeto.talklife.SurveyWelcomeActivity;
import com.quabeto.talklife.TipsHelpingIntroActivity;
import com.quabeto.talklife.WellBeingExpertsActivity;
import com.quabeto.talklife.WellnessCenterActivity;
import com.quabeto.talklife.model.AppConfig;
import com.quabeto.talklife.model.Users;

import app.shared.core.fragments.LeftMenuFragment;
import app.shared.core.manager.AppConfigProvider;

/**
 * The right drawer: help, the community's people and rules, surveys, settings and about. Built like the
 * left menu, with its own entries.
 */
public class RightMenuFragment extends LeftMenuFragment {

    @Override
    protected String getTitle() {
        // Replaces the left menu's title with the right drawer's string.
        return getString(R.string.drawer_right_title);
    }

    @Override
    protected void addEntries(Users user) {
        // Each entry pairs a label resource with a new explicit intent for its screen.
        add(R.string.drawer_wellness_center, new Intent(getContext(), WellnessCenterActivity.class));
        add(R.string.drawer_well_being_experts, new Intent(getContext(), WellBeingExpertsActivity.class));
        add(R.string.drawer_i_need_help, new Intent(getContext(), INeedHelpActivity.class));
        add(R.string.drawer_moderators_online, new Intent(getContext(), ModeratorOnlineActivity.class));
        add(R.string.drawer_moderator_intro, new Intent(getContext(), ModeratorIntroActivity.class));
        add(R.string.drawer_tips_helping, new Intent(getContext(), TipsHelpingIntroActivity.class));
        add(R.string.drawer_bouncer_mode, new Intent(getContext(), BouncerModeActivity.class));
        add(R.string.drawer_guidelines, new Intent(getContext(), GuideLinesActivity.class));
        // The survey opt-in, while the module is on; its welcome, if any, opens over the time screen.
        AppConfig.Module survey = AppConfigProvider.getInstance(requireContext()).getAppConfig().getModules().getSurvey();
        // A missing survey module is treated like a disabled one, so no survey entry appears.
        if (survey != null && survey.isEnabled()) {
            Intent time = new Intent(getContext(), SurveyTimeActivity.class);
            // The welcome object travels as JSON under SURVEY_WELCOME, so SurveyWelcomeActivity
            // must parse it back from that string.
            add(R.string.drawer_survey, survey.getSurveyWelcome() == null ? new Intent[]{time} : new Intent[]{time,
                    new Intent(getContext(), SurveyWelcomeActivity.class).putExtra("SURVEY_WELCOME", new Gson().toJson(survey.getSurveyWelcome()))});
        }
        // Settings and About end the list, after the survey entry when there is one.
        add(R.string.drawer_settings, new Intent(getContext(), SettingActivity.class));
        add(R.string.drawer_about, new Intent(getContext(), AboutActivity.class));
    }
}
