/*
 * Runs the screen where the user types a login safety code and submits it to the server. While the
 * user types, a text watcher restyles the input, underline, hint and send button. On send, a
 * DeviceInfoRequest2 is built from the intent's code id and the typed code, checked locally, and
 * then posted. A server status of 1 stores the session values as preferences, opens MainAty and
 * closes both this screen and the login screen. A status of 0 shows a server-supplied alert. On
 * start, an image layout fades in over one second, and three seconds after that the loading layout
 * is hidden.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.request.DeviceInfoRequest2;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.SmsCodeCancelDialog;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class LoginSafetyCodeAty extends BaseScreenActivity {
	private Activity activity;
	private LinearLayout loadingLayout;
	private LinearLayout imageLayout;
	private TextView hintView;
	private EditText codeInput;
	private ImageView underlineView;
	private Button sendButton;
	/**
	 * Read from the IS_FACEBOOK_LOGIN extra and stored as "1" or "0" under facebook_Login after a
	 * successful login.
	 */
	private boolean facebookLogin = false;
	private DeviceInfoRequest2 codeRequest;
	private ConfirmDialog2 messageDialog;
	/**
	 * Code id from the DATA_CODE_ID extra, passed to the request with each send; it is null when
	 * the extra is absent.
	 */
	private String dataCodeId;
	/**
	 * Set by the text watcher: true while the input holds at least one character.
	 */
	private boolean hasCode;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_safety_code);

		// Order matters: initViews must run before startAnimation, because startAnimation uses
		// imageLayout, which stays null until initViews looks it up.
		resetState();
		initViews(savedInstanceState);
		startAnimation();
	}

	protected void resetState() {
		activity = this;
		facebookLogin = getIntent().getBooleanExtra("IS_FACEBOOK_LOGIN", false);
		dataCodeId = getIntent().getStringExtra("DATA_CODE_ID");
	}

	protected void startAnimation() {
		// Both animations are created together, so a null fade-out means neither exists yet.
		if(fadeOutAnimation == null) {
			initAnimations();
		}
		// setAnimation attaches the fade-in to the view, so it plays when the layout is next drawn
		// rather than being started explicitly.
		imageLayout.setAnimation(fadeInAnimation);
	}

	private void initAnimations() {
		fadeOutAnimation = new AlphaAnimation(1f, 0f);
		fadeOutAnimation.setDuration(200);// 設置動畫顯示時間  
		// With fill disabled, the view falls back to its normal opacity once the animation ends.
		fadeOutAnimation.setFillAfter(false);
		fadeOutAnimation.setFillEnabled(false);
		fadeOutAnimation.setRepeatCount(0);

		fadeInAnimation = new AlphaAnimation(0f, 1f);
		fadeInAnimation.setDuration(1000);
		fadeInAnimation.setFillAfter(false);
		fadeInAnimation.setFillEnabled(false);
		fadeInAnimation.setRepeatCount(0);

		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Timeline: a 1000 ms fade-in, then a 3000 ms delay, so the loading layout goes
				// away about four seconds after the fade-in starts.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingLayout.setAnimation(fadeOutAnimation);
						// The 200 ms fade-out is attached, and the view is then set GONE, so it
						// stops taking layout space.
						loadingLayout.setVisibility(View.GONE);
					}
				}, 3 * 1000);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	protected void initViews(Bundle savedInstanceState) {
		hintView = (TextView) findViewById(R.id.tv_login_safety_code);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_login_safety_code_lodding);
		imageLayout = (LinearLayout) findViewById(R.id.ll_login_safety_code_img);
		codeInput = (EditText) findViewById(R.id.edt_login_safety_code);
		underlineView = (ImageView) findViewById(R.id.iv_login_safety_code_line);
		sendButton = (Button) findViewById(R.id.btn_login_safety_send);

		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty input uses the normal text size, a gray underline, a hidden hint and a
				// gray button. Any text switches to the larger code size, a red underline, a
				// visible hint and a red button.
				if (codeInput.getText().length() == 0) {
					codeInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimensionPixelSize(R.dimen.text_size_normal));
					underlineView.setBackgroundResource(R.color.background_under_line_gray);//Gray
					hintView.setVisibility(View.INVISIBLE);
					hasCode = false;
					sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
				} else {
					codeInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimensionPixelSize(R.dimen.text_code));
					underlineView.setBackgroundResource(R.color.red);//Red
					hintView.setVisibility(View.VISIBLE);
					hasCode = true;
					sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
				}
			}
		});
	}

	public void onClick(View view){
		Intent intent = new Intent();
		// Dispatches by clicked view id; ids not listed here do nothing.
		switch (view.getId()) {
			case R.id.iv_login_safety_code_close://close
			onBackPressed();
			break;

			case R.id.btn_login_safety_send://Send Verification Code
				sendCode();
				break;
			case R.id.tv_login_safety_code_help:
				intent.setClass(activity, LoginSafetyHelpAty.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the screen; it shows the SMS-cancel dialog, and that dialog decides
		// what happens next.
		SmsCodeCancelDialog.showSmsCancelDialogWithPolicy(activity,
				"SMS_CODE_TYPE_FORGET_PASSWORD", false);
	}

	private void sendCode() {
		// Progress is shown first, so the early return on a failed check has to dismiss it.
		showProgress(activity);
		codeRequest = new DeviceInfoRequest2(activity);
		codeRequest.setCodeID(dataCodeId);
		codeRequest.setSmsCode(codeInput.getText().toString());
		// checkSmsCode returns 0 when the code passes and otherwise a string resource id, which is
		// used as the notice text.
		if(codeRequest.checkSmsCode() != 0) {
			dismissProgress();
			showNotice(activity, getResources().getString(codeRequest.checkSmsCode()));
			return;
		}

		HttpApi.post(codeRequest.getUrl(), codeRequest.toRequestString(), new ApiCallback.StringCallback() {
			@Override
			public void onSuccess(String data) {
				dismissProgress();

				try {
					JSONObject response = new JSONObject(data);
					int status = response.getInt("status");

					// Only statuses 0 and 1 are handled; any other status just leaves the screen
					// as it is, with progress already dismissed.
					switch (status) {
					case 0:
						// 寫入alert處理，檢查流程status
						showAlert(response.getString("alertTitle"), response.getString("alertMsg"));
						break;
					case 1://The validation code is successful and logged in
						// Preferences are written one at a time, so an exception here (for
						// example, a missing lastName) leaves the earlier ones saved. It is only
						// logged, and the screen stays open.
						try {
							AppUtils.savePreference(activity, "isTransferApply", "0");
							JSONObject dataObject = new JSONObject(response.getString("data"));
							AppUtils.savePreference(activity, "token",
									dataObject.getString("token"));
							AppUtils.savePreference(activity, "login_status",
									"1");
							AppUtils.savePreference(activity, "facebook_Login",
									facebookLogin?"1":"0");
							AppUtils.savePreference(activity, "ARC", dataObject.getString("resudeNum"));
							// Joins the names with one space, e.g. firstName "A" and lastName "B"
							// give "A B".
							AppUtils.savePreference(activity, "UserName", dataObject.getString("firstName") + " " +dataObject.getString("lastName"));
							AppUtils.savePreference(activity, "UserLastName", dataObject.getString("lastName"));
							AppUtils.savePreference(activity, "UserFirstName", dataObject.getString("firstName"));

							Intent intent = new Intent();
							intent.setClass(activity, MainAty.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
							// This activity is finished, and LoginAty is also asked to finish
							// through its static method, so going back from MainAty does not
							// return to either screen.
							finish();

							LoginAty.finishLoginActivity();
						} catch (Exception e) {
							Logger.logError(e.toString());
						}

						break;
					}

				} catch (Exception ex) {
					Logger.logError(ex.toString());
					showDataError(activity, "002");
				}
			}

			@Override
			public void onFailure(Call call, final Exception e) {
				// Transport failures dismiss the progress and pass the exception to the shared
				// network-error display.
				dismissProgress();
				showNetworkError(activity, e);
			}
		});
	}

	public void showAlert(String title, String content) {
		// A new dialog is built on each call and cannot be dismissed. Its buttons read resend and
		// cancel, with cancel behavior set by setFinishOnCancel(true, false).
		messageDialog = new ConfirmDialog2(activity);
		messageDialog.setDialogTitle(title)
				.setContent(content)
				.setOkText(getResources().getString(R.string.login_safety_code_send_resend))
				.setCancelText(getResources().getString(R.string.tools_cancle))
				.setFinishOnCancel(true, false)
				.setDismissible(false)
				.show();
	}
}
