/*
 * Collects a phone number, a resident card number and agreement to the policy. It then asks the
 * server to send a verification code and opens the code-entry step. A shared text watcher and a
 * checkbox listener keep cached copies of the input and recolour the send button. The colour only
 * signals readiness: a tap always runs validation through DeviceInfoRequest. The country picker
 * returns an index into two parallel string arrays, which supply both the button label and the
 * country code sent.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.quadanix.eui.R;
import com.quadanix.eui.basis.PermissionChecker;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.request.DeviceInfoRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PermissionUtil;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class RegistStep1PhoneAty extends BaseScreenActivity{
	private Button countryButton;
	private Button sendButton;
	private EditText phoneEdit;
	private EditText arcEdit;
	private CheckBox policyCheck;
	/**
	 * These two arrays are parallel. The same index gives a country's name and its dialling
	 * number, so the two resources need the same length and order.
	 */
	private String[] countryNames;
	private String[] countryNumbers;
	/**
	 * Kept up to date by inputWatcher. updateSendButton and the request read these copies instead
	 * of the views.
	 */
	private String phoneNumber = "";
	private String countryCode = "";
	private String arcNumber = "";
	
	private ConfirmDialog confirmDialog;
	private DeviceInfoRequest requestData;
	private PermissionChecker permissionHelper;
	private TextWatcher inputWatcher;
	private CompoundButton.OnCheckedChangeListener checkListener;
	/**
	 * Static so that other screens can close this one through finishInstance. It is set in
	 * resetState and also used as the Context for dialogs and intents.
	 */
	public static Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_step1_verification_cellphone_new);
		
		resetState();
		bindViews(savedInstanceState);
		start();
	}

	@Override
	protected void resetState() {
		permissionHelper = new PermissionChecker(this);
		instance = this;

		countryNames = instance.getResources().getStringArray(R.array.phone_code_country);
		countryNumbers = instance.getResources().getStringArray(R.array.phone_code_number);

		inputWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Both fields are re-read whichever field changed, because one watcher serves both
				// EditTexts.
				phoneNumber = phoneEdit.getText().toString();
				arcNumber = arcEdit.getText().toString();
				updateSendButton();
			}
		};
		
		checkListener = new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				updateSendButton();
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so permissions are requested again each time the screen returns
		// while any of AppConstants.permissions is still denied.
		if (permissionHelper.hasDeniedPermission(AppConstants.permissions)) {
			requestPermissions();
		}
	}

	@Override
	protected void bindViews(Bundle savedInstanceState) {
		countryButton = (Button) findViewById(R.id.btn_regist_step1_phoneCountry);
		sendButton = (Button) findViewById(R.id.btn_regist_step1_send);
		phoneEdit = (EditText) findViewById(R.id.edt_regist_step1_phone);
		arcEdit = (EditText) findViewById(R.id.edt_regist_step1_arc);
		policyCheck = (CheckBox) findViewById(R.id.ckb_regist_step1_policy);
		policyCheck.setOnCheckedChangeListener(checkListener);
		phoneEdit.addTextChangedListener(inputWatcher);
		arcEdit.addTextChangedListener(inputWatcher);
		// The filters cap the card number at 10 characters and upper-case it as typed. This makes
		// the length check of 10 in updateSendButton mean "field full".
		arcEdit.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(10),
				new InputFilter.AllCaps()
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_regist_step1_back:
			finish();
			overridePendingTransition(0, R.anim.slide_out_right);
			break;
		case R.id.btn_regist_step1_phoneCountry:
			intent.setClass(instance, CountryPhoneCodeAty.class);
			startActivityForResult(intent, 202);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
			break;
		case R.id.tv_regist_step1_policy:
			intent.setClass(instance, RegistStep2PolicyAgreementAty.class);
			startActivityForResult(intent, 201);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
			break;
		case R.id.btn_regist_step1_send:
			validateAndConfirm();
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 999) {
			if (resultCode == 1) {
				finish();
				return;
			}
		}
		if (resultCode == RESULT_OK) {
			Bundle bundle;
			switch (requestCode) {
			case 201:
				bundle = data.getExtras();
				boolean agreePolicy = bundle.getBoolean("IS_AGREE_POLICY", false);
				policyCheck.setChecked(agreePolicy);
				break;
			case 202:
				Logger.logDebug("CODE:202");
				bundle = data.getExtras();
				int countryId = bundle.getInt("DATA_COUNTRY_CODE_ID", 0);
				// The returned index selects from both arrays; a missing extra defaults to index
				// 0, the same entry start() shows. Index 3, for example, shows countryNames[3]
				// followed by countryNumbers[3] and sends countryNumbers[3].
				countryButton.setText(countryNames[countryId] + countryNumbers[countryId]);
				countryCode = countryNumbers[countryId];
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}
	
	/**
	 * Does nothing if this screen was never created. After this screen is destroyed, the static
	 * reference still points to the old instance.
	 */
	public static void finishInstance() {
		if (instance != null) {
			instance.finish();
		}
	}

	private void requestPermissions() {
		PermissionUtil.requestPermissions(this, AppConstants.permissions);
	}
	

	protected void start() {
		// Index 0 is the default country until the picker returns another one.
		countryButton.setText(countryNames[0] + countryNumbers[0]);
		countryCode = countryNumbers[0];
	}


	private void updateSendButton() {
		// The button turns red only when the phone number has at least 10 characters, the card
		// number has exactly 10 and the box is checked. A 9-digit phone number, for example, keeps
		// it gray. Only the background changes, so the button can still be tapped.
		if (phoneNumber.length() > 9 && arcNumber.length() == 10 && policyCheck.isChecked()) {
			sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
		} else {
			sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
		}
	}
	
	private void validateAndConfirm() {
		requestData = new DeviceInfoRequest(instance);
		// The server gets the number with the leading zero stripped, while the confirm dialog
		// shows the raw text as typed.
		requestData.setCellphone(AppUtils.stripLeadingZero(phoneNumber));
		requestData.setCountryCode(countryCode);
		requestData.setResudeNum(arcNumber);
		requestData.setPolicyAgreed(policyCheck.isChecked());
		// validateDeviceInfo returns 0 when the data is complete, and otherwise a string resource
		// ID that becomes the alert message. It is called a second time to fetch that ID.
		if (requestData.validateDeviceInfo() != 0) {
			showAlert(instance,
					getResources().getString(R.string.regist_step3_data_uncompleted),
					getString(requestData.validateDeviceInfo()));
		} else {
			confirmDialog = new ConfirmDialog(instance);
			confirmDialog.setTitleText(getString(R.string.tools_notice))
					.setContentText(String.format(
							getString(R.string.dialog_cellphone_confirm), 
							phoneEdit.getText().toString()))
					.setOkButton(getString(R.string.tools_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							submitPhone();
						}
					}).setCancelText(getString(R.string.tools_cancle)).setDismissible(true).show();
		}
	}
	
	/**
	 * Runs only after the user confirms the number in the dialog. It uses the requestData built by
	 * validateAndConfirm, so that method must have run first.
	 */
	private void submitPhone() {
		showProgress(instance);
		HttpApi.post(requestData.getUrl(), requestData.toJsonString(),
				new ApiCallback.StringCallback() {

					@Override
					public void onSuccess(String result) {
						dismissProgress();
						try {
							JSONObject obj = new JSONObject(result);
							int statusCode = obj.getInt("status");
							switch (statusCode) {
                                case 1:
                                    JSONObject verificationData = new JSONObject(
                                            obj.getString("data"));
                                    String codeId = verificationData.getString("codeID");
                                    Intent intent = new Intent();
                                    intent.putExtra("codeID", codeId);
                                    // The same request JSON is passed forward, so the code screen
                                    // has the submitted phone, country and card data. This screen
                                    // stays open underneath.
                                    intent.putExtra("codeData", requestData.toJsonString());
                                    intent.setClass(instance, RegistStep2CodeAty.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                                    break;
                                // On status 0 the server supplies the alert title and message. Any
                                // other status is ignored once the progress indicator is
                                // dismissed.
                                case 0:
                                    showAlert(instance,
                                            obj.getString("alertTitle"),
                                            obj.getString("alertMsg"));
                                    break;
							}
						} catch (Exception e) {
							Logger.logError(e.toString());
							showDataError(instance, "002");
						}
					}

					@Override
					public void onFailure(Call call, Exception ex) {
						dismissProgress();
						showNetworkError(instance, ex);
					}
				});
	}

}
