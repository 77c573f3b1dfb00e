/*
 * Gathers last name, first name, nickname, phone, address, bank, account and relationship into a
 * RemitPayeeAddressRequest, posts it, and moves to a confirmation screen on success. resetState
 * builds the request and the shared watcher before initViews attaches that watcher to all nine
 * inputs. bindDefaults then writes the country name and the default phone code. Each watcher call
 * copies every field into the request through fillForm, and picker results arrive in
 * onActivityResult, landing in bankCode, relationshipCode and phoneCode for the next fillForm to
 * read. submitForm validates once more before any network call.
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
import com.quadanix.eui.request.RemitPayeeAddressRequest;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.StringUtils;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Screen for adding a payee with name and address fields. The country comes fixed from the
 * launching intent, and bank and relationship are chosen on picker screens. Any text change
 * re-runs validation and recolors the labels.
 */
public class RemitPayeeAddAty_PH extends BaseScreenActivity implements View.OnClickListener {

	private EditText lastnameInput;
	private TextView lastnameLabel;
	private EditText firstnameInput;
	private TextView firstnameLabel;
	private EditText nicknameInput;
	private TextView nicknameLabel;
	private EditText countryInput;
	private TextView countryLabel;
	private EditText bankInput;
	private TextView bankLabel;
	private EditText accountInput;
	private TextView accountLabel;

	private Button sendButton;
	private Button phoneCodeButton;
	private TextView countText;

	private EditText phoneInput;
	private TextView phoneLabel;
	private EditText addressInput;
	private EditText relationshipInput;
	/**
	 * Starts as an empty string, so the request sees a blank selection before the relationship
	 * picker returns.
	 */
	private String relationshipCode = "";
	private TextView addressLabel;
	private ImageView bankImage;

	private TextWatcher watcher;

	/**
	 * Built once in resetState; fillForm uses it without a null check, so it must exist before any
	 * watched text changes.
	 */
	private RemitPayeeAddressRequest payeeForm;

	/**
	 * From R.array.phone_code_number; index 0 is the default both in bindDefaults and when a
	 * picker result carries no index.
	 */
	private String[] phoneCodeNumbers;

	private String bankCode;
	private String bankName;
	private String payeeCountry;

	/**
	 * Null until bindDefaults assigns it, since resetState does not set it.
	 */
	private String phoneCode;
	/**
	 * Read from the intent with 1 when absent, shown in countText and forwarded to the
	 * confirmation screen.
	 */
	private int payeeCount = 0;
	/**
	 * Most recently created instance, set in resetState; closeActivity finishes it and does
	 * nothing while it is null.
	 */
	private static Activity activity;

	public static void closeActivity() {
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remit_payee_add_ph);

