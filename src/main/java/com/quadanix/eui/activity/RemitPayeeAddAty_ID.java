/*
 * Collects a new payee's nickname, phone, bank, account and relationship for a country fixed by
 * the launching intent, posts it to the server, and opens a confirmation screen on success.
 * onCreate runs resetState, initViews and bindDefaults in that order: resetState builds the shared
 * TextWatcher that initViews attaches to every input, and bindDefaults writes text that already
 * fires it. Each watcher call copies all fields into payeeForm through fillForm, then recolors the
 * send button and labels. Picker screens for phone code, bank and relationship report back through
 * onActivityResult, which stores the chosen codes in fields that the next fillForm reads.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.RemitPayeeAddRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.StringUtils;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class RemitPayeeAddAty_ID extends BaseScreenActivity implements View.OnClickListener {

	private EditText nicknameInput;
	private TextView nicknameLabel;
	private EditText countryInput;
	private TextView countryLabel;
	private EditText bankInput;
	private TextView bankLabel;
	private EditText accountInput;
	private TextView accountLabel;
	private TextView relationshipLabel;

	private Button sendButton;
	private Button phoneCodeButton;
	private TextView countText;

	private EditText phoneInput;
	private TextView phoneLabel;
	private ImageView bankImage;

	private TextWatcher watcher;

	/**
	 * Phone code values from R.array.phone_code_number_id; bindDefaults and picker results both
	 * index into it, with index 2 as the default in each place.
	 */
	private String[] phoneCodeNumbers;

	/**
	 * Codes chosen on picker screens; they stay as empty strings until a pick succeeds, and
	 * fillForm copies them into the request as they are.
	 */
	private String bankCode;
	private String bankName;
	private String relationshipCode;
	private String payeeCountry;
	private EditText relationshipInput;
	/**
	 * Read from the launching intent and passed on unchanged to the confirmation screen.
	 */
	private String addFrom;

	private String phoneCode;
	/**
	 * Read from the intent with 1 when the extra is absent, shown in countText and forwarded to
	 * the confirmation screen.
	 */
	private int payeeCount = 0;
	/**
	 * Holds the most recently created instance, set in resetState, so closeActivity can finish it
	 * without a reference; closeActivity does nothing before any instance exists.
	 */
	private static Activity activity;
	/**
	 * Created on first use by fillForm and then reused, so every watcher call and every submit
	 * update the same request object.
	 */
	private RemitPayeeAddRequest payeeForm;

	public static void closeActivity() {
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remit_payee_add_id);

		// Order matters: resetState creates the watcher before initViews registers it, and
		// bindDefaults needs the views that initViews looks up.
		resetState();
		initViews(savedInstanceState);
		bindDefaults();
	}

	/**
	 * validate() returns 0 when the form is complete; any other value is a string resource id,
	 * which becomes the alert message.
	 */
	private void submitForm() {
		showProgress(activity);

		fillForm();

		if (payeeForm.validate() != 0) {
			dismissProgress();
			showAlert(activity,
					getResources().getString(R.string.regist_step3_data_uncompleted),
					getResources().getString(payeeForm.validate()));

		} else {
			// The progress dialog shown above is dismissed on every path: validation failure,
			// server reply and network failure.
			HttpApi.post(payeeForm.getUrl(), payeeForm.toPayload(),
					new ApiCallback.StringCallback() {
						@Override
						public void onSuccess(String response) {
							dismissProgress();
							try {
								JSONObject result = new JSONObject(response);
								int status = result.getInt("status");
								// Status 0 shows the server's own title and message, and status 1
								// opens the confirmation screen with the returned data; any other
								// status only dismisses progress.
								switch (status) {
									case 0:
										showAlert(activity, result.getString("alertTitle"),
												result.getString("alertMsg"));
										break;
									case 1:
										Intent confirm = new Intent();
										confirm.putExtra("addPayeeData", result.getString("data"));
										confirm.putExtra("payeeCount", payeeCount);
										confirm.putExtra("addFrom", addFrom);
										confirm.setClass(activity, RemitPayeeConfirmAty_ID.class);
										startActivity(confirm);
										overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
										break;
								}
							} catch (Exception e) {
								// A reply that is not JSON or lacks a key read above lands here;
								// for example, status 1 without "data" throws from getString.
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
	}

	private void fillForm() {

		// The watcher calls this too, so the first text change creates the request, including the
		// change that bindDefaults triggers.
		if (payeeForm == null) {
			payeeForm = new RemitPayeeAddRequest(activity);
		}

		payeeForm.setNickName(nicknameInput.getText().toString());
		// phoneCode is still empty during the watcher run fired by bindDefaults' country text, so
		// that run stores an empty code; later calls pick up the real one.
		payeeForm.setCountryCode(phoneCode);
		payeeForm.setCellphone(AppUtils.stripLeadingZero(phoneInput.getText().toString()));
		payeeForm.setCountry(payeeCountry);
		payeeForm.setRelationship(relationshipCode);
		payeeForm.setBank(bankCode);
		payeeForm.setAccount(accountInput.getText().toString());
	}

	protected void initViews(Bundle savedInstanceState) {
		nicknameInput = findViewById(R.id.edt_remit_payee_add_nickname);
		phoneInput = findViewById(R.id.edt_remit_payee_add_phone);
		countryInput = findViewById(R.id.edt_remit_payee_add_country);
		bankInput = findViewById(R.id.edt_remit_payee_add_bank);
		accountInput = findViewById(R.id.edt_remit_payee_add_account);
		relationshipInput = findViewById(R.id.edt_remit_payee_add_relationship);

		nicknameLabel = findViewById(R.id.tv_remit_payee_add_nickname);
		phoneLabel = findViewById(R.id.tv_remit_payee_add_phone);
		countryLabel = findViewById(R.id.tv_remit_payee_add_country);
		bankLabel = findViewById(R.id.tv_remit_payee_add_bank);
		accountLabel = findViewById(R.id.tv_remit_payee_add_account);
		relationshipLabel = findViewById(R.id.tv_remit_payee_add_relationship);

		sendButton = findViewById(R.id.btn_remit_payee_add_send);

		phoneCodeButton = findViewById(R.id.btn_remit_payee_add_phonecode);
		countText = findViewById(R.id.tv_remit_payee_add_count);
		bankImage = findViewById(R.id.iv_remit_payee_add_bank);

		// One shared watcher: an edit in any of these six fields re-validates the whole form.
		nicknameInput.addTextChangedListener(watcher);
		phoneInput.addTextChangedListener(watcher);
		countryInput.addTextChangedListener(watcher);
		bankInput.addTextChangedListener(watcher);
		accountInput.addTextChangedListener(watcher);
		relationshipInput.addTextChangedListener(watcher);

		// Tapping these inputs opens a picker or a notice in onClick instead of relying on typing.
		countryInput.setOnClickListener(this);
		bankInput.setOnClickListener(this);
		relationshipInput.setOnClickListener(this);
	}

	protected void resetState() {
		activity = this;
		payeeCount = getIntent().getIntExtra("payeeCount", 1);
		payeeCountry = getIntent().getStringExtra("payeeCountry");
		addFrom = getIntent().getStringExtra("addFrom");
		getResources().getStringArray(R.array.country_name);
		getResources().getStringArray(R.array.country_code);
		// Empty strings rather than null, so StringUtils.isEmpty checks and the request see a
		// blank selection before any picker result.
		bankName = "";
		bankCode = "";
		relationshipCode = "";
		phoneCode = "";

		phoneCodeNumbers = getResources().getStringArray(R.array.phone_code_number_id);

		watcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				fillForm();

				// Only the color changes: yellow when validate() returns 0, grey otherwise;
				// submitForm validates again on tap.
				sendButton
						.setBackgroundResource(payeeForm.validate() == 0 ? R.drawable.bg_btn_yellow_8
								: R.drawable.bg_btn_gary_8);

				// Each label uses R.color.text_regist_input while its value is empty and
				// R.color.red once filled; underlines switch from light grey to yellow the same
				// way.
				nicknameLabel.setTextColor(getResources().getColor(
						StringUtils.isEmpty(payeeForm.getNickName()) ? R.color.text_regist_input : R.color.red));
				nicknameInput.setBackgroundResource(StringUtils.isEmpty(payeeForm.getNickName()) ? R.drawable.background_under_gray_light_line : R.drawable.background_under_yellow_line);

				phoneLabel.setTextColor(getResources().getColor(
						StringUtils.isEmpty(payeeForm.getCellphone()) ? R.color.text_regist_input : R.color.red));
				phoneInput.setBackgroundResource(!StringUtils.isEmpty(payeeForm.getCellphone()) ? R.drawable.background_under_yellow_line : R.drawable.background_under_gray_light_line);

				countryLabel.setTextColor(getResources().getColor(
						StringUtils.isEmpty(payeeForm.getCountry()) ? R.color.text_regist_input : R.color.red));

				// The relationship value "UNSELECT" counts as empty here, so the label keeps the
				// input color for it.
				relationshipLabel.setTextColor(getResources().getColor(
						StringUtils.isEmpty(payeeForm.getRelationship()) || payeeForm.getRelationship().equals("UNSELECT") ? R.color.text_regist_input : R.color.red));

				bankLabel.setTextColor(getResources().getColor(
						StringUtils.isEmpty(payeeForm.getBank()) ? R.color.text_regist_input : R.color.red));

				accountLabel.setTextColor(getResources().getColor(
						StringUtils.isEmpty(payeeForm.getAccount()) ? R.color.text_regist_input : R.color.red));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		};

	}

	protected void bindDefaults() {

		// setText with a bare int would be read as a resource id, so the count is turned into a
		// String first, e.g. 3 shows "3".
		countText.setText(payeeCount + "");
		// This setText fires the watcher, which runs fillForm before phoneCode is assigned below.
		countryInput.setText(CountryImageUtils.getCountryName(activity, payeeCountry));
		// Index 2 matches the fallback index used for picker results in onActivityResult.
		phoneCode = phoneCodeNumbers[2];
		phoneCodeButton.setText(CountryImageUtils.getIdPhoneCodeText(activity, phoneCode));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker leaves every field unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// phone code picker
				case 202:
					// The picker's index falls back to 2, the same default as bindDefaults, and
					// selects from phoneCodeNumbers.
					int phoneCodeId = data.getExtras().getInt("DATA_COUNTRY_CODE_ID", 2);
					phoneCodeButton.setText(CountryImageUtils.getIdPhoneCodeText(activity, phoneCodeNumbers[phoneCodeId]));
					phoneCode = phoneCodeNumbers[phoneCodeId];
					break;
				// bank list
				case 1002:
					// If "code" is read but "bankName" is missing, bankCode is already updated
					// while the field text and icon keep the earlier bank.
					try {
						JSONObject json = new JSONObject(data.getExtras().getString(
								"bankJsonString"));
						bankCode = json.getString("code");
						bankName = json.getString("bankName");
						bankImage.setImageBitmap(BankIconLoader.getBankIcon(activity, payeeCountry,
								bankCode));
						// Setting the text fires the watcher, which copies the new bankCode into
						// the request.
						bankInput.setText(bankName);
					} catch (Exception e) {
						Logger.logError(e.toString());
					}
					break;
				// relationship list
				case 1003:
					try {
						Logger.logDebug("REMIT_RELATIONSHIP_CODE:" + data.getStringExtra("DATA_RELATIONSHIP"));
						JSONObject relationshipJson = new JSONObject(
								data.getStringExtra("DATA_RELATIONSHIP"));

						// As with the bank, a missing "name" leaves relationshipCode updated but
						// the visible text unchanged; setting the text re-runs the watcher.
						relationshipCode = relationshipJson.getString("code");
						relationshipInput.setText(relationshipJson.getString("name"));
					} catch (Exception e) {
						Logger.logError(e.toString());
					}
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		new Bundle();

		switch (v.getId()) {
			// Cases that return either leave the screen or stay on it without animation; cases
			// that break start a picker and share the slide-in at the end.
			case R.id.iv_remit_payee_add_back:
				this.finish();
				overridePendingTransition(0, R.anim.slide_out_right);
				return;
			case R.id.btn_remit_payee_add_phonecode:
				intent.setClass(activity, CountryPhoneCodeAty.class);
				intent.putExtra("DATA_COUNTRY_CODE_FROM_PAYEE", true);
				startActivityForResult(intent, 202);
				break;
			case R.id.edt_remit_payee_add_country:
			case R.id.ll_remit_payee_add_country:
				// The country comes from the launching intent and cannot be edited, so a tap only
				// shows a notice.
				showNotice(activity, getResources().getString(R.string.remit_payee_add_country_not_be_change));
				return;
			case R.id.btn_remit_payee_add_send:
				submitForm();
				return;

			case R.id.edt_remit_payee_add_relationship:
			case R.id.ll_remit_payee_add_relationship:

				intent.setClass(activity, RemitRelationshipListAty.class);
				startActivityForResult(intent, 1003);
				break;
			case R.id.edt_remit_payee_add_bank:
			case R.id.ll_remit_payee_add_bank:
				intent.putExtra("remitCountry", payeeCountry);
				intent.setClass(activity, RemitBankListAty.class);
				startActivityForResult(intent, 1002);
				break;
			default:
				return;
		}

		// Reached only after a picker was started; picker screens slide in from the bottom.
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
	}

}
