/*
 * Builds and runs the account settings screen. onCreate reads the current user and the app config
 * into an ordered list of Setting rows (group titles, clickable text and toggles), which a
 * SettingAdapter shows in a vertical RecyclerView. A SettingClickListener is attached to the
 * adapter, and nearly every handler is a static method that takes the activity explicitly. A
 * typical server-backed toggle shows loading, sends a small JSON body or a positional profile
 * update through the shared API client, and hands the requested value and the row to a callback.
 * Gradient and dark mode are stored locally and announced over EventBus, while purchase restore
 * and ad removal go through the billing manager and then send purchase receipts to the server.
 */
package com.quabeto.talklife;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.model.AppConfig;
import com.quabeto.talklife.model.EventBusType;
import com.quabeto.talklife.model.PurchasedItem;
import com.quabeto.talklife.model.Setting;
import com.quabeto.talklife.model.SettingChanged;
import com.quabeto.talklife.model.Users;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.shared.common.AppMessageListener;
import app.shared.common.BirthdayCallback;
import app.shared.common.CompletePurchaseCallback;
import app.shared.common.DeleteAccountCallback;
import app.shared.common.DisabledCallback;
import app.shared.common.EnabledCallback;
import app.shared.common.FlagToggleCallback;
import app.shared.common.ForceBreakCallback;
import app.shared.common.GenderSelectListener;
import app.shared.common.HiddenBirthdayCallback;
import app.shared.common.HiddenModeCallback;
import app.shared.common.HideCallback;
import app.shared.common.InvertedToggleCallback;
import app.shared.common.MessageEnabledCallback;
import app.shared.common.PopupListener;
import app.shared.common.RefreshUserCallback;
import app.shared.common.RemoveTriggeringPostsCallback;
import app.shared.common.SettingClickListener;
import app.shared.common.SignOutCallback;
import app.shared.common.UpdateNameCallback;
import app.shared.common.VerifyAdsCallback;
import app.shared.common.VerifyPurchasesCallback;
import app.shared.common.adapter.SettingAdapter;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import app.shared.core.base.BaseActivity;
import app.shared.common.base.MessageDialog;
import app.shared.common.dialog.ForceBreakDialog;
import app.shared.common.dialog.PasscodeDialog;
import app.shared.common.dialog.PopupDialog;
import app.shared.core.manager.AppConfigProvider;
import app.shared.common.manager.BillingManager;
import app.shared.core.manager.ChatManager;
import app.shared.common.manager.PurchaseCallback;
import app.shared.common.popup.AppMessageDialog;
import app.shared.common.popup.ChangePasswordDialog;
import app.shared.common.popup.GenderDialog;
import app.shared.core.theme.UsageTracker;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import shared.media.SerializationUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import timber.log.Timber;

public class SettingActivity extends BaseActivity {
    /**
     * Public so the static helpers below and the listener classes can reach the screen's views and
     * adapter through the activity they are given.
     */
    public RecyclerView recyclerView;
    /**
     * The adapter gets its clickListener at the end of onCreate; the static helpers call
     * notifyDataSetChanged on it after they edit a Setting in place.
     */
    public SettingAdapter settingsAdapter;
    /**
     * Root layout whose background is switched to the dark colour when dark mode is active, both
     * at creation and in toggleDarkMode.
     */
    public LinearLayout mainLayout;
    /**
     * Read only by onBackPressed: when true, the launching activity receives result code 101; when
     * false no result is set, so it gets the platform default of RESULT_CANCELED.
     */
    public boolean changed;

    /**
     * Backing rows for the adapter, in display order. Rows are edited in place (title or toggle
     * value) and the adapter is told to redraw; nothing here removes or reorders them after
     * onCreate.
     */
    public final List<Setting> settings = new ArrayList<Setting>();

    @Override
    public void setupContentView() {

    }

