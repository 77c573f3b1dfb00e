/*
 * Collects the phone number, ARC number and country code for a Facebook-based sign-up, then asks
 * the server to send a verification code. Facebook profile values arrive as intent extras in
 * resetState; the text watcher and policy checkbox listener keep canSubmit and the send button
 * colour in step with the inputs. Country and policy choices come back from child screens through
 * onActivityResult. Pressing send builds a RegisterRequest3, validates it, confirms the number in
 * a dialog and posts it; on success the payload and returned codeID go to RegistFbStep2CodeAty.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.request.RegisterRequest3;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class RegistFbStep1PhoneAty extends BaseScreenActivity {
	// Kept static so later registration steps can close this screen
	private static Activity instance;
	private Button countryButton, sendButton;
	private CheckBox policyCheckBox;
	private EditText phoneEditText, arcEditText;
	/**
	 * Parallel arrays from resources: the same index gives a country's display name and its
	 * dialing code, so both must keep the same length and order.
	 */
	private String[] countryNames, countryCodes;
	/**
	 * True only while the phone field, ARC field and policy checkbox all pass the check in the
	 * watcher or checkbox listener; confirmPhone does nothing while it is false.
	 */
	private boolean canSubmit = false;

	private RegisterRequest3 registParams;
	private ConfirmDialog confirmDialog;

	private String phoneNumber, arcNumber, countryCode;

	/**
	 * Copied from the launching intent in resetState; getStringExtra gives null for any extra that
	 * was not supplied.
	 */
	private String
		facebookAccount, facebookId, facebookToken, facebookLastName,
		facebookFirstName, facebookGender, facebookEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_step1_verification_cellphone_new_fb);

		// resetState must run first: it creates textWatcher and loads the country arrays, which
		// bindViews and setDefaultCountry then use.
		resetState();
		bindViews(savedInstanceState);
		setDefaultCountry();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	public void onClick(View view) {
		Intent intent = new Intent();
		// A nonzero requestId means a child screen is started for a result; the send button leaves
		// it at 0, and the back button returns before reaching that step.
		int requestId = 0;
		switch (view.getId()) {

			case R.id.btn_regist_step1_phoneCountry:
				intent.setClass(instance, CountryPhoneCodeAty.class);
				requestId = 202;
				break;
			case R.id.btn_regist_step1_send:
				confirmPhone();
				break;
			case R.id.tv_regist_step1_policy:
				intent.setClass(instance, RegistStep2PolicyAgreementAty.class);
				requestId = 201;
				break;
			case R.id.iv_regist_step1_back:
				finish();
				overridePendingTransition(0, R.anim.slide_out_right);
				return;
		}

		if (requestId != 0) {
			startActivityForResult(intent, requestId);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 202:
					// The returned index selects from both country arrays; a missing extra falls
					// back to 0, the same entry setDefaultCountry uses.
					int id = data.getExtras().getInt("DATA_COUNTRY_CODE_ID", 0);
					countryButton.setText(countryNames[id] + countryCodes[id]);
					countryCode = countryCodes[id];
					break;
				case 201:
					// setChecked fires the checkbox listener when the state changes, so agreeing
					// here also recomputes canSubmit and the button colour.
					policyCheckBox.setChecked(data.getExtras().getBoolean("IS_AGREE_POLICY", false));
					break;
			}
		}
	}

	/**
	 * Closes the screen held in instance; nothing happens if no instance has been created yet.
	 */
	public static void finishRegistration() {
		if(instance != null) {
			instance.finish();
		}
	}

	private void confirmPhone() {
		if (!canSubmit) return;

		registParams = new RegisterRequest3(instance);
		registParams.setFacebookAccount(facebookAccount);
		registParams.setFacebookId(facebookId);
		registParams.setFacebookToken(facebookToken);
		registParams.setFirstName(facebookFirstName);
		registParams.setLastName(facebookLastName);
		registParams.setGender(facebookGender);
		registParams.setEmail(facebookEmail);
		registParams.setCellphone(phoneNumber);
		registParams.setCountryCode(countryCode);
		registParams.setResidueNum(arcNumber);

		// A nonzero result from validate is a string resource id naming the problem; it is shown
		// as a notice and nothing is sent.
		if (registParams.validate() != 0) {
			dismissProgress();
			showNotice(instance, getResources().getString(registParams.validate()));
			return;
		}

		confirmDialog = new ConfirmDialog(instance);
		confirmDialog
			.setTitleText(getString(R.string.tools_notice))
			.setContentText(String.format(getString(R.string.dialog_cellphone_confirm), phoneEditText.getText().toString()))
			.setOkButton(getString(R.string.tools_ok), new OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmDialog.dismiss();
					// The request is sent only after the user confirms; cancelling leaves the form
					// as it is.
					requestVerificationCode();
				}
			})
			.setCancelText(getString(R.string.tools_cancle))
			.setDismissible(true)
			.show();
	}

	private void requestVerificationCode() {
		showProgress(instance);
		HttpApi.post(registParams.getUrl(), registParams.toPayload(), new ApiCallback.StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					dismissProgress();
					JSONObject job_json = new JSONObject(result);
					int status = job_json.getInt("status");
					// Status 0 shows the server's title and message, and status 1 moves to the
					// next step; any other status only closes the progress indicator.
					switch (status) {
						case 0:
							showAlert(instance, job_json.getString("alertTitle"), job_json.getString("alertMsg"));
							break;
						case 1:
							try {
								// data comes as a string holding JSON, so it is parsed a second
								// time; the same payload posted here is forwarded together with
								// codeID to RegistFbStep2CodeAty.
								JSONObject job_data = new JSONObject(job_json.getString("data"));
								Intent intent = new Intent();
								intent.putExtra("DATA_FACEBOOK_REGIST", registParams.toPayload());
								intent.putExtra("DATA_CODE_ID", job_data.getString("codeID"));
								intent.setClass(instance, RegistFbStep2CodeAty.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
							} catch (Exception e) {
								Logger.logError(e.toString());
								showNotice(instance, String.format(getResources().getString(R.string.tools_data_error), "001"));
							}
							break;
					}
				} catch (Exception e) {
					// Failures in the outer parse report code 002; failures reading data or
					// starting the next screen report 001 through the inner catch.
					Logger.logError(e.toString());
					showDataError(instance, "002");
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				dismissProgress();
				showNetworkError(instance, e);
			}
		});
	}

	protected void bindViews(Bundle savedInstanceState) {
		countryButton = (Button) findViewById(R.id.btn_regist_step1_phoneCountry);
		sendButton = (Button) findViewById(R.id.btn_regist_step1_send);
		phoneEditText = (EditText) findViewById(R.id.edt_regist_step1_phone);
		arcEditText = (EditText) findViewById(R.id.edt_regist_step1_arc);
		policyCheckBox = (CheckBox) findViewById(R.id.ckb_regist_step1_policy);

		phoneEditText.addTextChangedListener(textWatcher);
		arcEditText.addTextChangedListener(textWatcher);
		// Limits the ARC field to 10 characters and turns letters to upper case as they are typed.
		arcEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilter.AllCaps()});

		policyCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Same check as the text watcher, so toggling the policy box updates canSubmit
				// too: for example phone 912 with an empty ARC field leaves the button grey and
				// canSubmit false.
				phoneNumber = AppUtils.stripLeadingZero(phoneEditText.getText().toString());
				arcNumber = arcEditText.getText().toString();
				if (phoneNumber.length() > 0 && arcNumber.length() > 0 && policyCheckBox.isChecked()) {
					sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
					canSubmit = true;
				} else {
					sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
					canSubmit = false;
				}
			}
		});
	}

	protected void resetState() {
		instance = this;
		countryNames = getResources().getStringArray(R.array.phone_code_country);
		countryCodes = getResources().getStringArray(R.array.phone_code_number);
		facebookAccount = getIntent().getStringExtra("DATA_FACEBOOK_ACCOUNT");
		facebookId = getIntent().getStringExtra("DATA_FACEBOOK_ID");
		facebookToken = getIntent().getStringExtra("DATA_FACEBOOK_TOKEN");
		facebookLastName = getIntent().getStringExtra("DATA_FACEBOOK_LASTNAME");
		facebookFirstName = getIntent().getStringExtra("DATA_FACEBOOK_FIRSTNAME");
		facebookGender = getIntent().getStringExtra("DATA_FACEBOOK_GENDER");
		facebookEmail = getIntent().getStringExtra("DATA_FACEBOOK_EMAIL");

		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				phoneNumber = AppUtils.stripLeadingZero(phoneEditText.getText().toString());
				arcNumber = arcEditText.getText().toString();
				if (phoneNumber.length() > 0 && arcNumber.length() > 0 && policyCheckBox.isChecked()) {
					sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
					canSubmit = true;
				} else {
					sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
					canSubmit = false;
				}
			}
		};
	}

	protected void setDefaultCountry() {
		countryButton.setText(countryNames[0] + countryCodes[0]);
		countryCode = countryCodes[0];
	}

	/**
	 * Created in resetState and attached to both text fields in bindViews; it recomputes canSubmit
	 * after every edit.
	 */
	private TextWatcher textWatcher;
}
