/*
 * Takes the SMS code sent for a cellphone change and verifies it with the server, using the code
 * id and request payload passed in by MemberChangeCellphoneAty. A countdown started on entry
 * blocks resending until it ends. A resend posts the stored payload again, replaces codeId and
 * restarts the countdown. A successful verification closes the number-entry screen and shows a
 * dialog whose button opens ArcUploadAty and finishes this one. Back presses, from the key or the
 * on-screen icon, open a cancel dialog instead of leaving directly.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.request.OtpVerifyRequest2;
import com.quadanix.eui.request.PhoneChangeRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.util.SmsCodeCancelDialog;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberChangeCellphoneCodeAty extends BaseScreenActivity {

	/**
	 * Set to this instance in resetState and used as the context for requests, dialogs and the
	 * progress spinner.
	 */
	private Activity activity;
	private EditText codeEdit;
	private Button verifyButton, resendButton;

	private boolean codeValid;
	/**
	 * codeId starts as the id from the intent and is replaced by each successful resend.
	 * newCellphoneData is the request payload, reused unchanged for every resend.
	 */
	private String codeId, enteredCode, newCellphoneData;
	private TextView countdownText, codeDisplayText;
	private ImageView underlineView;
	/**
	 * True when a resend is allowed. It is cleared while a countdown runs and set again when the
	 * countdown finishes.
	 */
	private boolean canResend = true;

	private PhoneChangeRequest phoneChangeRequest;
	private CompleteDialog alertDialog7;
	private OtpVerifyRequest2 codeVerifyRequest;

	/**
	 * Builds a new verify request on every tap from the latest entered code and the current
	 * codeId.
	 */
	private void verifyCode() {

		// The spinner is shown before validation, so the failed-validation branch has to dismiss
		// it before returning.
		showProgress(activity);
		codeVerifyRequest = new OtpVerifyRequest2(activity);
		codeVerifyRequest.setCode(enteredCode);
		codeVerifyRequest.setCodeId(codeId);
		// validateOtp() yields a string resource id, or 0 when the input is valid
		if (codeVerifyRequest.validateOtp() != 0) {
			dismissProgress();
			showNotice(activity, getResources().getString(
					codeVerifyRequest.validateOtp()));
			return;
		}

		HttpApi.post(
				codeVerifyRequest.getEndpoint(),
				codeVerifyRequest.toPayload(),
				new ApiCallback.StringCallback() {

					@Override
					public void onSuccess(String response) {
						try {
							dismissProgress();
							JSONObject responseObject = new JSONObject(response);
							int status = responseObject.getInt("status");
							switch (status) {
								// Status 0 shows the server message and leaves the user on this
								// screen to try again.
								case 0:
									showNotice(activity,
											responseObject.getString("alertMsg"));
									break;
								case 1:
									alertDialog7 = new CompleteDialog(activity);
									// Falls back to local strings when the response lacks
									// alertTitle or alertMsg. The dialog cannot be dismissed, so
									// its button is the only way forward.
									alertDialog7
											.setTitleText(responseObject
													.optString(
															"alertTitle",
															getString(R.string.dialog_member_change_send_notice)))
											.setContent(responseObject
													.optString(
															"alertMsg",
															getString(R.string.dialog_member_change_send_content)))
											.setButtonText(getString(R.string.tools_ok))
											.setOkListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													alertDialog7.dismiss();
													Intent intent = new Intent();
													intent.setClass(activity,
															ArcUploadAty.class);
													intent.putExtra(
															"ARC_UPLOAD_TYPE",
															"UPLOAD_TYPE_RESEND");
													startActivity(intent);
													activity.overridePendingTransition(
															R.anim.slide_in_bottom,
															R.anim.no_amin);
													// This screen finishes only when the user taps the
													// dialog button, after the upload screen has been
													// started.
													finish();
												}
											}).setDismissable(false).show();
									// Closes the number-entry screen at once through its static
									// reference, while the dialog is still showing.
									MemberChangeCellphoneAty.finishCurrent();
									break;
							}
						} catch (Exception e) {
							Logger.logError(e.toString());
							showDataError(activity, "002");
						}
					}

					@Override
					public void onFailure(Call call, Exception e) {
						dismissProgress();
						showNetworkError(activity, e);
					}
				});
	}

	/**
	 * Runs one countdown of AppConstants.countdownTime milliseconds, updating the label each
	 * second. It returns early while a countdown is running, so timers do not stack.
	 */
	private void startCountdown() {

		if (!canResend)
			return;

		new CountDownTimer(AppConstants.countdownTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The remaining milliseconds are shown as whole seconds rounded down, so 59500 ms
				// shows as 59.
				String remain_time = String.format(
						getString(R.string.regist_step6_otp_reciprocal),
						String.valueOf(millisUntilFinished / 1000));
				countdownText.setText(remain_time);
			}

			@Override
			public void onFinish() {
				canResend = true;
				resendButton.setBackgroundResource(R.drawable.background_btn_yellow_8);
				countdownText.setVisibility(View.INVISIBLE);
			}
		}.start();

		// The flag, button and label change right after the timer starts; onFinish later restores
		// the flag and button and hides the label.
		canResend = false;
		resendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
		countdownText.setVisibility(View.VISIBLE);
	}

	private void resendCode() {

		// Does nothing while a countdown is running.
		if (!canResend)
			return;

		showProgress(activity);
		// A fresh request object supplies only the endpoint; the body is the payload string
		// received from the previous screen.
		phoneChangeRequest = new PhoneChangeRequest(activity);
		HttpApi.post(phoneChangeRequest.getEndpoint(),
				newCellphoneData, new ApiCallback.StringCallback() {
					
					@Override
					public void onSuccess(String response) {
						dismissProgress();
						try {
							JSONObject responseObject = new JSONObject(
									response);
							int status = responseObject.getInt("status");
							switch (status) {
							// Status 0 shows the server's alert and keeps the current codeId.
							case 0:
								showAlert(
										activity,
										responseObject
												.getString("alertTitle"),
										responseObject
												.getString("alertMsg"));
								break;

							case 1:
								JSONObject jo = new JSONObject(
										responseObject.getString("data"));
								// The new id replaces the old one so the next verification is
								// paired with the code just sent, and the countdown blocks
								// resending again.
								codeId = jo.getString("codeID");
								startCountdown();
								break;
							}
						} catch (Exception e) {
							Logger.logError(e.toString());
							showDataError(activity, "002");
						}
					}
					
					@Override
					public void onFailure(Call call, Exception e) {
						dismissProgress();
						showNetworkError(activity, e);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_change_cellphone_code);
		this.resetState();
		this.initViews(savedInstanceState);
		this.initFlow();
	}

	@Override
	protected void resetState() {
		
		activity = this;
		// Both extras are set by MemberChangeCellphoneAty before it starts this screen.
		codeId = getIntent().getStringExtra("DATA_CODE_ID");
		newCellphoneData = getIntent().getStringExtra("DATA_CHANGE_CELLPHONE_DATA");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		codeEdit = (EditText) findViewById(R.id.edt_member_change_cellphone_code_code);
		verifyButton = (Button) findViewById(R.id.btn_member_change_cellphone_code_send);
		resendButton = (Button) findViewById(R.id.btn_member_change_cellphone_code_resend);
		countdownText = (TextView) findViewById(R.id.tv_member_change_cellphone_code_time);
		codeDisplayText = (TextView) findViewById(R.id.tv_member_change_cellphone_code_code);
		underlineView = (ImageView) findViewById(R.id.iv_member_change_cellphone_code_line);

		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				enteredCode = codeEdit.getText().toString();
				// codeValid only tracks whether the field is non-empty. validateOtp in verifyCode
				// does the actual check.
				if (enteredCode.length() == 0) {

					// Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel size returned
					// by getDimensionPixelSize.
					codeEdit.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_size_normal));
					underlineView.setBackgroundResource(R.color.background_under_line_gray);
					codeDisplayText.setVisibility(View.INVISIBLE);
					codeValid = false;
					verifyButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
				} else {

					codeEdit.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_code));
					underlineView.setBackgroundResource(R.color.red);
					codeDisplayText.setVisibility(View.VISIBLE);
					codeValid = true;
					verifyButton.setBackgroundResource(R.drawable.bg_btn_red_8);
				}
			}
		});
	}

	@Override
	protected void initFlow() {

		// The first code was already sent by the previous screen, so the countdown starts as soon
		// as this screen opens.
		this.startCountdown();
	}

	@Override
	public void onBackPressed() {

		// Opens a cancel dialog instead of finishing this screen; the on-screen back icon is
		// routed here too.
		SmsCodeCancelDialog.showSmsCancelDialogWithPolicy(
				activity, "SMS_CODE_TYPE_CHANGE_CELLPHONE", true);
	}

	/**
	 * Dispatches clicks from the layout by view id: back opens the cancel dialog, and resend and
	 * verify call their methods.
	 */
	public void onClick(View view) {

		Intent intent = new Intent();
		int id = view.getId();
		switch (id) {
			case R.id.iv_member_change_cellphone_code_back:
				this.onBackPressed();
				break;
			case R.id.btn_member_change_cellphone_code_resend:
				this.resendCode();
				break;
			case R.id.btn_member_change_cellphone_code_send:
				this.verifyCode();
		}
	}
}
