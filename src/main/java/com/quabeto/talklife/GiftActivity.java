/*
 * Shows a grid of gifts the current user can give on a question, titled with the question author's
 * name. onCreate reads the author, the question id and an anonymity flag from the intent,
 * cancelling if any required value is missing, then requests the gift list for GiftListCallback.
 * showGifts fills the grid and turns a tap into a give-gift request for GiveGiftCallback.
 * finishWithResult closes the screen with RESULT_OK when given a non-null response.
 */
package com.quabeto.talklife;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabeto.talklife.model.CreatedBy;
import com.quabeto.talklife.model.GiftRepositoryDTO;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.common.core.GiftListCallback;
import app.common.core.GiveGiftCallback;
import app.shared.core.TouchFeedback;
import app.common.core.adapters.GiftAdapter;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiService;
import app.common.core.api.GiftListResponse;
import app.common.core.api.GiveGiftResponse;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.base.BaseActivity;
import app.shared.core.util.AppUtils;
import app.shared.core.util.ColorUtils;

import java.util.List;

import shared.media.SerializationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class GiftActivity extends BaseActivity {

    /**
     * Defaults to empty; onCreate cancels unless the intent supplies a non-empty id.
     */
    public String questionId = "";
    public TextView titleView;
    public GridView giftGrid;
    public GiftAdapter giftAdapter;
    public CreatedBy createdBy;
    public boolean isAnonymous = false;
    /**
     * Set on each accepted tap and cleared 2000 ms later, so further taps inside that window are
     * ignored.
     */
    public boolean clickLocked = false;

    @Override
    public String getScreenName() {
        return resolveString(R.string.gifts_list_screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Firebase Performance trace times onCreate and is stopped on every return path below.
        Trace trace = FirebasePerformance.getInstance().newTrace(GiftActivity.class.getSimpleName());
        trace.start();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v432_activity_gift);

        titleView = findViewById(R.id.tx_gift_title);
        giftGrid = findViewById(R.id.gv_gift);
        ImageView btnClosePopup = findViewById(R.id.btnClosePopup);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any failure reading the extras is printed and leaves the remaining fields at their
            // defaults, which the check below turns into a cancel.
            try {
                createdBy = (CreatedBy) extras.getSerializable("talklife.intent.talklife_createdby_parcelable");
                questionId = extras.getString("talklife.intent.talklife_question_id");
                String anonymous = extras.getString("talklife.intent.is.anonymous");
                // parseBoolean gives true only for "true", ignoring case; a missing extra parses
                // as false.
                isAnonymous = Boolean.parseBoolean(anonymous);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The caller gets RESULT_CANCELED with an empty intent, and the trace is stopped before
        // returning early.
        if (createdBy == null || questionId == null || questionId.equals("")) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            onBackPressed();
            trace.stop();
            return;
        }

        String displayName = "";
        // An anonymous question shows the localized anonymous label instead of the author's name;
        // a null display name becomes empty.
        if (!isAnonymous) {
            displayName = createdBy.getDisplayName();
            if (displayName == null) {
                displayName = "";
            }
        } else {
            displayName = getString(R.string.anonymous);
        }
        displayName = AppUtils.formatDisplayName(displayName);
        String titleStr = String.format(getString(R.string.v432_gift_title), displayName);
        SpannableString spannableString = new SpannableString(titleStr);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#00c770"));
        // The span covers the first occurrence of the name in the title. For example, if the title
        // came out as "Give Sam a gift", "Sam" starts at index 5 and the span covers 5 to 8. An
        // empty name gives an empty span at 0.
        spannableString.setSpan(foregroundColorSpan, titleStr.indexOf(displayName), titleStr.indexOf(displayName) + displayName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);

        btnClosePopup.setOnClickListener(v -> onBackPressed());
        btnClosePopup.setOnTouchListener(TouchFeedback.touchListener);

        showLoading();
        ApiClient client = ApiClient.getInstance(this);
        GiftListCallback callback = new GiftListCallback(this, this, true);
        if (AppConfigProvider.getInstance(client.context).getCurrentUser() != null) {
            JSONObject object = new JSONObject();
            RequestBody body;
            try {
                // The gift-list request sends only the current user's id as Id.
                object.put("Id", client.getUserId());
                body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
                trace.stop();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(client.context).getService();
            if (body != null) {
                Call<GiftListResponse> call = service.getGiftRepository(body);
                client.registerCall(callback, call);
                call.enqueue(callback);
            }
        }

        trace.stop();
    }

    /**
     * Installs a new adapter over list and a tap handler on the grid. An accepted tap dims the
     * cell, shows loading and sets clickLocked. 300 ms later it restores the cell and posts a
     * give-gift request wrapping the question id, the giver's id and the gift id, together with
     * the local time. The lock is released 2000 ms after the tap, however the request went.
     */
    public static void showGifts(GiftActivity activity, final List list) {
        activity.giftAdapter = new GiftAdapter(activity, list);
        activity.giftGrid.setAdapter(activity.giftAdapter);

        activity.giftGrid.setOnItemClickListener((parent, view, position, id) -> {
            if (activity.clickLocked) {
                return;
            }
            ColorUtils.setViewAlpha(view, 0.8F);
            activity.showLoading();
            activity.clickLocked = true;

            (new Handler()).postDelayed(() -> {
                ColorUtils.setViewAlpha(view, 1.0F);

                // The item is looked up from the adapter when the delayed task runs, using the
                // position captured at tap time.
                final GiftRepositoryDTO giftRepositoryDTO = activity.giftAdapter.items.get(position);
                activity.showLoading();
                ApiClient client = ApiClient.getInstance(activity);
                String giftId = giftRepositoryDTO.getId();
                GiveGiftCallback callback = new GiveGiftCallback(activity, activity, true);
                if (AppConfigProvider.getInstance(client.context).getCurrentUser() != null) {
                    JSONObject object = new JSONObject();
                    RequestBody body;
                    try {
                        JSONObject gift = new JSONObject();
                        gift.put("IdQuestion", activity.questionId);
                        gift.put("IdUserGiveGift", client.getUserId());
                        gift.put("IdGift", giftId);
                        object.put("LocalTime", SerializationUtils.getLocalTime());
                        object.put("Gift", gift);
                        body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a JSON failure no request is sent; the separate 2000 ms task still
                        // clears the click lock.
                        return;
                    }
                    ApiService service = ApiClientProvider.getInstance(client.context).getService();
                    if (body != null) {
                        Call<GiveGiftResponse> call = service.giveGift(body);
                        client.registerCall(callback, call);
                        call.enqueue(callback);
                    }
                }

            }, 300);

            (new Handler()).postDelayed(() -> activity.clickLocked = false, 2000);

        });
    }

    public static void finishWithResult(GiftActivity activity, GiveGiftResponse response) {
        // A null response leaves the activity open.
        if (response != null) {
            Intent intent = new Intent();
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void setupContentView() {
    }
}