    @Override
    public void onBackPressed() {
        // The result must be set before finish(), because a result set after finishing is not
        // delivered.
        if (changed) {
            setResult(101);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Started before super.onCreate so the measured span covers base-class setup, layout
        // inflation and the whole row build, ending at trace.stop() at the bottom.
        Trace trace = FirebasePerformance.startTrace("SettingsActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        recyclerView = findViewById(R.id.rv_setting);
        mainLayout = findViewById(R.id.ll_main);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        // The adapter is created over the still empty list; rows are appended below and
        // notifyDataSetChanged is called once at the end instead of per insert.
        settingsAdapter = new SettingAdapter(this, settings);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(settingsAdapter);

        if (UsageTracker.getInstance(this).isDarkMode()) {
            mainLayout.setBackgroundResource(R.color.app_background_dark_mode);
        }
        // The current user is dereferenced straight away, so this screen requires a signed-in user
        // to be stored before it opens.
        Users user = AppConfigProvider.getInstance(this).getCurrentUser();
        // Each row key starts with gt_, ct_ or tt_, matching its type (group title, clickable
        // text, text toggle). The click listener receives these rows, so keys and order should
        // stay in step with it.
        settings.add(new Setting("gt_public_info", "Public Information", Setting.SettingType.GROUP_TITLE, false));
        settings.add(new Setting("ct_name", user.getDisplayName(), Setting.SettingType.CLICKABLE_TEXT, false));
        settings.add(new Setting("gt_private_info", "Private Information", Setting.SettingType.GROUP_TITLE, false));
        settings.add(new Setting("ct_email", user.getEmail(), Setting.SettingType.CLICKABLE_TEXT, false));
        // 0 is LoginActivity's NONE login type
        if (user.getLoginType() == 0) {
            settings.add(new Setting("ct_pass", "Change Password", Setting.SettingType.CLICKABLE_TEXT, false));
        }
        settings.add(new Setting("ct_birthday", user.getDateOfBirth(), Setting.SettingType.CLICKABLE_TEXT, false));
        settings.add(new Setting("tt_birthday", "Hide your birthday", Setting.SettingType.TEXT_TOGGLE, user.isHiddenBirthday()));

        String gender = genderOf(user);
        // A null or empty gender (including a user with no extension, via genderOf) shows the
        // placeholder string resource as the row title.
        if (TextUtils.isEmpty(gender)) {
            gender = getResources().getString(R.string.setting_sex_null);
        }
        settings.add(new Setting("ct_gender", gender, Setting.SettingType.CLICKABLE_TEXT, false));

        String passcode = AppConfigProvider.getInstance(this).getPasscode(user.getId());
        // The passcode toggle is on exactly when a non-empty passcode is stored for this user's
        // id; showPasscodeDialog recomputes it the same way after a change.
        boolean isSetPass = !TextUtils.isEmpty(passcode);
        settings.add(new Setting("tt_passcode", "Create Passcode", Setting.SettingType.TEXT_TOGGLE, isSetPass));

        settings.add(new Setting("gt_preferences", "Preferences", Setting.SettingType.GROUP_TITLE, false));

        Setting notificationSetting = new Setting("ct_notification_setting", "Notifications", Setting.SettingType.CLICKABLE_TEXT, false);
        notificationSetting.setShowArrow(true);
        settings.add(notificationSetting);

        boolean gradientFlag = AppConfigProvider.getInstance(this).isGradient();
        settings.add(new Setting("tt_gradient", "Gradients", Setting.SettingType.TEXT_TOGGLE, gradientFlag));

        settings.add(new Setting("ct_set_trigger", "Set Trigger Categories", Setting.SettingType.CLICKABLE_TEXT, false));
        // Both flags default to false when the user has no extension, so a missing extension shows
        // triggering posts as not removed and achievements as enabled.
        boolean isRemoveTriggerPost = false;
        boolean isDisabledAchievement =  false;
        if (user.getUserExtension() != null) {
            isRemoveTriggerPost = user.getUserExtension().isRemoveTriggeringPosts();
            isDisabledAchievement = user.getUserExtension().isDisabledAchievement();
        }
        settings.add(new Setting("tt_turn_off_trigger", "Turn Off Triggering Posts", Setting.SettingType.TEXT_TOGGLE, isRemoveTriggerPost));

        boolean isDisabledTrigger = user.isHideTrigger();
        settings.add(new Setting("tt_disable_trigger", "Disable Trigger Filters", Setting.SettingType.TEXT_TOGGLE, isDisabledTrigger));

        settings.add(new Setting("ct_muted_keywords", "Mute Custom Keywords", Setting.SettingType.CLICKABLE_TEXT, false));
        settings.add(new Setting("ct_hidden", "Manage Hidden Users", Setting.SettingType.CLICKABLE_TEXT, false));
        settings.add(new Setting("ct_block", "Manage Blocked Users", Setting.SettingType.CLICKABLE_TEXT, false));

        AppConfig appConfig = AppConfigProvider.getInstance(this).getAppConfig();
        // getPurchase() is dereferenced without a null check, unlike getAchievement() and
        // getDeleteAllPosts() below, so the config must always carry a purchase module.
        if (appConfig.getModules().getPurchase().isEnabled()) {
            boolean isHiddenModeFlag = false;
            if (user.getUserExtension() != null) {
                isHiddenModeFlag = user.getUserExtension().isHideBoostedPostMode();
            }
            settings.add(new Setting("tt_hide_boosted_post", "Hide Boosted Posts", Setting.SettingType.TEXT_TOGGLE, isHiddenModeFlag));
        }

        if (appConfig.getModules().getAchievement() != null && appConfig.getModules().getAchievement().isEnabled()) {
            // The toggle shows the inverse of the stored flag: isDisabledAchievement true makes
            // the Achievements toggle start off, and false makes it start on.
            settings.add(new Setting("tt_off_achievement", "Achievements", Setting.SettingType.TEXT_TOGGLE, !isDisabledAchievement));
        }

        settings.add(new Setting("gt_messaging_setting", "Messaging Settings", Setting.SettingType.GROUP_TITLE, false));

        boolean messageFlag = user.isChatDisabled();
        // Same inversion as achievements: a chat-disabled user sees All Messaging switched off.
        settings.add(new Setting("tt_off_message", "All Messaging", Setting.SettingType.TEXT_TOGGLE, !messageFlag));
        boolean isFollowModeFlag = false;
        boolean isNewConversationDisabled = false;
        boolean isEnterToSend = false;
        if (user.getUserExtension() != null) {
            isFollowModeFlag = user.getUserExtension().isEnabledMessageFollowingMode();
            isNewConversationDisabled = user.getUserExtension().isDisabledNewConversationMode();
            isEnterToSend = user.getUserExtension().isEnabledEnterToSendMode();
        }
        settings.add(new Setting("tt_follow_mode", "Following Only Mode", Setting.SettingType.TEXT_TOGGLE, isFollowModeFlag));
        // Stored as "disabled", shown as "enabled": isNewConversationDisabled false gives a New
        // Conversations toggle that starts on. updateNewConversationMode sends the inverse back.
        settings.add(new Setting("tt_new_conversation", "New Conversations", Setting.SettingType.TEXT_TOGGLE, !isNewConversationDisabled));
        settings.add(new Setting("tt_enter_to_send", "Enter To Send", Setting.SettingType.TEXT_TOGGLE, isEnterToSend));

        // Restore Purchases and its group title are shown under the same purchase-module check as
        // the Hide Boosted Posts toggle.
        if (appConfig.getModules().getPurchase().isEnabled()) {
            settings.add(new Setting("gt_in_app_purchase", "In-app Purchases", Setting.SettingType.GROUP_TITLE, false));
            settings.add(new Setting("ct_restore_purchase", "Restore Purchases", Setting.SettingType.CLICKABLE_TEXT, false));
        }
        settings.add(new Setting("gt_wellbeing", "Wellbeing", Setting.SettingType.GROUP_TITLE, false));
        settings.add(new Setting("ct_force_break", "Take A Break", Setting.SettingType.CLICKABLE_TEXT, false));

        // Danger zone
        settings.add(new Setting("gt_deactive_account", "Danger Zone", Setting.SettingType.GROUP_TITLE, false));
        // The Delete All Posts row needs the module to be present and enabled; Delete Account is
        // always shown.
        if (appConfig.getModules().getDeleteAllPosts() != null && appConfig.getModules().getDeleteAllPosts().isEnabled()) {
            settings.add(new Setting("ct_delete_post", "Delete All Posts", Setting.SettingType.CLICKABLE_TEXT, false));
        }
        settings.add(new Setting("ct_delete_account", "Delete Account", Setting.SettingType.CLICKABLE_TEXT, false));

        //Logout
        settings.add(new Setting("gt_log_out", "Log Out", Setting.SettingType.GROUP_TITLE, false));
        settings.add(new Setting("ct_log_out", "Log Out", Setting.SettingType.CLICKABLE_TEXT, false));

        // A single redraw after all rows are in place.
        settingsAdapter.notifyDataSetChanged();

        // The listener is attached only after the rows exist, so it never sees a half-built list.
        settingsAdapter.clickListener = new SettingClickListener(this);
        trace.stop();
    }

    /**
     * Confirms account deletion and, on OK, posts {"Id": userId} to the delete-account endpoint;
     * the result is handled by DeleteAccountCallback.
     */
    public static void showDeleteAccountDialog(SettingActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.msg_setting_delete_account));
        String okStr = activity.getResources().getString(R.string.str_ok);
        builder.setPositiveButton(okStr, (dialogInterface, i) -> {
            activity.showLoading();
            ApiClient apiClient = ApiClient.getInstance(activity);
            DeleteAccountCallback callback = new DeleteAccountCallback(activity, activity, true);
            // Nothing is sent when no current user is stored.
            if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
                JSONObject object = new JSONObject();
                RequestBody body;
                // JSONObject.put can throw JSONException; in that case the request is abandoned
                // and nothing is sent.
                try {
                    object.put("Id", apiClient.getUserId());
                    body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
                if (body != null) {
                    Call<ApiResponse> call = service.deleteAccount(body);
                    // The call is paired with its callback in the shared client before it is
                    // enqueued.
                    apiClient.registerCall(callback, call);
                    call.enqueue(callback);
                }
            }
        }).setNegativeButton("Cancel", null).show();


    }

