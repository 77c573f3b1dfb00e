/*
 * Shows one saved remittance payee from JSON passed in the launching Intent and lets the user edit
 * its nickname, phone number, phone country code and relationship before posting the changes.
 * onCreate runs resetState, which parses the "payeeData" extra into payeeDataJson and a
 * PayeeAddRequest form, then bindViews, then showPayeeData, which needs both the parsed data and
 * the bound views. The relationship and phone-code pickers return through onActivityResult and
 * write straight into the form and the views. submitPayee copies the edited text fields into the
 * same form, validates it and posts it with HttpApi.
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
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class RemitPayeeEditAty_ID extends BaseScreenActivity implements View.OnClickListener
{
	private Activity activity;
	private ConfirmDialog2 deleteDialog;

	private EditText nicknameEdit, phoneEdit, relationshipEdit;
	private TextView	nameText, countryText, bankText, accountText, countText;
	private Button 	phoneCodeButton;
	private ImageView bankImage;

	/**
	 * payeeDataString holds the raw "payeeData" extra; relationshipName keeps the display name
	 * from its "relationship" field, while the form keeps the code.
	 */
	private String payeeDataString, relationshipName;
	private JSONObject payeeDataJson;

	/**
	 * Edit form shared by every step: seeded in resetState, updated by the pickers and by
	 * submitPayee, and serialized by toBody for the post.
	 */
	private PayeeAddRequest payeeForm;

	private String[] phoneCodeNumbers;

	/**
	 * Read from the "payeeCount" extra (1 if absent); shown in countText and used to compute the
	 * pending index after a successful save.
	 */
	private int payeeCount = 0;

