/*
 * Shows one saved remittance payee from JSON in the launching Intent's extras and lets the user
 * change its nickname, plus the phone country code when a picker result arrives, before posting
 * the form. onCreate runs resetState, which parses the "payeeData" extra into payeeDataJson and a
 * PayeeAddRequest form, then bindViews, then showPayeeData, which fills read-only views from both.
 * submitPayee copies the nickname into that same form, validates it and posts it with HttpApi, so
 * every other field goes out as loaded.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.request.PayeeAddRequest;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class RemitPayeeEditAty_PH extends BaseScreenActivity implements View.OnClickListener
{
	private Activity activity;
	private ConfirmDialog2 deleteDialog;

	private EditText nicknameEdit;
	/**
	 * Phone is a read-only TextView here, and the name parts and the address are shown as well.
	 */
	private TextView lastNameText, firstNameText, nameText, phoneText, countryText, addressText, bankText, accountText, countText;
	private ImageView bankImage;
	private Button phoneCodeButton;

	private String payeeDataString;
	private JSONObject payeeDataJson;

	/**
	 * Form shared by resetState (seeding), onActivityResult (country code) and submitPayee
	 * (nickname and post).
	 */
	private PayeeAddRequest payeeForm;

	private String[] phoneCodeNumbers;

	/**
	 * Read from "payeeCount" (1 if absent); displayed and used for the pending index after a
	 * successful save.
	 */
	private int payeeCount = 0;

  //////////////////////////////////////
  //  ACTIVITY FLOW
  //////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_remit_payee_edit_ph);

		resetState();
		bindViews(savedInstanceState);
		showPayeeData();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		this.overridePendingTransition(0, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view)
	{
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		switch (view.getId())
		{
			case R.id.btn_remit_payee_edit_save:
				submitPayee();
				break;
			case R.id.iv_remit_payee_edit_back:
				finish();
				this.overridePendingTransition(0, R.anim.slide_out_right);
				break;
			case R.id.tv_remit_payee_edit_delete:
				// Delete goes through ConfirmDialog2, which is handed the account ID seeded in
				// resetState; this screen sends no delete request itself.
				deleteDialog = new ConfirmDialog2(activity);
				deleteDialog.setDialogTitle(getResources().getString(R.string.remit_payee_edit_delete_title))
						.setContent(getResources().getString(R.string.remit_payee_edit_delete_content))
						.setOkText(getResources().getString(R.string.remit_payee_edit_delete_confirm))
						.setCancelText(getResources().getString(R.string.alert_confirm_cancel))
						.setFinishOnOk(true, true)
						.setPayeeInfo(payeeForm.getAccountID())
						.setDismissible(true)
						.show();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 202:
					// The index comes under "DATA_COUNTRY_CODE_ID" and defaults to 0. It indexes
					// phone_code_number, which is a different array from the one the _ID screen
					// uses.
					int countryIdx = data.getExtras().getInt("DATA_COUNTRY_CODE_ID", 0);
					// The button label comes from getPhoneCodeLabel, while the form stores the raw
					// array value.
					phoneCodeButton.setText(CountryImageUtils.getPhoneCodeLabel(activity, phoneCodeNumbers[countryIdx]));
					payeeForm.setCountryCode(phoneCodeNumbers[countryIdx]);
					break;
			}
		}
	}

  //////////////////////////////////////
  //  ABSTRACT STRUCTURE
  //////////////////////////////////////
	@Override
	protected void bindViews(Bundle savedInstanceState)
	{
		nicknameEdit = (EditText) this.findViewById(R.id.edt_remit_payee_edit_nickname);
		lastNameText = (TextView) this.findViewById(R.id.tv_remit_payee_edit_lastname);
		firstNameText = (TextView) this.findViewById(R.id.tv_remit_payee_edit_firstname);
		nameText = (TextView) this.findViewById(R.id.tv_remit_payee_edit_name);
		phoneText = (TextView)this.findViewById(R.id.tv_remit_payee_edit_phone);
		countryText = (TextView) this.findViewById(R.id.tv_remit_payee_edit_country);
		addressText = (TextView) this.findViewById(R.id.tv_remit_payee_edit_address);
		bankText = (TextView) this.findViewById(R.id.tv_remit_payee_edit_bank);
		accountText = (TextView) this.findViewById(R.id.tv_remit_payee_edit_account);
		phoneCodeButton = (Button)this.findViewById(R.id.btn_remit_payee_edit_phonecode);
		countText = (TextView) this.findViewById(R.id.tv_remit_payee_edit_count);
		bankImage = (ImageView)this.findViewById(R.id.iv_remit_payee_edit_bank);
	}

	@Override
	protected void resetState()
	{
		activity = this;
		// Reads through the extras Bundle; payeeCount defaults to 1.
		payeeCount = getIntent().getExtras().getInt("payeeCount", 1);
		payeeDataString = getIntent().getExtras().getString("payeeData");
		// phone_code_number is the array that both the 202 result and the empty-code default read
		// from.
		phoneCodeNumbers = getResources().getStringArray(R.array.phone_code_number);
		try
		{
			payeeDataJson = new JSONObject(payeeDataString);
			payeeForm = new PayeeAddRequest(activity);
			payeeForm.setAccountID(payeeDataJson.getString("accountID"));
			payeeForm.setCountryCode(payeeDataJson.getString("countryCode"));
			payeeForm.setCellphone(payeeDataJson.getString("cellphone"));
			payeeForm.setNickName(payeeDataJson.getString("nickName"));
			payeeForm.setRelationship(payeeDataJson.getString("relationshipCode"));
			// value unused; a missing field still fails the load
			payeeDataJson.getString("relationship");
		}
		catch (Exception e)
		{
			// A missing key stops parsing there, so later form fields, or payeeDataJson and
			// payeeForm themselves, may stay unset and showPayeeData may then fail into its own
			// "002" dialog.
			showDataErrorDialog(activity, "001", true);
		}
	}

  //////////////////////////////////////
  //  ACTIVITY LOGICS
  //////////////////////////////////////
	private void submitPayee()
	{
		// Progress is dismissed on each path below.
		showProgress(activity);
		// Only the nickname comes from input; cellphone, country code and relationship are sent as
		// loaded or picked.
		payeeForm.setNickName(nicknameEdit.getText().toString());

		// validate returns 0 for a complete form, otherwise a string resource ID that the else
		// branch shows as the alert message.
		if (payeeForm.validate() == 0)
		{
			HttpApi.post(payeeForm.getPath(), payeeForm.toBody(), new ApiCallback.StringCallback()
			{
				@Override
				public void onSuccess(String response)
				{
					dismissProgress();
					try
					{
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.getInt("status");
						switch (status)
						{
							case 1:
								// With payeeCount 2 this passes index 1 to RemitPayeeInfoAty; any
								// status other than 1 or 0 shows nothing.
								RemitPayeeInfoAty.setPendingPayeeIndex(payeeCount-1);
								showAlertWithOptions(activity, jsonObject.getString("alertTitle"), jsonObject.getString("alertMsg"), true, true);
								break;
							case 0:
								showAlert(activity, jsonObject.getString("alertTitle"), jsonObject.getString("alertMsg"));
								break;
						}
					}
					catch (Exception e)
					{
						Logger.logError(e.toString());
						// Reached when the reply isn't JSON or lacks "status", "alertTitle" or
						// "alertMsg".
						showDataError(activity, "004");
					}
				}

				@Override
				public void onFailure(Call call, Exception e)
				{
					dismissProgress();
					showNetworkError(activity, e);
				}
			});
		}
		else
		{
			dismissProgress();
			showAlert(activity, getResources().getString(R.string.regist_step3_data_uncompleted), getResources().getString(payeeForm.validate()));
		}
	}

	protected void showPayeeData()
	{
		try
		{
			countText.setText(String.valueOf(payeeCount));
			lastNameText.setText(payeeDataJson.getString("lastName"));
			firstNameText.setText(payeeDataJson.getString("firstName"));
			nameText.setText(payeeDataJson.getString("accountName"));
			nicknameEdit.setText(payeeForm.getNickName());

			// Country code and cellphone come from payeeForm, all other fields from payeeDataJson,
			// and any missing key stops the fill at that view.
			phoneCodeButton.setText(CountryImageUtils.getPhoneCodeLabel(activity,payeeForm.getCountryCode()));
			phoneText.setText(payeeForm.getCellphone());
			countryText.setText(CountryImageUtils.getCountryName(activity, payeeDataJson.getString("country")));
			bankText.setText(payeeDataJson.getString("bankName"));
			accountText.setText(payeeDataJson.getString("account"));
			addressText.setText(payeeDataJson.getString("address"));
			this.bankImage.setImageBitmap(BankIconLoader.getBankIcon(activity,payeeDataJson.getString("country"), payeeDataJson.getString("bank")));
			// An empty stored code falls back to phoneCodeNumbers[2] in both the form and the
			// button label.
			if(payeeForm.getCountryCode().equals("")){
				payeeForm.setCountryCode(phoneCodeNumbers[2]);
				phoneCodeButton.setText(CountryImageUtils.getPhoneCodeText(activity,phoneCodeNumbers[2]));
			}
		}
		catch (Exception e)
		{
			Logger.logError(e.toString());
			// Any exception above, including one from a field resetState left null, shows error
			// "002".
			showDataErrorDialog(activity, "002", true);
		}
	}
}