		// resetState must run first: it creates both the request and the watcher that initViews
		// registers and bindDefaults' setText triggers.
		resetState();
		initViews(savedInstanceState);
		bindDefaults();
	}

	private void submitForm() {
		showProgress(activity);

		fillForm();

		// validate() returns 0 when complete; otherwise it returns a string resource id, which
		// becomes the alert message.
		if (payeeForm.validate() != 0) {
			dismissProgress();
			showAlert(activity,
					getResources().getString(R.string.regist_step3_data_uncompleted),
					getResources().getString(payeeForm.validate()));

		} else {
			// The progress dialog is dismissed on every path: validation failure, server reply and
			// network failure.
			HttpApi.post(payeeForm.getUrl(), payeeForm.toPayload(),
					new ApiCallback.StringCallback() {
						@Override
						public void onSuccess(String response) {
							dismissProgress();
							try {
								JSONObject result = new JSONObject(response);
								int status = result.getInt("status");
								// Status 0 shows the server's title and message, and status 1
								// opens the confirmation screen; any other status only dismisses
								// progress.
								switch (status) {
									case 0:
										showAlert(activity, result.getString("alertTitle"),
												result.getString("alertMsg"));
										break;
									case 1:
										Intent confirm = new Intent();
										// Only the returned data and the payee count are forwarded
										// to the confirmation screen.
										confirm.putExtra("addPayeeData", result.getString("data"));
										confirm.putExtra("payeeCount", payeeCount);
										confirm.setClass(activity, RemitPayeeConfirmAty_PH.class);
										startActivity(confirm);
										overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
										break;
								}
							} catch (Exception e) {
								// Non-JSON replies or missing keys end here, e.g. status 1 without
								// "data" makes getString throw.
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

	/**
	 * Overwrites every request field from the current views and selections, so repeated calls
	 * always reflect the latest input.
	 */
	private void fillForm() {

		payeeForm.setLastName(lastnameInput.getText().toString());
		payeeForm.setFirstName(firstnameInput.getText().toString());
		payeeForm.setNickName(nicknameInput.getText().toString());
		payeeForm.setCountryCode(phoneCode);
		payeeForm.setCellphone(phoneInput.getText().toString());
		payeeForm.setCountry(payeeCountry);
		payeeForm.setAddress(addressInput.getText().toString());
		payeeForm.setAccount(accountInput.getText().toString());
		payeeForm.setBank(bankCode);
		payeeForm.setRelationship(relationshipCode);
	}

	protected void initViews(Bundle savedInstanceState) {
		lastnameInput = findViewById(R.id.edt_remit_payee_add_lastname);
		firstnameInput = findViewById(R.id.edt_remit_payee_add_firstname);
		nicknameInput = findViewById(R.id.edt_remit_payee_add_nickname);
		phoneInput = findViewById(R.id.edt_remit_payee_add_phone);
		countryInput = findViewById(R.id.edt_remit_payee_add_country);
		addressInput = findViewById(R.id.edt_remit_payee_add_address);
		bankInput = findViewById(R.id.edt_remit_payee_add_bank);
		accountInput = findViewById(R.id.edt_remit_payee_add_account);
		relationshipInput = findViewById(R.id.edt_remit_payee_add_relationship);

		lastnameLabel = findViewById(R.id.tv_remit_payee_add_lastname);
		firstnameLabel = findViewById(R.id.tv_remit_payee_add_firstname);
		nicknameLabel = findViewById(R.id.tv_remit_payee_add_nickname);
		phoneLabel = findViewById(R.id.tv_remit_payee_add_phone);
		countryLabel = findViewById(R.id.tv_remit_payee_add_country);
		addressLabel = findViewById(R.id.tv_remit_payee_add_address);
		bankLabel = findViewById(R.id.tv_remit_payee_add_bank);
		accountLabel = findViewById(R.id.tv_remit_payee_add_account);

		sendButton = findViewById(R.id.btn_remit_payee_add_send);

		phoneCodeButton = findViewById(R.id.btn_remit_payee_add_phonecode);
		countText = findViewById(R.id.tv_remit_payee_add_count);
		bankImage = findViewById(R.id.iv_remit_payee_add_bank);

		// All nine inputs share one watcher, so an edit anywhere re-validates the whole form.
		lastnameInput.addTextChangedListener(watcher);
		firstnameInput.addTextChangedListener(watcher);
		nicknameInput.addTextChangedListener(watcher);
		phoneInput.addTextChangedListener(watcher);
		countryInput.addTextChangedListener(watcher);
		addressInput.addTextChangedListener(watcher);
		bankInput.addTextChangedListener(watcher);
		accountInput.addTextChangedListener(watcher);
		relationshipInput.addTextChangedListener(watcher);

		// Taps on these inputs are handled in onClick: the country shows a notice and the bank
		// opens the bank list.
		countryInput.setOnClickListener(this);
		bankInput.setOnClickListener(this);
	}

	protected void resetState() {
		activity = this;
		// Created before the watcher exists and before bindDefaults, so the setText calls that
		// fire the watcher find a request to fill.
		payeeForm = new RemitPayeeAddressRequest(activity);
		payeeCount = getIntent().getIntExtra("payeeCount", 1);
		payeeCountry = getIntent().getStringExtra("payeeCountry");
		getResources().getStringArray(R.array.country_name);
		getResources().getStringArray(R.array.country_code);
		// Empty strings rather than null, so blank checks treat a bank with no pick as empty.
		bankName = "";
		bankCode = "";

		phoneCodeNumbers = getResources().getStringArray(R.array.phone_code_number);

		watcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				fillForm();

				// Only the color changes: yellow when validate() returns 0, grey otherwise;
				// submitForm checks again on tap.
				sendButton
						.setBackgroundResource(payeeForm.validate() == 0 ? R.drawable.bg_btn_yellow_8
								: R.drawable.bg_btn_gary_8);

				// Each label uses R.color.text_regist_input while its value is empty and
				// R.color.red once filled; underlines go from light grey to yellow the same way.
				lastnameLabel.setTextColor(getResources().getColor(
						StringUtils.isEmpty(payeeForm.getLastName()) ? R.color.text_regist_input : R.color.red));
				lastnameInput.setBackgroundResource(StringUtils.isEmpty(payeeForm.getLastName()) ? R.drawable.background_under_gray_light_line : R.drawable.background_under_yellow_line);

				firstnameLabel.setTextColor(getResources().getColor(
						StringUtils.isEmpty(payeeForm.getFirstName()) ? R.color.text_regist_input : R.color.red));
				firstnameInput.setBackgroundResource(StringUtils.isEmpty(payeeForm.getFirstName()) ? R.drawable.background_under_gray_light_line : R.drawable.background_under_yellow_line);

				nicknameLabel.setTextColor(getResources().getColor(
						StringUtils.isEmpty(payeeForm.getNickName()) ? R.color.text_regist_input : R.color.red));
				nicknameInput.setBackgroundResource(StringUtils.isEmpty(payeeForm.getNickName()) ? R.drawable.background_under_gray_light_line : R.drawable.background_under_yellow_line);

				phoneLabel.setTextColor(getResources().getColor(
						StringUtils.isEmpty(payeeForm.getCellphone()) ? R.color.text_regist_input : R.color.red));
				phoneInput.setBackgroundResource(StringUtils.isEmpty(payeeForm.getCellphone()) ? R.drawable.background_under_gray_light_line : R.drawable.background_under_yellow_line);

				countryLabel.setTextColor(getResources().getColor(
						StringUtils.isEmpty(payeeForm.getCountry()) ? R.color.text_regist_input : R.color.red));

				// The address ternary is written the other way round but gives the same result:
				// yellow underline when filled, light grey when empty.
				addressLabel.setTextColor(getResources().getColor(
						StringUtils.isEmpty(payeeForm.getAddress()) ? R.color.text_regist_input : R.color.red));
				addressInput.setBackgroundResource(!StringUtils.isEmpty(payeeForm.getAddress()) ? R.drawable.background_under_yellow_line : R.drawable.background_under_gray_light_line);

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

		// The int is turned into a String so setText does not read it as a resource id, e.g. 2
		// shows "2".
		countText.setText(payeeCount + "");
		// This setText fires the watcher while phoneCode is still null, so that run stores a null
		// country code in the request.
		countryInput.setText(CountryImageUtils.getCountryName(activity, payeeCountry));
		phoneCode = phoneCodeNumbers[0];
		// Setting it on the request directly replaces that null at once, instead of waiting for
		// the next fillForm, which copies the same value.
		payeeForm.setCountryCode(phoneCode);
		// The button text comes from the code now stored on the request, so the button and the
		// request agree.
		phoneCodeButton.setText(CountryImageUtils
				.getPhoneCodeText(activity, payeeForm.getCountryCode()));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker leaves every field unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// phone code picker
				case 202:
					// The index falls back to 0, the same default as bindDefaults, and selects
					// from phoneCodeNumbers.
					int phoneCodeId = data.getExtras().getInt("DATA_COUNTRY_CODE_ID", 0);
					phoneCodeButton.setText(CountryImageUtils.getPhoneCodeText(activity, phoneCodeNumbers[phoneCodeId]));
					// Both the request and phoneCode get the new value, so the next fillForm
					// writes back the same code.
					payeeForm.setCountryCode(phoneCodeNumbers[phoneCodeId]);
					phoneCode = phoneCodeNumbers[phoneCodeId];
					break;
				// bank list
				case 220:
					// If "code" is read but "bankName" is missing, bankCode is already updated
					// while the text and icon keep the earlier bank.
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
						JSONObject relationshipJson = new JSONObject(data.getStringExtra("DATA_RELATIONSHIP"));
						// A missing "name" leaves relationshipCode updated but the visible text
						// unchanged; setting the text re-runs the watcher.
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
		// Filled only in the bank case; other cases leave it unused.
		Bundle bundle = new Bundle();

		switch (v.getId()) {
			// Cases that return either leave the screen or stay on it without animation; cases
			// that break start a picker and share the slide-in at the end.
			case R.id.iv_remit_payee_add_back:
				this.finish();
				overridePendingTransition(0, R.anim.slide_out_right);
				return;
			case R.id.btn_remit_payee_add_phonecode:
				intent.setClass(activity, CountryPhoneCodeAty.class);
				startActivityForResult(intent, 202);
				break;
			case R.id.edt_remit_payee_add_country:
			case R.id.ll_remit_payee_add_country:
				// The country is fixed by the launching intent, so a tap only shows a notice.
				showNotice(activity, getResources().getString(R.string.remit_payee_add_country_not_be_change));
				return;
			case R.id.btn_remit_payee_add_send:
				submitForm();
				return;
			case R.id.edt_remit_payee_add_bank:
			case R.id.ll_remit_payee_add_bank:
				// putExtras merges this bundle into the intent's extras, so the bank list finds
				// the country under "remitCountry".
				bundle.putString("remitCountry", payeeCountry);
				intent.setClass(activity, RemitBankListAty.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 220);
				break;
			case R.id.edt_remit_payee_add_relationship:
			case R.id.ll_remit_payee_add_relationship:
				intent.setClass(activity, RemitRelationshipListAty.class);
				startActivityForResult(intent, 1003);
				break;
			default:
				return;
		}

		// Reached only after a picker was started; picker screens slide in from the bottom.
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
	}
}