//////////////////////////////////////
  //  ACTIVITY FLOW
  //////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_remit_payee_edit_id);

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
		// Request codes 1003 (relationship) and 202 (phone code) are matched again in
		// onActivityResult.
		int requestCode = 0;
		switch (view.getId())
		{
			case R.id.btn_remit_payee_edit_save:
				submitPayee();
				break;
			case R.id.iv_remit_payee_edit_back:
				finish();
				this.overridePendingTransition(0, R.anim.slide_out_right);
				break;
			case R.id.edt_remit_payee_edit_relationship:
			case R.id.ll_remit_payee_edit_relationship:
				// Both the relationship field and its row open the relationship list; only the
				// field gets its listener in bindViews.
				intent.setClass(activity, RemitRelationshipListAty.class);
				requestCode = 1003;
				this.startActivityForResult(intent, requestCode);
				this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
				break;
			case R.id.tv_remit_payee_edit_delete:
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
			case R.id.btn_remit_payee_edit_phonecode:
				intent.setClass(activity, CountryPhoneCodeAty.class);
				// The flag tells the phone-code picker that it was opened from the payee screen.
				intent.putExtra("DATA_COUNTRY_CODE_FROM_PAYEE", true);
				requestCode = 202;
				this.startActivityForResult(intent, requestCode);
				this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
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
					// The picked index defaults to 2 and selects a value from phoneCodeNumbers;
					// that one value labels the button and becomes the form's country code.
					int countryIdx = data.getExtras().getInt("DATA_COUNTRY_CODE_ID", 2);
					phoneCodeButton.setText(CountryImageUtils.getPhoneCodeText(activity,phoneCodeNumbers[countryIdx]));
					payeeForm.setCountryCode(phoneCodeNumbers[countryIdx]);
					break;
				case 1003:
					try
					{
						// The result is a JSON string whose "name" is shown and whose "code" is
						// sent; a bad result is only logged, leaving the previous relationship in
						// place.
						String relationshipString = data.getStringExtra("DATA_RELATIONSHIP");
						JSONObject relationshipJson = new JSONObject(relationshipString);
						relationshipEdit.setText(relationshipJson.getString("name"));
						payeeForm.setRelationship(relationshipJson.getString("code"));
					}
					catch (Exception e)
					{
						Logger.logError(e.toString());
					}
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
		phoneEdit = (EditText) this.findViewById(R.id.edt_remit_payee_edit_phone);
		nameText = (TextView) this.findViewById(R.id.tv_remit_payee_edit_name);
		countryText = (TextView) this.findViewById(R.id.tv_remit_payee_edit_country);
		bankText = (TextView) this.findViewById(R.id.tv_remit_payee_edit_bank);
		accountText = (TextView) this.findViewById(R.id.tv_remit_payee_edit_account);
		relationshipEdit = (EditText) this.findViewById(R.id.edt_remit_payee_edit_relationship);
		phoneCodeButton = (Button)this.findViewById(R.id.btn_remit_payee_edit_phonecode);
		countText = (TextView) this.findViewById(R.id.tv_remit_payee_edit_count);
		bankImage = (ImageView)this.findViewById(R.id.iv_remit_payee_edit_bank);

		relationshipEdit.setOnClickListener(this);
	}

	@Override
	protected void resetState()
	{
		activity = this;
		payeeCount = getIntent().getIntExtra("payeeCount", 1);
		payeeDataString = getIntent().getStringExtra("payeeData");
		phoneCodeNumbers = getResources().getStringArray(R.array.phone_code_number_id);
		try
		{
			payeeDataJson = new JSONObject(payeeDataString);
			payeeForm = new PayeeAddRequest(activity);
			payeeForm.setAccountID(payeeDataJson.getString("accountID"));
			payeeForm.setCountryCode(payeeDataJson.getString("countryCode"));
			payeeForm.setCellphone(payeeDataJson.getString("cellphone"));
			payeeForm.setNickName(payeeDataJson.getString("nickName"));
			payeeForm.setRelationship(payeeDataJson.getString("relationshipCode"));
			relationshipName = payeeDataJson.getString("relationship");
		}
		catch (Exception e)
		{
			// A missing key stops parsing at that point, so later form fields, or payeeForm
			// itself, stay unset, and showPayeeData's catch may then also report "002".
			showDataErrorDialog(activity, "001", true);
		}
	}

  //////////////////////////////////////
  //  ACTIVITY LOGICS
  //////////////////////////////////////
	private void submitPayee()
	{
		// Progress is dismissed on every path below: validation failure, server reply or network
		// failure.
		showProgress(activity);
		payeeForm.setNickName(nicknameEdit.getText().toString());
		// The phone text passes through AppUtils.stripLeadingZero before it is stored.
		payeeForm.setCellphone(AppUtils.stripLeadingZero(phoneEdit.getText().toString()));

		// validate returns 0 when the form is complete; otherwise it returns a string resource ID,
		// which the else branch shows as the alert message.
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
								// Passes payeeCount-1 to RemitPayeeInfoAty: with payeeCount 3 the
								// index is 2. Status values other than 1 and 0 show nothing.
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
			nameText.setText(payeeDataJson.getString("accountName"));
			nicknameEdit.setText(payeeForm.getNickName());

			// Code and cellphone come from payeeForm as resetState seeded it, while name, country,
			// bank and account are read straight from payeeDataJson.
			phoneCodeButton.setText(CountryImageUtils.getPhoneCodeText(activity,payeeForm.getCountryCode()));
			phoneEdit.setText(payeeForm.getCellphone());
			countryText.setText(CountryImageUtils.getCountryName(activity, payeeDataJson.getString("country")));
			bankText.setText(payeeDataJson.getString("bankName"));
			accountText.setText(payeeDataJson.getString("account"));
			relationshipEdit.setText(relationshipName);

			this.bankImage.setImageBitmap(BankIconLoader.getBankIcon(activity,payeeDataJson.getString("country"), payeeDataJson.getString("bank")));
			// An empty stored country code falls back to phoneCodeNumbers[2], the same index the
			// picker defaults to, and both the form and the button are updated.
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
