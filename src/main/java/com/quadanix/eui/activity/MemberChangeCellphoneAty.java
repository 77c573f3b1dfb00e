/*
 * Collects an old and a new cellphone number, each with a country code picked from a list screen,
 * and asks the server to send a verification code to the new number. A text watcher copies both
 * numbers into one shared PhoneChangeRequest on every edit and recolours the send button from its
 * validation. Tapping send validates again, shows a confirmation dialog, and only that dialog's OK
 * button posts the request. A status of 1 opens MemberChangeCellphoneCodeAty with the returned
 * code id and the same payload, while status 0 shows the server's alert. The static
 * currentActivity lets the next screen close this one through finishCurrent.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.request.PhoneChangeRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberChangeCellphoneAty extends BaseScreenActivity {

	/**
	 * Set in resetState to the running instance. The request object, dialogs and progress calls
	 * use it as their context, and finishCurrent uses it to close this screen.
	 */
	public static Activity currentActivity;

	private Button oldCountryButton, newCountryButton, sendButton;
	private EditText oldCellphoneEdit, newCellphoneEdit;
	private String oldCountryCode, newCountryCode;
	private String oldCellphone, newCellphone;
	/**
	 * Parallel arrays loaded from resources: index i of phoneCodeNumbers is the dialling code
	 * shown beside country i of phoneCodeCountries, so both need the same length and order.
	 */
	private String[] phoneCodeNumbers;
	private String[] phoneCodeCountries;
	private TextWatcher phoneTextWatcher;

	private PhoneChangeRequest phoneChangeRequest;
	private ConfirmDialog confirmDialog;
	private CompleteDialog alertDialog6;
	private boolean canSend = false;

	/**
	 * Called by the verification screen once the change succeeds; does nothing if no instance has
	 * set currentActivity yet.
	 */
	public static void finishCurrent() {
		if (currentActivity != null) {
			currentActivity.finish();
		}
	}

	private void showConfirmDialog() {
		// The request is normally built in initFlow, so this only creates one if it is still
		// missing.
		if (phoneChangeRequest == null)
			phoneChangeRequest = new PhoneChangeRequest(currentActivity);
		// Copies the latest fields into the request before validating, because a country picked in
		// onActivityResult only reaches the request here or on the next keystroke.
		phoneChangeRequest.setCellphone(newCellphone);
		phoneChangeRequest.setCountryCode(newCountryCode);
		phoneChangeRequest.setOldCellphone(oldCellphone);
		phoneChangeRequest.setOldCountryCode(oldCountryCode);

		// validatePhone() yields a string resource id, or 0 when the input is valid
		if (phoneChangeRequest.validatePhone() != 0) {
			dismissProgress();
			// validatePhone runs a second time only to fetch the message resource id for the
			// notice.
			showNotice(currentActivity, getString(phoneChangeRequest.validatePhone()));
			return;
		}
		// The dialog shows the raw text of the new-number field rather than the value held in
		// newCellphone.
		confirmDialog = new ConfirmDialog(currentActivity);
		confirmDialog.setTitleText(getString(R.string.tools_notice))
				.setContentText(String.format(getString(R.string.dialog_cellphone_confirm),
						newCellphoneEdit.getText().toString()))
				.setOkButton(getString(R.string.tools_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
								// The request is posted only after the user confirms; cancelling
								// or dismissing leaves the form unchanged.
								sendCodeRequest();
							}
						}).setCancelText(getString(R.string.tools_cancle)).setDismissible(true).show();
	}

	/**
	 * Posts the payload of the shared request. The spinner started here is cleared on both success
	 * and failure before anything else is handled.
	 */
	private void sendCodeRequest() {
		showProgress(currentActivity);
		HttpApi.post(phoneChangeRequest.getEndpoint(),
				phoneChangeRequest.toPayload(), new ApiCallback.StringCallback() {

					@Override
					public void onSuccess(String response) {
						dismissProgress();
						try {
							JSONObject responseObject = new JSONObject(response);
							// A missing or non-numeric status throws and ends in the data error
							// below; any status other than 0 or 1 falls through with nothing
							// shown.
							int status = responseObject.getInt("status");
							switch (status) {
								case 0: {
									alertDialog6 = new CompleteDialog(currentActivity);
									alertDialog6
											.setTitleText(responseObject.getString("alertTitle"))
											.setContent(responseObject.getString("alertMsg"))
											.setButtonText(getString(R.string.tools_yes))
											.setDismissable(false).show();
									break;
								}
								case 1: {
									// The data field holds a JSON object encoded as a string, so
									// it is parsed a second time to read codeID.
									JSONObject jo = new JSONObject(responseObject.getString("data"));
									Intent intent = new Intent();
									intent.putExtra("DATA_CODE_ID", jo.getString("codeID"));
									// The same payload string goes to the next screen, which posts
									// it again when the user asks for a new code.
									intent.putExtra("DATA_CHANGE_CELLPHONE_DATA", phoneChangeRequest.toPayload());
									intent.setClass(currentActivity, MemberChangeCellphoneCodeAty.class);
									startActivity(intent);
									overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
									break;
								}
							}
						} catch (Exception e) {
							Logger.logError(e.toString());
							showDataError(currentActivity, "002");
						}
					}

					@Override
					public void onFailure(Call call, Exception e) {
						dismissProgress();
						showNetworkError(currentActivity, e);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_change_cellphone);
		// resetState must run before initViews because initViews attaches the watcher created
		// there, and initFlow reads the country arrays loaded there.
		this.resetState();
		this.initViews(savedInstanceState);
		this.initFlow();
	}

	@Override
	protected void resetState() {

		currentActivity = this;
		phoneCodeCountries = getResources().getStringArray(R.array.phone_code_country);
		phoneCodeNumbers = getResources().getStringArray(R.array.phone_code_number);
		phoneTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {

				// Both fields are read on every edit because one watcher is shared by both inputs
				// and cannot tell which one changed.
				oldCellphone = AppUtils.stripLeadingZero(
						oldCellphoneEdit.getText().toString());
				newCellphone = AppUtils.stripLeadingZero(
						newCellphoneEdit.getText().toString());

				// Edits that arrive before initFlow creates the request only update the two number
				// fields.
				if (phoneChangeRequest != null) {
					phoneChangeRequest.setCellphone(newCellphone);
					phoneChangeRequest.setOldCellphone(oldCellphone);
					phoneChangeRequest.setCountryCode(newCountryCode);
					phoneChangeRequest.setOldCountryCode(oldCountryCode);

					// This only recolours the send button. showConfirmDialog runs validatePhone again
					// when the button is tapped.
					canSend = phoneChangeRequest.validatePhone() == 0;
					sendButton.setBackgroundResource(canSend ? R.drawable.bg_btn_red_8
							: R.drawable.bg_btn_gary_8);
				}
			}
		};
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		oldCountryButton = (Button) findViewById(R.id.btn_member_change_cellphone_old_phoneCountry);
		newCountryButton = (Button) findViewById(R.id.btn_member_change_cellphone_new_phoneCountry);
		sendButton = (Button) findViewById(R.id.btn_member_change_cellphone_send);
		oldCellphoneEdit = (EditText) findViewById(R.id.edt_member_change_cellphone_old);
		newCellphoneEdit = (EditText) findViewById(R.id.edt_member_change_cellphone_new);

		oldCellphoneEdit.addTextChangedListener(phoneTextWatcher);
		newCellphoneEdit.addTextChangedListener(phoneTextWatcher);
	}

	@Override
	protected void initFlow() {

		// Both selectors start on the first entry of the country arrays, so each array must hold
		// at least one item.
		oldCountryButton.setText(phoneCodeCountries[0] + phoneCodeNumbers[0]);
		newCountryButton.setText(phoneCodeCountries[0] + phoneCodeNumbers[0]);
		oldCountryCode = phoneCodeNumbers[0];
		newCountryCode = phoneCodeNumbers[0];

		phoneChangeRequest = new PhoneChangeRequest(currentActivity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled picker keeps the previous country. The returned DATA_COUNTRY_CODE_ID is used
		// directly as an index into both arrays, with 0 when the extra is absent.
		if (resultCode != RESULT_OK)
			return;

		// 202: country of the new number, 203: country of the old number
		int countryId;
		switch (requestCode) {
			case 202:
				countryId = intent.getExtras().getInt("DATA_COUNTRY_CODE_ID", 0);
				newCountryButton.setText(phoneCodeCountries[countryId] + phoneCodeNumbers[countryId]);
				newCountryCode = phoneCodeNumbers[countryId];
				break;
			case 203:
				countryId = intent.getExtras().getInt("DATA_COUNTRY_CODE_ID", 0);
				oldCountryButton.setText(phoneCodeCountries[countryId] + phoneCodeNumbers[countryId]);
				oldCountryCode = phoneCodeNumbers[countryId];
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Replaces the default exit transition with a slide to the right.
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	/**
	 * Click handler dispatched on view id. Both country buttons open the same picker and differ
	 * only in request code, 203 for the old number and 202 for the new one, which onActivityResult
	 * uses to choose the field to update.
	 */
	public void onClick(View view) {

		int id = view.getId();
		switch (id) {
			case R.id.iv_member_change_cellphone_back:
				this.onBackPressed();
				break;
			case R.id.btn_member_change_cellphone_old_phoneCountry:
			case R.id.btn_member_change_cellphone_new_phoneCountry:

				Intent intentCountryList = new Intent();
				intentCountryList.setClass(currentActivity, CountryPhoneCodeAty.class);
				startActivityForResult(intentCountryList, (id == R.id.btn_member_change_cellphone_old_phoneCountry) ? 203 : 202);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
				break;
			case R.id.btn_member_change_cellphone_send:
				showConfirmDialog();
				break;
			default:
				break;
		}
	}
}
