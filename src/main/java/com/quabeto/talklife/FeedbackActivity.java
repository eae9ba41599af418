/*
 * Shows a feedback form whose comment box starts disabled behind a "tap to comment" area. Tapping
 * that area, its text or its button reveals and enables the box, opens the keyboard and hides the
 * tap area. Submit sends the comment and the "MOD_ID" extra to sendFeedback; success shows a toast
 * and closes the screen, and an error only hides the loading indicator. When a MOD_ID is supplied,
 * the caption is replaced with moderator-specific text.
 */
package com.quabeto.talklife;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import app.shared.core.base.BaseActivity;
import app.shared.core.util.ColorUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	public EditText commentEdit;
	public View tapLayout;
	/**
	 * Read from the "MOD_ID" intent extra; it may be null when the screen is not about a
	 * moderator.
	 */
	public String modId;

	@Override
	public String getScreenName() {
		return getString(R.string.feedback_screen);
	}

	@Override
	public void setupContentView() {

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit_btn:
				// A whitespace-only comment counts as empty and gets the toast below instead of a
				// request.
				if (!TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
					showLoading();
					ApiClient apiClient = ApiClient.getInstance(this);
					// The untrimmed text is sent, so this second emptiness check passes whenever
					// the trimmed check above did.
					String content = commentEdit.getText().toString();
					ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(FeedbackActivity.this, true) {
						@Override
						public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
							// Order on success is toast, hide loading, then close the screen.
							Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_sent), Toast.LENGTH_SHORT).show();
							hideLoading();
							finish();
						}

						@Override
						public void onError(Call<ApiResponse> call, int errorCode, ApiResponse response) {
							hideLoading();
						}
					};
					if (!TextUtils.isEmpty(content)) {
						JSONObject body = new JSONObject();
						RequestBody requestBody;
						try {
							// When modId is null, org.json's put with a null value removes the
							// key, so the body then carries only "Content".
							body.put("FeedbackedUserId", modId);
							body.put("Content", content);
							requestBody = RequestBody.create(body.toString(), MediaType.parse("application/json; charset=utf-8"));
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
						if (requestBody != null) {
							Call<ApiResponse> call = service.sendFeedback(requestBody);
							apiClient.registerCall(callback, call);
							call.enqueue(callback);
						}
					}
				}else{
					Toast.makeText(this, getString(R.string.feedback_empty_comment), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.close_feedback:
				finish();
				break;
			case R.id.rl_feedback_tap:
			case R.id.tap_for_cmt_txt:
			case R.id.tap_for_cmt_btn:
				commentEdit.setVisibility(View.VISIBLE);
				commentEdit.setEnabled(true);
				// The keyboard call is guarded so that a failure still lets the tap area be hidden
				// below.
				try {
                    ColorUtils.showKeyboard(this, commentEdit);
                }catch (Exception e){
				    e.printStackTrace();
                }
				tapLayout.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The performance trace spans the whole of onCreate and is stopped at its end.
		Trace trace = FirebasePerformance.startTrace("FeedbackActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);


		Button submitButton = (Button) findViewById(R.id.submit_btn);
		ImageButton closeButton = (ImageButton) findViewById(R.id.close_feedback);

		TextView captionView = (TextView) findViewById(R.id.iv_feedback_caption);

		tapLayout = findViewById(R.id.rl_feedback_tap);
		TextView tapForCmtTxt = (TextView) findViewById(R.id.tap_for_cmt_txt);

		commentEdit = (EditText) findViewById(R.id.comment_edit);
		// The box stays disabled until one of the three tap targets enables it in onClick.
		commentEdit.setEnabled(false);

		findViewById(R.id.tap_for_cmt_btn).setOnClickListener(this);
		findViewById(R.id.tap_for_cmt_txt).setOnClickListener(this);
		tapLayout.setOnClickListener(this);

		submitButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		Typeface allerRegular = Typeface.createFromAsset(getAssets(), "fonts/Aller-Regular.ttf");
		tapForCmtTxt.setTypeface(allerRegular);

		modId = getIntent().getStringExtra("MOD_ID");

		// An absent or empty MOD_ID leaves the layout's default caption in place.
		if (!TextUtils.isEmpty(modId)) {
			captionView.setText("We really appreciate your feedback on this moderator! Any feedback you share with us will remain private and confidential. We appreciate you taking the time to support Kindspace");
		}

		trace.stop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch event unconsumed, so normal view handling continues.
		return false;
	}
}