    /**
     * Opens a text dialog prefilled with the row's current title (the display name) and, if the
     * input is valid and different, sends it as a profile update.
     */
    public static void showEditNameDialog(SettingActivity activity, Setting setting) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_edit_name, null);
        EditText nameEditText = dialogView.findViewById(R.id.et_name);
        nameEditText.setText(setting.getTitle());
        // The positive button gets an empty handler here and its real listener after show(),
        // because a builder handler always closes the dialog, while a listener set on the button
        // lets it stay open when the input is empty.
        alertDialogBuilder
                .setTitle(activity.getString(R.string.setting_edit_your_name))
                .setView(dialogView)
                .setPositiveButton(activity.getText(R.string.str_ok),
                        (dialog, id) -> {

                        })
                .setNegativeButton(activity.getText(R.string.cancel),
                        (dialog, id) -> dialog.cancel());

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // getButton only returns the button once the dialog has been shown, so this must follow
        // show().
        Button okBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        okBtn.setOnClickListener(view -> {
            // Input that is only whitespace is rejected with a message and the dialog stays open.
            if ("".equals(nameEditText.getText().toString().trim())) {
                activity.showMessage(activity.getString(R.string.msg_input_first_name_notify));
                return;
            }
            // The dialog closes before the unchanged-name check, so re-entering the same name
            // (after trimming, e.g. " Sam " against "Sam") closes it without a request.
            alertDialog.dismiss();

            String newName = nameEditText.getText().toString().trim();
            if (newName.equals(setting.getTitle())) {
                // if the input Name is same as original Name, then return
                return;
            }

            activity.showLoading();
            // Only the first positional argument (the name) is filled; the other slots are null or
            // 0L. UpdateNameCallback receives the row and the new name.
            ApiClient.getInstance(activity).updateProfile(newName, null, null, null, null, null, 0L, null, null, new UpdateNameCallback(activity, activity, true, setting, newName));
        });
    }

    /**
     * Sends {"Gender": newGender} to the gender endpoint. On success it updates the row title and
     * the stored user; on error it only hides loading, so the row keeps its old value.
     */
    public final void saveGender(final String newGender, final Setting setting) {
        showLoading();
        ApiClient apiClient = ApiClient.getInstance(this);
        ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(this, true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                setting.setTitle(newGender);
                Users user = AppConfigProvider.getInstance(SettingActivity.this).getCurrentUser();
                // Without a user extension the new gender is not recorded on the user; only the
                // row title changes, and the user is saved as it was.
                if (user.getUserExtension() != null) {
                    user.getUserExtension().setGender(newGender);
                }
                AppConfigProvider.getInstance(SettingActivity.this).saveUser(user);
                SettingActivity.this.settingsAdapter.notifyDataSetChanged();
                SettingActivity.this.hideLoading();
            }

            @Override
            public void onError(Call<ApiResponse> call, int statusCode, ApiResponse response) {
                SettingActivity.this.hideLoading();
            }
        };
        // Without a current user nothing is sent, and the callback is never called.
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            JSONObject object = new JSONObject();
            RequestBody body;
            try {
                object.put("Gender", newGender);
                body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (body != null) {
                Call<ApiResponse> call = service.updateGender(body);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }

    /**
     * Static entry point for code that holds only the activity, such as the gender-select
     * listener.
     */
    public static void setGender(SettingActivity activity, String gender, Setting setting) {
        activity.saveGender(gender, setting);
    }

    /**
     * Free-text gender entry, with the same deferred OK-button pattern as showEditNameDialog.
     */
    public static void showEditGenderDialog(SettingActivity activity, Setting setting) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_edit_gender, null);
        EditText genderEditText = dialogView.findViewById(R.id.et_gender);
        alertDialogBuilder
                .setTitle(activity.getString(R.string.setting_enter_your_gender))
                .setView(dialogView)
                .setPositiveButton(activity.getText(R.string.str_ok),
                        (dialog, id) -> {

                        })
                .setNegativeButton(activity.getText(R.string.cancel),
                        (dialog, id) -> dialog.cancel());

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        Button okBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        okBtn.setOnClickListener(view -> {
            if ("".equals(genderEditText.getText().toString().trim())) {
                activity.showMessage(activity.getString(R.string.msg_input_gender_notify));
                return;
            }
            alertDialog.dismiss();
            String newGender = genderEditText.getText().toString().trim();
            // Compared with the stored gender, not the row title, because the title may be the
            // placeholder. A null stored gender never equals the input, so any non-empty entry is
            // saved.
            String currentGender = genderOf(AppConfigProvider.getInstance(activity).getCurrentUser());
            if (newGender.equals(currentGender)) {
                // if the input Gender is same as original Gender, then return
                return;
            }
            activity.saveGender(newGender, setting);
        });
    }

    public static void showGenderDialog(final SettingActivity activity, final Setting setting) {
        // Adds the custom-gender label as the final choice; ArrayUtils.add returns a new array one
        // element longer than the resource array.
        String[] defGenders = activity.getResources().getStringArray(R.array.v151_gender_arr);
        final String currentGender = genderOf(AppConfigProvider.getInstance(activity).getCurrentUser());
        defGenders = ArrayUtils.add(defGenders, activity.getString(R.string.gender_custom));
        GenderDialog customGenderDialog = GenderDialog.newInstance("Select Gender", defGenders);
        // The listener receives the current gender so it can check a choice against it.
        customGenderDialog.genderSelectListener = new GenderSelectListener(activity, setting, currentGender);
        customGenderDialog.show(activity.getSupportFragmentManager(), "showChangeGender");
    }

    /** The user's gender, or null for a user whose extension is missing. */
    private static String genderOf(Users user) {
        return user.getUserExtension() != null ? user.getUserExtension().getGender() : null;
    }

    /**
     * Shows the password dialog; this row is only added for login type 0.
     */
    public static void showChangePasswordDialog(SettingActivity activity) {
        ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog();
        changePasswordDialog.show(activity.getSupportFragmentManager(), "ChangePasswordDialog");
    }

    public static void showBirthdayPicker(SettingActivity activity, final Setting setting) {
        // The stored birthday is read as yyyy-MM-dd; when it is empty or cannot be parsed, the
        // picker opens on today.
        String birthday = AppConfigProvider.getInstance(activity).getCurrentUser().getDateOfBirth();
        Date date;
        if (!TextUtils.isEmpty(birthday)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                date = sdf.parse(birthday);
            } catch (ParseException e) {
                date = new Date();
                e.printStackTrace();
            }
        } else {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        int mMonth = calendar.get(Calendar.MONTH);
        int mYear = calendar.get(Calendar.YEAR);

        // date picker dialog; the shown date is set by updateDate below
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                (view, year, month, day) -> {
                    Calendar cur = Calendar.getInstance();
                    final Calendar chosenBirthday = Calendar.getInstance();
                    chosenBirthday.set(year, month, day);

                    // Age is the difference in years, minus one if this year's day-of-year has not
                    // reached the birthday's. Today 1 June 2024 and a choice of 1 June 2008 gives
                    // 16 and is accepted; 2 June 2008 gives 16 - 1 = 15 and shows the under-16
                    // message with no request.
                    int age = cur.get(Calendar.YEAR) - chosenBirthday.get(Calendar.YEAR);
                    if (cur.get(Calendar.DAY_OF_YEAR) < chosenBirthday.get(Calendar.DAY_OF_YEAR)) {
                        age--;
                    }
                    boolean is16Older = (age >= 16);
                    if (!is16Older) {
                        // show error message
                        Toast.makeText(activity, R.string.msg_input_birthday_bigger_notify, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Built from the current instant, so besides the chosen date it carries the
                    // current time of day. The date is sent twice: formatted in the sixth slot and
                    // as epoch milliseconds in the seventh.
                    Calendar updateDatecalendar = Calendar.getInstance();
                    updateDatecalendar.set(Calendar.YEAR, year);
                    updateDatecalendar.set(Calendar.MONTH, month);
                    updateDatecalendar.set(Calendar.DAY_OF_MONTH, day);

                    activity.showLoading();
                    ApiClient.getInstance(activity).updateProfile(null, null, null, null, null, SerializationUtils.formatDate(updateDatecalendar.getTime()), updateDatecalendar.getTimeInMillis(), null, null, new BirthdayCallback(activity, activity, true, updateDatecalendar, setting));
                }
                , mDay, mMonth, mYear);
        // Year, month and day are set here explicitly before showing.
        datePickerDialog.updateDate(mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    public static void showPasscodeDialog(SettingActivity activity, Setting setting) {
        // The dialog's mode comes from the activity's getPasscodeMode.
        PasscodeDialog bottomSheetDialogFragment = new PasscodeDialog(activity.getPasscodeMode());

        // After any passcode change, the toggle is recomputed from storage rather than from the
        // dialog, so it is on only if a non-empty passcode now exists for the user.
        bottomSheetDialogFragment.passcodeUpdatedListener = () -> {
            Users user = AppConfigProvider.getInstance(activity).getCurrentUser();
            if (user == null) {
                return;
            }
            String passcode = AppConfigProvider.getInstance(activity).getPasscode(user.getId());
            setting.setToggleValue(!TextUtils.isEmpty(passcode));
            activity.settingsAdapter.notifyDataSetChanged();
        };
        bottomSheetDialogFragment.show(activity.getSupportFragmentManager(), "");
    }

    public static void openMutedKeywords(SettingActivity activity) {
        // Opens the custom muted-keywords screen; no result is expected back.
        Intent i = new Intent(activity, CustomMuteKeywordActivity.class);
        activity.startActivity(i);
    }

    public static void openNotificationSettings(SettingActivity activity) {
        // Opens the notification settings screen; no result is expected back.
        Intent i = new Intent(activity, NotificationSettingActivity.class);
        activity.startActivity(i);
    }

    /**
     * Asks for confirmation; YES calls the activity's logout, and NO just closes the dialog.
     */
    public static void showSignOutDialog(SettingActivity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // set dialog message
        String title = activity.getString(R.string.setting_sign_out_popup_title);
        alertDialogBuilder.setTitle(title);
        String content = activity.getString(R.string.setting_sign_out_popup_content);
        alertDialogBuilder.setMessage(content);

        alertDialogBuilder.setPositiveButton("YES", (dialog, which) ->
                activity.logout());
        alertDialogBuilder.setNegativeButton("NO", null);

        alertDialogBuilder.create().show();
    }

    public static void showConfirmDialog(SettingActivity activity) {
        // No title, an "Are you sure?" message, "No" and "Yes" as the two button labels;
        // AppMessageListener gets the activity to act on the answer.
        AppMessageDialog appMessageDialog = AppMessageDialog.newInstance(null, "Are you sure?", "No", "Yes");
        appMessageDialog.listener = new AppMessageListener(activity);
        appMessageDialog.show(activity.getSupportFragmentManager(), "AppMessagePopupDialog");
    }

    public static void showForceBreakDialog(SettingActivity activity) {
        // The dialog is given an empty argument bundle; ForceBreakCallback receives its result.
        ForceBreakDialog bottomSheetDialogFragment = new ForceBreakDialog();
        Bundle bundle = new Bundle();
        bottomSheetDialogFragment.setArguments(bundle);
        bottomSheetDialogFragment.listener = new ForceBreakCallback(activity);
        bottomSheetDialogFragment.show(activity.getSupportFragmentManager(), "showForceBreakDialog");
    }

    /**
     * Hides any loading indicator before refreshing, so a refresh started after a request does not
     * leave it showing.
     */
    public static void refreshActivity(SettingActivity activity) {
        activity.hideLoading();
        activity.refresh();

    }

    /**
     * Stored only on the device: the provider's in-memory flag and its saved preference are both
     * updated so that current and later reads agree.
     */
    public static void toggleGradient(SettingActivity activity, boolean selected, Setting setting) {
        // save the state directly without call api
        AppConfigProvider appConfigProvider = AppConfigProvider.getInstance(activity);
        appConfigProvider.gradient = selected;
        appConfigProvider.saveBoolean("IS_GRADIENT", selected, "TALKLIFE_DEFAULT_SETTING");
        setting.setToggleValue(selected);
        activity.settingsAdapter.notifyDataSetChanged();

        // Other screens listening on the default EventBus pick up the gradient change from this
        // event.
        EventBus.getDefault().post(SettingChanged.POST_GRADIENT);
    }

    public static void toggleDarkMode(SettingActivity activity, boolean selected, Setting setting) {
        // The choice is stored first. setDefaultNightMode then applies app-wide, and AppCompat
        // recreates started activities to pick up the new mode.
        AppConfigProvider.getInstance(activity).setDarkMode(selected);
        if (selected) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setting.setToggleValue(selected);
        // The dark background is applied only when the tracker reports dark mode; nothing here
        // sets a light background.
        if (UsageTracker.getInstance(activity).isDarkMode()) {
            activity.mainLayout.setBackgroundResource(R.color.app_background_dark_mode);
        }
        activity.settingsAdapter.notifyDataSetChanged();

        // Broadcast so other screens can restyle.
        EventBus.getDefault().post(SettingChanged.THEME);
    }

    public static void deleteAllPost(SettingActivity activity) {
        // The listener is given both the activity and the dialog it belongs to.
        PopupDialog popupDialog = new PopupDialog(activity);
        popupDialog.listener = new PopupListener(activity, popupDialog);
        popupDialog.show();
    }



    /**
     * IMPLEMENTATIONS
     */

    public static void onUpdateRemoveTriggeringPosts(SettingActivity activity, boolean selected, Setting setting) {
        activity.showLoading();
        ApiClient apiClient = ApiClient.getInstance(activity);
        RemoveTriggeringPostsCallback callback = new RemoveTriggeringPostsCallback(activity, activity, true, selected, setting);
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            JSONObject object = new JSONObject();
            RequestBody body;
            try {
                object.put("IsRemoveTriggeringPosts", selected);
                body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (body != null) {
                Call<ApiResponse> call = service.updateRemoveTriggeringPosts(body);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }

    /**
     * Sends {"IsHide": selected} to the hide-trigger endpoint; this backs the toggle built from
     * user.isHideTrigger().
     */
    public static void onUpdateHideTriggering(SettingActivity activity, boolean selected, Setting setting) {
        activity.showLoading();
        ApiClient apiClient = ApiClient.getInstance(activity);
        HideCallback callback = new HideCallback(activity, activity, true, selected, setting);
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            JSONObject object = new JSONObject();
            RequestBody body;
            try {
                object.put("IsHide", selected);
                body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (body != null) {
                Call<ApiResponse> call = service.updateHideTrigger(body);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }

    public static void openHiddenUsers(SettingActivity activity) {
        // No isHiddenMode extra is passed, so the target activity uses its own default;
        // openBlockedUsers passes false explicitly.
        Intent i = new Intent(activity, HiddenBlockUserActivity.class);
        activity.startActivity(i);
    }

    public static void openBlockedUsers(SettingActivity activity) {
        Intent i = new Intent(activity, HiddenBlockUserActivity.class);
        i.putExtra("isHiddenMode", false);
        activity.startActivity(i);
    }

    /**
     * Uses no request body: the endpoint called, enable or disable, carries the choice. Without a
     * current user nothing is sent.
     */
    public static void updateHiddenMode(SettingActivity activity, boolean selected, Setting setting) {
        activity.showLoading();
        ApiClient apiClient = ApiClient.getInstance(activity);
        HiddenModeCallback callback = new HiddenModeCallback(activity, activity, true, selected, setting);
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            Call<ApiResponse> call;
            if (selected) {
                call = service.enableHiddenMode();
            } else {
                call = service.disableHiddenMode();
            }
            apiClient.registerCall(callback, call);
            call.enqueue(callback);
        }
    }



    /**
     * IAP
     */

    public static void restoreAdsPurchases(SettingActivity activity) {
        // Loading is hidden on every branch that ends here, and otherwise left to
        // VerifyAdsCallback.
        activity.showLoading();

        BillingManager.getInstance(activity).log("SettingActivity call restoreAdsPurchases",
                ChatManager.Severity.DETAIL);

        BillingManager.getInstance(activity).queryInventory((s, inv) -> {
            // Any nonzero billing response counts as a failure; it is logged and the restore stops
            // without contacting the server.
            if (s.getResponseCode() != 0) {
                // Handle failure to query inventory.
                Timber.tag("SettingActivity").d("Failed to query inventory");
                BillingManager.getInstance(activity).log("SettingActivity can not get " +
                        "purchased Items error " + s.getDebugMessage(), ChatManager.Severity.BASIC);
                activity.hideLoading();
                return;
            }
            Timber.tag("SettingActivity").d("Query inventory was successful.");
            List<String> skus = new ArrayList<String>();
            for (Purchase pur : inv) {
                // Only the first product of each purchase is checked, and only "remove_ads"
                // purchases are kept. The list holds each purchase's original JSON receipt, not
                // product ids.
                String sku = pur.getProducts().get(0);
                if (sku.equals("remove_ads")) {
                    skus.add(pur.getOriginalJson());
                }
            }

            // With no matching purchase an error dialog is shown and nothing is sent; with one or
            // more, all receipts go to the server in a single verify call.
            if (skus.size() > 0) {
                ApiClient.getInstance(activity).verifyPurchases(skus, new VerifyAdsCallback(activity, activity, true, skus));
            } else {
                BillingManager.getInstance(activity).log("SettingActivity " +
                                "receiptionData is empty, do nothing",
                        ChatManager.Severity.DETAIL);
                activity.hideLoading();
                MessageDialog dlg = new MessageDialog("Error",
                        activity.getString(R.string.iap_no_purchase),
                        activity.getString(R.string.str_ok),
                        null, null);
                activity.showDialog(dlg);
            }
        });
    }

    /**
     * Collects receipts from two queries in sequence, the first inventory query and then
     * subscriptions, and verifies them together.
     */
    public static void restoreAllPurchases(SettingActivity activity) {
        activity.showLoading();

        BillingManager.getInstance(activity).log("SettingActivity call restoreAllPurchases",
                ChatManager.Severity.DETAIL);

        // Created outside both lambdas so the subscription callback can add to what the first
        // query collected.
        List<String> skus = new ArrayList<String>();
        BillingManager.getInstance(activity).queryInventory((s, inv) -> {
            if (s.getResponseCode() != 0) {
                // Handle failure to query inventory.
                Timber.tag("SettingActivity").d("Failed to query inventory");
                BillingManager.getInstance(activity).log("SettingActivity can not get " +
                        "purchased Items error " + s.getDebugMessage(), ChatManager.Severity.BASIC);
                activity.hideLoading();
                return;
            }

            // Unlike restoreAdsPurchases, every purchase is kept whatever its product.
            for (Purchase pur : inv) {
                skus.add(pur.getOriginalJson());
            }

            // Get subscription items
            BillingManager billingManager = BillingManager.getInstance(activity);
            // The subscription query is started only from inside the first query's success path,
            // so verification runs once, after both lists are in. A failure of either query aborts
            // with no verify call.
            PurchasesResponseListener subItemsCallback = (ss,
                                  subInv) -> {
                if (ss.getResponseCode() != 0) {
                    // Handle failure to query inventory.
                    Timber.tag("SettingActivity").d("Failed to query inventory");
                    BillingManager.getInstance(activity).log("SettingActivity " +
                            "can not get subscription purchased Items " +
                            "error " + ss.getDebugMessage(), ChatManager.Severity.BASIC);
                    activity.hideLoading();
                    return;
                }
                Timber.tag("SettingActivity").d("Query inventory was successful.");
                for (Purchase pur : subInv) {
                    skus.add(pur.getOriginalJson());
                }

                // Example: two purchases from the first query and one subscription send three
                // receipts; zero from both shows the no-purchase dialog.
                if (skus.size() > 0) {
                    ApiClient.getInstance(activity).verifyPurchases(skus,
                            new VerifyPurchasesCallback(activity,
                                    activity, true, skus));
                } else {
                    BillingManager.getInstance(activity).log("SettingActivity " +
                                    "receiptionData is empty, do nothing",
                            ChatManager.Severity.DETAIL);

                    activity.hideLoading();
                    MessageDialog dlg = new MessageDialog("Error",
                            activity.getString(R.string.iap_no_purchase),
                            activity.getString(R.string.str_ok),
                            null, null);

                    activity.showDialog(dlg);
                }
            };
            // "subs" is the billing library's subscription product type.
            billingManager.billingClient.queryPurchasesAsync("subs", subItemsCallback);
        });
    }

    /**
     * Starts a server transaction first; PurchaseCallback is given purchaseListener, which then
     * handles the store result. Without a current user nothing happens.
     */
    public static void buyRemoveAds(SettingActivity activity) {
        Users user = AppConfigProvider.getInstance(activity).getCurrentUser();
        if (user == null) {
            return;
        }

        BillingManager billingManager = BillingManager.getInstance(activity);
        BillingManager.BillingCallback purchaseListener = (responseCode, purchase) -> {
            // A zero response code is the success path; any other code goes to the error branch.
            if (responseCode == 0) {
                // Handle a successful purchase
                Timber.tag("SettingActivity").d("Purchase successful.");
                // The purchase is saved locally with the user id, item type and order id before
                // the server is told, so a local record exists even if the submit fails.
                PurchasedItem item = new PurchasedItem();
                item.setPurchase(purchase);
                item.setUserID(user.getId());
                // 1 is PurchasedItem.ItemType.REMOVE_ADS
                item.setItemType(1);
                item.setOrderId(purchase.getOrderId());
                //Save into local for next time use
                AppConfigProvider.getInstance(activity).savePurchasedItem(item);

                activity.showLoading();
                BillingManager.getInstance(activity).log("SettingActivity " +
                        "buyRemoveAdsItem productId remove_ads success: " +
                        "begin call completeCardIAPTransaction, - purchase : " + purchase, ChatManager.Severity.DETAIL);

                // Sends the product id, the purchase's original JSON and the order id;
                // CompletePurchaseCallback receives the purchase.
                ApiClient.getInstance(activity).submitPurchase(null, "remove_ads", null,
                        purchase.getOriginalJson(), item.getOrderId(), new CompletePurchaseCallback(activity,
                                activity, true, purchase));
            } else {
                //log error
                Timber.tag("SettingActivity").d("Error purchasing");
                // Code -100 is only logged and shows no dialog.
                if (responseCode == -100) {
                    BillingManager.getInstance(activity).log("SettingActivity " +
                                    "buyRemoveAdsItem productId remove_ads " +
                                    "error: call beginIAPTransaction API error",
                            ChatManager.Severity.BASIC);
                    return;
                }
                BillingManager.getInstance(activity).log("SettingActivity buyRemoveAdsItem " +
                                "productId remove_ads error: responseCode: " + responseCode,
                        ChatManager.Severity.BASIC);
                String message;
                // 7: item already owned
                if (responseCode == 7) {
                    message = activity.getResources().getString
                            (R.string.iap_item_already_purchased);
                    MessageDialog dlg = new MessageDialog("Error",
                            message,
                            activity.getString(R.string.str_ok),
                            null, null);

                    activity.showDialog(dlg);
                } else {

                    message = activity.getString(R.string.iap_error_purchase);
                    MessageDialog dlg = new MessageDialog("Error",
                            message,
                            activity.getString(R.string.str_ok),
                            null, null);

                    activity.showDialog(dlg);
                }
            }
        };
        activity.showLoading();
        billingManager.log("begin call beginIAPTransaction API buyRemoveAdsItem productId " + "remove_ads",
                ChatManager.Severity.DETAIL);
        // The billing manager's own context is used for the client here.
        ApiClient.getInstance(billingManager.context).beginIapTransaction(null, "remove_ads", null,
                new PurchaseCallback(billingManager, activity, true, activity, "remove_ads", purchaseListener));
    }

    /**
     * Marks ads removed on the current user object and notifies listeners over EventBus; without a
     * user it does nothing.
     */
    public static void markAdsRemoved(SettingActivity activity) {
        Users user = AppConfigProvider.getInstance(activity).getCurrentUser();
        if (user == null) {
            return;
        }
        user.setAdsRemoved(true);
        EventBus.getDefault().post(EventBusType.NOTIFY_DISABLE_ADS);
    }

    /**
     * Unlike the other requests, this one does not check for a current user before sending.
     */
    public static void signOut(SettingActivity activity) {
        activity.showLoading();
        ApiClient apiClient = ApiClient.getInstance(activity);
        SignOutCallback callback = new SignOutCallback(activity, activity, true);
        // empty JSON body
        RequestBody body = RequestBody.create(new JSONObject().toString(), MediaType.parse("application/json; charset=utf-8"));
        ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
        if (body != null) {
            Call<ApiResponse> call = service.signOut(body);
            apiClient.registerCall(callback, call);
            call.enqueue(callback);
        }
    }

    /**
     * Sends {"IsHiddenBirthday": selected}; the toggle was built from user.isHiddenBirthday().
     */
    public static void updateHiddenBirthday(SettingActivity activity, boolean selected, Setting setting) {
        activity.showLoading();
        ApiClient apiClient = ApiClient.getInstance(activity);
        HiddenBirthdayCallback callback = new HiddenBirthdayCallback(activity, activity, true, selected, setting);
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            JSONObject object = new JSONObject();
            RequestBody body;
            try {
                object.put("IsHiddenBirthday", selected);
                body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (body != null) {
                Call<ApiResponse> call = service.updateHiddenBirthday(body);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }
    public static void updateEnterToSend(SettingActivity activity, boolean selected, Setting setting) {
        activity.showLoading();
        // The toggle value goes in the fifth positional slot, with the other slots null or 0L.
        ApiClient.getInstance(activity).updateProfile(null,null,null,null,selected, null,0L,null,null,new FlagToggleCallback(activity, activity, true, selected, setting));
    }
    public static void updateNewConversationMode(SettingActivity activity, boolean selected, Setting setting) {
        activity.showLoading();
        // The toggle means "new conversations enabled" while the eighth slot takes the inverse:
        // switching it on sends false and switching it off sends true. InvertedToggleCallback gets
        // the toggle's own value.
        ApiClient.getInstance(activity).updateProfile(null,null,null,null,null, null,0L,!selected,null,new InvertedToggleCallback(activity, activity, true, selected, setting));
    }

    /**
     * The toggle means "achievements on", so the body carries the inverse: selected true sends
     * {"IsDisabled": false}.
     */
    public static void updateAchievementsDisabled(SettingActivity activity, boolean selected, Setting setting) {
        activity.showLoading();
        ApiClient apiClient = ApiClient.getInstance(activity);
        DisabledCallback callback = new DisabledCallback(activity, activity, true, selected, setting);
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            JSONObject object = new JSONObject();
            RequestBody body;
            try {
                object.put("IsDisabled", !selected);
                body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (body != null) {
                Call<ApiResponse> call = service.updateAchievementsDisabled(body);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }
    /**
     * Same {"IsEnabled": selected} body as updateChatEnabled, but sent to the message-enabled
     * endpoint and handled by MessageEnabledCallback.
     */
    public static void updateEnabled(SettingActivity activity, boolean selected, Setting setting) {
        activity.showLoading();
        ApiClient apiClient = ApiClient.getInstance(activity);
        MessageEnabledCallback callback = new MessageEnabledCallback(activity, activity, true, selected, setting);
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            JSONObject object = new JSONObject();
            RequestBody body;
            try {
                object.put("IsEnabled", selected);
                body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (body != null) {
                Call<ApiResponse> call = service.updateMessageEnabled(body);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }

    /**
     * Sends {"IsEnabled": selected} to the chat-enabled endpoint; EnabledCallback gets the
     * requested value and the row.
     */
    public static void updateChatEnabled(SettingActivity activity, boolean selected, Setting setting) {
        activity.showLoading();
        ApiClient apiClient = ApiClient.getInstance(activity);
        EnabledCallback callback = new EnabledCallback(activity, activity, true, selected, setting);
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            JSONObject object = new JSONObject();
            RequestBody body;
            try {
                object.put("IsEnabled", selected);
                body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (body != null) {
                Call<ApiResponse> call = service.updateChatEnabled(body);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }

    /**
     * Reloads the user from the server; this callback is constructed with false where the other
     * requests pass true.
     */
    public static void refreshUser(SettingActivity activity) {
        activity.showLoading();
        ApiClient.getInstance(activity).refreshUser(new RefreshUserCallback(activity, activity, false));
    }

}
