/*
 * Runs the first step of sending money: the user picks a payee, store, purpose and optional
 * coupon, and types an amount either in TWD or in the payee's currency while the screen shows the
 * converted total and the fee. Each onResume with all required permissions granted reloads the
 * payee list. The selected payee's JSON supplies the rate, extra rate, fee, ISO code and transfer
 * limit that the amount watchers use to cap what can be entered. Send copies the form into a
 * RemitValidator, then posts a check request whose success chains into the submit request, which
 * opens either a code-entry screen or the step-2 detail screen. Child screens report back through
 * request codes 221 (payee) and 222 (coupon), and the static sActivity and sPayeeIndex carry state
 * between this screen and the others.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.basis.PermissionChecker;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.dialog.ListDialog;
import com.quadanix.eui.dialog.RemitDialog;
import com.quadanix.eui.request.ConfigRequest;
import com.quadanix.eui.request.CouponRedeemRequest;
import com.quadanix.eui.request.ExternalIdRequest;
import com.quadanix.eui.request.ProfileRequest4;
import com.quadanix.eui.request.RemitRequest;
import com.quadanix.eui.request.RemitValidator;
import com.quadanix.eui.util.AnalyticsLogger;
import com.quadanix.eui.util.AppPermissions;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.LocationReporter;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PermissionUtil;
import com.quadanix.eui.util.ThousandsTextWatcher;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener: bindViews registers it on the payee, store and purpose fields,
 * and onClick also switches on ids such as the back icon, currency tabs, coupon row and send
 * button.
 */
public class RemitMoneyStep1FillinAty extends BaseScreenActivity implements View.OnClickListener {

	/**
	 * Checked on each onResume; the payee list is only fetched once no required permission is
	 * denied.
	 */
	private PermissionChecker permissionChecker;
	private ProfileRequest4 payeeListRequest;
	private ExternalIdRequest addPayeeRequest;
	private RemitValidator remitFormData;
	/**
	 * Built fresh on each send so it carries the account, coupon, store, amount and purpose
	 * current at that moment.
	 */
	private RemitRequest remitSubmitRequest;
	/**
	 * Kept as a field because submitRemit passes this request's params to the code screen, so
	 * fetchRemitCheck must have built it before submitRemit runs.
	 */
	private CouponRedeemRequest remitCheckRequest;
	/**
	 * Shared by the payee, store and purpose fields; recolors their labels and recomputes the
	 * amount on every change.
	 */
	private TextWatcher fieldWatcher;
	/**
	 * Attached only to edtAmount; derives the amount and then rewrites the field with thousands
	 * separators.
	 */
	private TextWatcher amountWatcher;

	/**
	 * Holds the instance that last ran resetState; used as the Context in callbacks and by
	 * finishActivity to close this screen from elsewhere.
	 */
	private static Activity sActivity;
	/**
	 * One raw JSON string per payee from the last successful fetchPayees; null until then, and
	 * applySelectedPayee and the add-payee click read from it.
	 */
	private ArrayList<String> payeeList;
	
	/**
	 * Loaded quietly by initView, or on demand when the purpose picker is opened while it is still
	 * empty.
	 */
	private JSONArray purposeArray;
	/**
	 * storeIcons, storeIds and storeNames are parallel arrays indexed by the same list position in
	 * showStorePicker.
	 */
	private TypedArray storeIcons;
	private String[] storeIds;
	private String[] storeNames;
	
	private CompleteDialog noticeDialog;
	private RemitDialog payeeAlertDialog;
	/**
	 * Also reused by showStorePicker for the store list.
	 */
	private ListDialog purposePicker;

	private ImageView ivFlag;
	private EditText edtPayee, edtStore, edtAmount, edtPurpose;
	private TextView rateText, extraRateText, unitText, feeText, couponLabel, exchangeText, amountLabel, twdTab, twdAbout,
			idrTab, idrAbout, licenseInfo, purposeLabel, payeeLabel, storeLabel;
	private LinearLayout twdPanel, idrPanel;
	private ImageView storeIcon;
	
	/**
	 * In TWD mode the TWD amount; in the other mode the figure typed in the payee currency, or its
	 * capped value. It is sent together with the matching amount type.
	 */
	private int amount = 0;
	/**
	 * The payee's fee minus couponFee, as set by applySelectedPayee.
	 */
	private int fee = 0;
	/**
	 * The payee's transferLimit plus its raw fee; the largest enterable amount is maxRemit minus
	 * fee.
	 */
	private int maxRemit = 20000;
	private int couponFee = 0;
	/**
	 * -1 means no payee chosen; applySelectedPayee then still takes rates from the first payee but
	 * leaves accountId empty.
	 */
	private int selectedPayeeIndex;

	private double baseRate = 0;
	/**
	 * Includes couponRate once applySelectedPayee has run, so baseRate + extraRate is the rate
	 * actually applied per TWD.
	 */
	private double extraRate = 0;
	/**
	 * Last converted total computed by the watchers or applySelectedPayee; fillSendForm forwards
	 * it without recomputing.
	 */
	private double totalExchange = 0;
	private double couponRate = 0;

	private String accountId = "";
	private String accountName = "";
	private String nickName = "";
	private String country = "";
	private String storeId = "";
	private String currencyCode = "";
	private String couponId = "";
	private String couponName = "";
	private String bankCode = "";
	private String bankName = "";
	private String payeeData = "";
	private String purposeContent = "";
	private String purposeCode = "";

	/**
	 * Static hand-off of the payee index: read from the "payeeCount" extra on creation, saved
	 * before child screens start, updated from the payee list result, and consumed (reset to -1)
	 * by fetchPayees.
	 */
	public static int sPayeeIndex = -1;
	/**
	 * True when the fetched list holds exactly 5 payees; the add-payee click then shows the limit
	 * message instead of the add screen.
	 */
	private boolean payeeLimitReached = false;

	/**
	 * True when the amount is typed in TWD; sent as "TWD", otherwise as "IDR".
	 */
	private boolean twdSelected = true;
	private ConfigRequest balanceRequest;

	/**
	 * Must run after resetState, which creates fieldWatcher and amountWatcher; otherwise null
	 * watchers would be attached to the fields.
	 */
	protected void bindViews(Bundle savedInstanceState) {

		payeeLabel = (TextView) this.findViewById(R.id.tv_remit_money_payee);
		storeLabel = (TextView) this.findViewById(R.id.tv_remit_money_store);
		rateText = (TextView) this.findViewById(R.id.tv_remit_money_rate);
		extraRateText = (TextView) this.findViewById(R.id.tv_remit_money_plus_rate);
		unitText = (TextView) this.findViewById(R.id.tv_remit_money_unit);
		amountLabel = (TextView) this.findViewById(R.id.tv_remit_money_amount);
		exchangeText = (TextView) this.findViewById(R.id.tv_remit_money_exchange);
		feeText = (TextView) this.findViewById(R.id.tv_remit_money_fee);
		couponLabel = (TextView) this.findViewById(R.id.tv_remit_money_coupon);

		edtPayee = (EditText) this.findViewById(R.id.edt_remit_money_payee);
		edtStore = (EditText) this.findViewById(R.id.edt_remit_money_store);
		edtAmount = (EditText) this.findViewById(R.id.edt_remit_money_amount);

		storeIcon = (ImageView) this.findViewById(R.id.iv_remit_money_store);
		ivFlag = (ImageView) this.findViewById(R.id.iv_remit_money_country);

		LinearLayout llMain = (LinearLayout) this.findViewById(R.id.ll_remit_money_main);

		Button btnSend = (Button) this.findViewById(R.id.btn_remit_money_send);
		twdTab = (TextView) this.findViewById(R.id.tv_remit_money_typing_twd);
		idrTab = (TextView) this.findViewById(R.id.tv_remit_money_typing_idr);

		twdAbout = (TextView) this.findViewById(R.id.tv_remit_money_typing_twd_about);
		idrAbout = (TextView) this.findViewById(R.id.tv_remit_money_typing_idr_about);

		twdPanel = (LinearLayout) this.findViewById(R.id.ll_remit_money_typing_twd);
		idrPanel = (LinearLayout) this.findViewById(R.id.ll_remit_money_typing_idr);

		licenseInfo = (TextView) this.findViewById(R.id.tv_remit_money_license_info);
		purposeLabel = (TextView) this.findViewById(R.id.tv_remit_money_purpose);
		edtPurpose = (EditText) this.findViewById(R.id.edt_remit_money_purpose);

		// Taps on these fields open a picker or list screen rather than editing text directly.
		edtPayee.setOnClickListener(this);
		edtStore.setOnClickListener(this);
		edtPurpose.setOnClickListener(this);
		edtPayee.addTextChangedListener(fieldWatcher);
		edtStore.addTextChangedListener(fieldWatcher);
		edtPurpose.addTextChangedListener(fieldWatcher);
		edtAmount.addTextChangedListener(amountWatcher);
	}

	protected void resetState() {
		permissionChecker = new PermissionChecker(this);
		// Set before any request or dialog is created, since all of them take sActivity as their
		// Context.
		sActivity = this;
		remitFormData = new RemitValidator(sActivity);

		storeIds = getResources().getStringArray(R.array.storeID);
		storeNames = getResources().getStringArray(R.array.storeName);
		storeIcons = getResources().obtainTypedArray(R.array.storeIcon);

		// -1 when the extra is absent, meaning no payee should be preselected.
		sPayeeIndex = this.getIntent().getIntExtra("payeeCount", -1);

		fieldWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// A label turns red while its field has text and returns to the hint color when the
			// field is empty.
			public void afterTextChanged(Editable s) {

				payeeLabel.setTextColor(getResources().getColor(
						!edtPayee.getText().toString().equals("") ? R.color.red : R.color.text_regist_hint));
				storeLabel.setTextColor(getResources().getColor(
						!edtStore.getText().toString().equals("") ? R.color.red : R.color.text_regist_hint));
				purposeLabel.setTextColor(getResources().getColor(
						edtPurpose.getText().toString().equals("") ? R.color.text_regist_hint : R.color.red));

				// When the edited text is longer than one character and starts with "0", the first
				// character is removed; that edit fires this watcher again, which then reaches
				// updateAmountFromInput.
				String strText = s.toString();

				if (s.toString().length() > 1) {
					if (strText.startsWith("0")) {
						s.replace(0, 1, "");
					} else {
						// updateAmountFromInput reads edtAmount, not s, so any change to payee,
						// store or purpose re-applies the amount cap.
						updateAmountFromInput();
					}
				} else {
					updateAmountFromInput();
				}
			}
		};

		amountWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// The amount is derived first from the text with separators stripped, then the field
			// is rewritten; for example typing "12345" passes "12345" to updateExchangeLabel
			// before the field is reformatted.
			public void afterTextChanged(Editable s) {
				try {
					Logger.logDebug("updateMaximumMoney afterTextChanged");
					String stripThousands = ThousandsTextWatcher.stripThousandsSeparators(edtAmount.getText().toString());
					updateExchangeLabel(stripThousands);

					// Detached while rewriting so the setText calls below do not re-enter this
					// watcher; it is attached again after formatting.
					edtAmount.removeTextChangedListener(this);

					String text = edtAmount.getText().toString();

					if (text == null || text.equals("")) {
						// NOP text is blank
					} else {

						// If first
						// character is . replace with 0.
						if (text.startsWith(".")) {
							edtAmount.setText("0.");
						}

						// If first character is 0 and not followed by ".",
						// clear the input.
						if (text.startsWith("0") && !text.startsWith("0.")) {
							edtAmount.setText("");
						}

						// Replace delimiters "," with empty string
						String plainText = edtAmount.getText().toString().replaceAll(",", "");

						// Apply thousand separators
						if (!text.equals("")) {
							edtAmount.setText(ThousandsTextWatcher.addThousandsSeparators(plainText));
						}

						// Put cursor at end of
						// input.
						edtAmount.setSelection(edtAmount.getText().toString().length());
					}

					edtAmount.addTextChangedListener(this);
				} catch (Exception ex) {
					ex.printStackTrace();
					amount = 0;
					edtAmount.removeTextChangedListener(this);
					edtAmount.addTextChangedListener(this);
				}
			}
		};

		// Logged once per creation of this screen.
		AnalyticsLogger.initFirebaseAnalytics(sActivity).logEvent("begin_checkout", null);

	}

	protected void initView() {

		// Loaded without a progress dialog so the picker can open at once later.
		fetchPurposes(false);
		requestLocation();
		
		// Forced so the tabs, panels and label are set up even though twdSelected already starts
		// as true.
		setCurrencyMode(true, true);
		String strWarn = AppUtils.getPreference(sActivity, "licenseInfo");
		licenseInfo.setText(strWarn);
		// The license line is shown only when the stored preference is non-empty.
		licenseInfo.setVisibility(!strWarn.equals("") ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {

		// Cases that set requestCode to non-zero are launched for a result after the switch; the
		// others start screens themselves or only act locally.
		Intent intent = new Intent();
		int requestCode = 0;

		switch (v.getId()) {
		case R.id.iv_remit_money_back:
			
			finish();
			overridePendingTransition(0, R.anim.slide_out_right);
			break;

		case R.id.tv_remit_money_typing_twd:
			
			setCurrencyMode(true, false);
			break;
			
		case R.id.tv_remit_money_typing_idr:
			
			setCurrencyMode(false, false);
			break;

		case R.id.edt_remit_money_payee:
		case R.id.ll_remit_money_payee_select:
			
			// Cleared here; showPayeeLimit sets it to true before opening the same list screen.
			MainAty.payeeLimitReached = false;
			// Saved so the selection can be restored by fetchPayees when this screen resumes.
			sPayeeIndex = selectedPayeeIndex;
			intent.putExtra("payeeData", payeeData);
			intent.setClass(sActivity, RemitPayeeListAty.class);
			// Handled in onActivityResult, where the returned payee index is stored.
			requestCode = 221;
			break;
			
		case R.id.edt_remit_money_store:
		case R.id.ll_remit_money_store_select:
			
			showStorePicker();
			break;

		case R.id.ll_remit_money_add_payee:

			// At the limit, a request is posted first and the payee list is opened with its
			// message instead of the add screen.
			if (payeeLimitReached) {
				showPayeeLimit();
			} else {
				sPayeeIndex = selectedPayeeIndex;

				intent.putExtra("payeeCount", payeeList.size() + 1);
				intent.putExtra("payeeCountry", getStoredValue("UserCountry"));
				intent.putExtra("addFrom", "RemitMoney");

				// The stored user country picks the add screen; any country other than "PH" uses
				// the ID screen.
				switch (getStoredValue("UserCountry")) {
				case "ID":
					intent.setClass(sActivity, RemitPayeeAddAty_ID.class);
					break;

				case "PH":
					intent.setClass(sActivity, RemitPayeeAddAty_PH.class);
					break;

				default:
					intent.setClass(sActivity, RemitPayeeAddAty_ID.class);
					break;
				}

				// Started without a result; when this screen resumes, fetchPayees reloads the list
				// and restores the saved index.
				startActivity(intent);
				sActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
			}
			break;
			
		case R.id.rl_remit_money_coupon:
			
			sPayeeIndex = selectedPayeeIndex;
			intent.putExtra("payeeCountry", country);
			intent.setClass(sActivity, RemitMoneyCouponAty.class);
			// Handled in onActivityResult, which copies the chosen coupon's values.
			requestCode = 222;
			break;
			
		case R.id.edt_remit_money_purpose:
		case R.id.ll_remit_money_purpose_select:

			showPurposePicker();
			break;
			
		case R.id.btn_remit_money_send:

			// Copies current state into the validator so isValid sees what is on screen.
			fillSendForm();

			if (remitFormData.isValid()) {
				sPayeeIndex = selectedPayeeIndex;
				// Starts the chain: check request, then submitRemit, then the next screen.
				fetchRemitCheck();
			} else {
				showAlert(sActivity, getResources().getString(R.string.regist_step3_data_uncompleted),
						remitFormData.getErrorMessage());
			}
			break;
		}

		// Single launch point for the cases that expect a result.
		if (requestCode != 0) {
			startActivityForResult(intent, requestCode);
			sActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Logger.logDebug("onActivityResult");

		// A result of 1 for request code 999 closes this screen.
		if (requestCode == 999) {
			if (resultCode == 1) {
				finish();
			}
		} else if (requestCode == 2) {
			Logger.logDebug("GPS_PERMISSIONS");
			// -1 is Activity.RESULT_OK; any other result apart from RESULT_CANCELED is ignored.
			if (resultCode != -1) {
				if (resultCode == Activity.RESULT_CANCELED) {
					// The dialog cannot be dismissed: Cancel closes this screen and OK runs the
					// location settings check again.
					AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
					builder.setMessage(getString(R.string.alert_gps_open)).setTitle(getString(R.string.tools_notice))
							.setCancelable(false)
							.setNegativeButton(getString(R.string.tools_cancle), new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.dismiss();
									finish();
								}
							}).setPositiveButton(getString(R.string.tools_ok), new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.dismiss();
									requestLocation();
								}
							});
					AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(false);
					alert.setCancelable(false);
					alert.show();
				}
			} else {
				// GPS upload starts once the user has accepted the location settings change.
				LocationReporter.startGpsUpload(sActivity, "", false);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 221:

				// sPayeeIndex still holds the index saved when the list was opened; if the
				// returned index differs, the coupon values, label and validator tag are cleared.
				if (sPayeeIndex != data.getExtras().getInt("payeeCount", 0)) {
					couponId = "";
					couponName = "";
					couponFee = 0;
					couponRate = 0d;
					couponLabel.setText(getResources().getString(R.string.remit_money_coupon));
					remitFormData.skipTag("");
				}

				// Stored only in the static field; fetchPayees, run from the following onResume,
				// moves it into selectedPayeeIndex.
				sPayeeIndex = data.getExtras().getInt("payeeCount", 0);
				Logger.logInfo("payeeCount:" + selectedPayeeIndex);

				break;

			case 222:

				couponId = data.getExtras().getString("couponID");
				couponName = data.getExtras().getString("couponName");
				couponFee = data.getExtras().getInt("couponFee");
				couponRate = data.getExtras().getDouble("couponRate");
				couponLabel.setText(couponName);
				// The coupon id goes to the validator at once so its tag matches the label.
				remitFormData.skipTag(couponId);

				break;

			default:
				// Other request codes return without re-applying the payee.
				return;
			}
			// Re-applying the payee folds couponFee into fee and couponRate into extraRate; for
			// example a 150 fee with a 50 coupon fee becomes 100.
			applySelectedPayee();
		}
	}

	/**
	 * needCode and strCodeID come from the check response's "switch" flag and "codeID". Submit
	 * sends the same account, coupon, store, amount and type as the check, plus purposeCode.
	 */
	private void submitRemit(final boolean needCode, final String strCodeID) {

		showProgress(sActivity);

		remitSubmitRequest = new RemitRequest(sActivity);
		remitSubmitRequest.setAccountId(accountId);
		remitSubmitRequest.setCouponId(couponId);
		remitSubmitRequest.setStoreId(storeId);
		remitSubmitRequest.setAmount(amount);
		remitSubmitRequest.setAmountType(twdSelected ? "TWD" : "IDR");
		remitSubmitRequest.setPurposeCode(purposeCode);
		String URL = remitSubmitRequest.getUrl();

		HttpApi.post(URL, remitSubmitRequest.getParams(), new ApiCallback.StringCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					dismissProgress();

					JSONObject json = new JSONObject(response);

					// Status 0 shows the server's message in a dialog that cannot be dismissed;
					// status 1 moves on; any other status only dismisses the progress.
					switch (json.getInt("status")) {
					case 0:
						noticeDialog = new CompleteDialog(sActivity);
						noticeDialog.setTitleText(getString(R.string.tools_notice))
								.setContent(json.getString("alertMsg"))
								.setButtonText(getString(R.string.tools_yes))
								.setDismissable(false)
								.show();

						break;

					case 1:
						// The amount type is added to the data object before it is passed on as a
						// string; if "data" is absent the null result throws and the catch shows
						// error "006".
						json.optJSONObject("data").put("amountType", (twdSelected ? "TWD" : "IDR"));

						Intent i = new Intent();
						if (needCode) {
							// Passes the earlier check request's params along with the submit
							// result.
							i.putExtra("DATA_REMIT_CHECKDATA", remitCheckRequest.getParams());
							i.putExtra("DATA_REMIT_DETAIL", json.getString("data"));
							i.putExtra("DATA_CODE_ID", strCodeID);
							i.putExtra("DATA_CONTRY", country);
							i.setClass(sActivity, RemitMoneyStep1FillinCodeAty.class);
							RemitMoneyStep1FillinAty.this.startActivity(i);
							RemitMoneyStep1FillinAty.this.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
						} else {
							i.putExtra("DATA_REMIT_DETAIL", json.getString("data"));
							i.putExtra("DATA_CONTRY", country);
							i.setClass(sActivity, RemitMoneyStep2DetailAty.class);
							RemitMoneyStep1FillinAty.this.startActivity(i);
							RemitMoneyStep1FillinAty.this.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
						}

						break;
					}
				} catch (Exception ex) {
					Logger.logError(ex.toString());
					showDataError(sActivity, "006");
				}
			}

			@Override
			public void onFailure(Call call, Exception ex) {
				dismissProgress();
				showNetworkError(sActivity, ex);
			}
		});
	}

	private void setCurrencyMode(final boolean isTWD, final boolean forced) {

		// Does nothing when the tab already matches the mode, unless forced. Clearing edtAmount
		// fires amountWatcher, which resets amount to 0 under the new mode.
		if (forced || twdSelected != isTWD) {
			twdSelected = isTWD;
			twdAbout.setVisibility(isTWD ? View.VISIBLE : View.GONE);
			idrAbout.setVisibility(isTWD ? View.GONE : View.VISIBLE);
			twdPanel.setVisibility(isTWD ? View.VISIBLE : View.GONE);
			idrPanel.setVisibility(isTWD ? View.GONE : View.VISIBLE);

			idrTab.setTextColor(AppUtils.getColor(sActivity, isTWD ? R.color.text_gray_777777 : R.color.white));
			idrTab.setBackgroundResource(isTWD ? R.drawable.bg_round_rb_4_gray_eaeaea : R.drawable.bg_round_rb_4_red_d30000);
			twdTab.setTextColor(AppUtils.getColor(sActivity, isTWD ? R.color.white : R.color.text_gray_777777));
			twdTab.setBackgroundResource(isTWD ? R.drawable.bg_round_lb_4_red_d30000 : R.drawable.bg_round_lb_4_gray_eaeaea);
			amountLabel.setText(getString(isTWD ? R.string.remit_money_amount : R.string.remit_money_amount_id));
			edtAmount.setText("");
		}
	}

	/**
	 * Called by amountWatcher with separators already stripped; baseRate + extraRate is read as
	 * payee currency per TWD.
	 */
	private void updateExchangeLabel(final String amountLocalCurrency) {
		
		double exchangeRate = baseRate + extraRate;
		if (twdSelected) {
			
			if (!amountLocalCurrency.equals("")) {
				
				amountLabel.setTextColor(getResources().getColor(R.color.red));
				// In TWD mode the cap is amount + fee against maxRemit: with maxRemit 20000 and
				// fee 150, typing 20000 gives amount 19850, the field set to "19850" and a toast.
				amount = Integer.parseInt(amountLocalCurrency);
				if (amount + fee > maxRemit) {
					amount = maxRemit - fee;
					// amountWatcher is still attached when this runs, so this setText re-enters it
					// with the capped value.
					edtAmount.setText(String.valueOf(amount));
					String strMsg = String.format(getString(R.string.remit_money_max_amount), String.valueOf(amount));
					AppUtils.showToast(sActivity, strMsg);
				} else {
					Logger.logDebug("updateMaximumMoney:" + amount);
					// The total is truncated to int for display: 1000 TWD at 500.5 shows 500500.
					totalExchange = (double) amount * exchangeRate;
					exchangeText.setText(AppUtils.formatAmount((int) totalExchange, true) + " " + currencyCode);
				}
				
			} else {
				
				amountLabel.setTextColor(getResources().getColor(R.color.text_regist_hint));
				amount = 0;
				totalExchange = (double) amount * exchangeRate;
				exchangeText.setText(AppUtils.formatAmount((int) totalExchange, true) + " " + currencyCode);
			}
			
		} else {
			
			if (!amountLocalCurrency.equals("")) {
				
				amountLabel.setTextColor(getResources().getColor(R.color.red));
				Logger.logDebug("updateMaximumMoney:" + amountLocalCurrency);
				// Dots are removed before parsing, since commas were stripped by the caller. The
				// TWD equivalent is rounded up: 1000001 at rate 500 gives 2000.002, counted as
				// 2001.
				int amountTemp = Integer.parseInt(amountLocalCurrency.replace(".", ""));
				double calcObj = (double) amountTemp / (double) exchangeRate;
				int amountTaiwanDollar = (int) calcObj;
				
				if (amountTaiwanDollar < calcObj) {
					amountTaiwanDollar++;
				}
				// When the TWD equivalent plus fee exceeds maxRemit the field is set to the capped
				// payee-currency amount: maxRemit 20000, fee 150, rate 500 gives 9925000, and the
				// label shows 19850 TWD.
				if (amountTaiwanDollar + fee > maxRemit) {
					
					double exactResultInt = (double)(maxRemit - fee) * exchangeRate;
					edtAmount.setText(String.valueOf(Integer.valueOf((int) exactResultInt)));
					
					String strMsg = String.format(getString(R.string.remit_money_max_amount), String.valueOf(maxRemit - fee));
					AppUtils.showToast(sActivity, strMsg);
					amount = Integer.valueOf((int) exactResultInt);
					exchangeText.setText(AppUtils.formatAmount(maxRemit - fee, true) + " "
							+ sActivity.getString(R.string.member_wallet_amount_twd));
					
				} else {
					// In this mode amount keeps the payee-currency figure, not the TWD equivalent.
					amount = amountTemp;
					exchangeText.setText(AppUtils.formatAmount(amountTaiwanDollar, true) + " " + sActivity.getString(R.string.member_wallet_amount_twd));
				}
				
			} else {
				
				amountLabel.setTextColor(getResources().getColor(R.color.text_regist_hint));
				exchangeText.setText(AppUtils.formatDecimal(0d, true) + " " + sActivity.getString(R.string.member_wallet_amount_twd));
				amount = 0;
			}
		}
	}

	/**
	 * With openDialog the progress is shown, status 1 opens the picker and status 0 shows the
	 * notice; without it the "data" array is stored whatever the status, and org.json returns null
	 * when it is absent.
	 */
	private void fetchPurposes(final boolean openDialog) {

		if (openDialog) {
			showProgress(sActivity);
		}

		balanceRequest = new ConfigRequest(sActivity);
		HttpApi.post(balanceRequest.getUrl(), balanceRequest.getParams(), new ApiCallback.StringCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (openDialog) {
						dismissProgress();

						switch (json.getInt("status")) {
						case 0:
							showNotice(sActivity, json.getString("alertMsg"));
							break;

						case 1:
							purposeArray = json.optJSONArray("data");
							showPurposePicker();
							break;
						}
					} else {
						purposeArray = json.optJSONArray("data");
					}

				} catch (Exception ex) {
					Logger.logError(ex.toString());
					showDataError(sActivity, "010");
				}
			}

			@Override
			public void onFailure(final Call call, final Exception ex) {
				// Dismisses progress even when openDialog was false and none was shown.
				dismissProgress();
				showNetworkError(sActivity, ex);
			}
		});

	}

	/**
	 * Finishes whichever instance last ran resetState, if any.
	 */
	public static void finishActivity() {
		if (sActivity != null) {
			sActivity.finish();
		}
	}

	/**
	 * Asks Play services whether current settings satisfy a high-accuracy request with a 30 s
	 * interval and 5 s fastest interval, and starts GPS upload when they do.
	 */
	private void requestLocation() {

		LocationRequest locationReq = LocationRequest.create();
		locationReq.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationReq.setInterval(30000);
		locationReq.setFastestInterval(5000);
		LocationSettingsRequest.Builder locationBuilder = new LocationSettingsRequest.Builder().addLocationRequest(
				locationReq);
		locationBuilder.setAlwaysShow(true);
		LocationServices.getSettingsClient(sActivity).checkLocationSettings(locationBuilder.build())
				.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {

					@Override
					public void onComplete(Task<LocationSettingsResponse> task) {
						Logger.logDebug("addOnCompleteListener");
						try {
							Logger.logDebug("addOnCompleteListener= try");
							task.getResult(ApiException.class);
							LocationReporter.startGpsUpload(sActivity, "", false);
						} catch (ApiException exception) {
							Logger.logDebug("addOnCompleteListener= catch-" + exception.getStatusCode());
							switch (exception.getStatusCode()) {
							// A resolvable status shows the system dialog, whose answer returns
							// through onActivityResult with request code 2; any other status shows
							// the network error toast.
							case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
								try {
									// A failed cast or a failed intent send is only logged, so no
									// dialog appears in those cases.
									ResolvableApiException resolvable = (ResolvableApiException) exception;
									resolvable.startResolutionForResult(sActivity, 2);
								} catch (IntentSender.SendIntentException e) {
									// Ignore the error.
									Logger.logDebug(e.getMessage());
								} catch (ClassCastException e) {
									Logger.logDebug(e.getMessage());
								}
								break;

							default:
								AppUtils.showToast(sActivity, getString(R.string.tools_internet_error));
								break;
							}
						}
					}
				});
	}

	/**
	 * Any parsable response opens the payee list with the limit message; the status field is not
	 * read, and a missing alertMsg or alertTitle shows data error "008".
	 */
	private void showPayeeLimit() {

		showProgress(sActivity);

		addPayeeRequest = new ExternalIdRequest(sActivity);
		addPayeeRequest.setExternalId("---------1");

		HttpApi.post(addPayeeRequest.getApiPath(), addPayeeRequest.toJsonString(), new ApiCallback.StringCallback() {

			@Override
			public void onSuccess(String response) {
				dismissProgress();
				try {
					JSONObject json = new JSONObject(response);
					Intent intent = new Intent();
					// Lets the list screen know it was opened because the limit was reached.
					MainAty.payeeLimitReached = true;
					sPayeeIndex = selectedPayeeIndex;
					intent.putExtra("payeeData", payeeData);
					intent.putExtra("PAYEE_SHOW_MSG", true);
					intent.putExtra("PAYEE_MAX_MSG", json.getString("alertMsg"));
					intent.putExtra("PAYEE_MAX_MSG_TITLE", json.getString("alertTitle"));
					intent.setClass(sActivity, RemitPayeeListAty.class);

					startActivity(intent);
					sActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
				} catch (Exception ex) {
					Logger.logError(ex.toString());
					showDataError(sActivity, "008");
				}
			}

			@Override
			public void onFailure(Call call, Exception ex) {
				dismissProgress();
				showNetworkError(sActivity, ex);
			}
		});

	}

	/**
	 * Sends the current account, coupon, store, amount and type; status 1 hands over to
	 * submitRemit, and status 0 shows the server's notice.
	 */
	private void fetchRemitCheck() {

		showProgress(sActivity);

		remitCheckRequest = new CouponRedeemRequest(sActivity);
		remitCheckRequest.setAccountId(accountId);
		remitCheckRequest.setCouponId(couponId);
		remitCheckRequest.setStoreId(storeId);
		remitCheckRequest.setAmount(amount);
		remitCheckRequest.setAmountType(twdSelected ? "TWD" : "IDR");

		HttpApi.post(remitCheckRequest.getUrl(), remitCheckRequest.getParams(),
				new ApiCallback.StringCallback() {

					@Override
					public void onSuccess(String response) {
						try {

							dismissProgress();
							JSONObject json = new JSONObject(response);

							switch (json.getInt("status")) {
							case 0:
								showNotice(sActivity, json.getString("alertMsg"));
								break;

							case 1:
								JSONObject data;
								boolean switchBoolean = JsonUtil.optBoolean(json, "switch");
								String strCodeID = "";
								if (switchBoolean) {
									// "data" is read as a string and parsed again; the code id is
									// only looked up when the flag is set, otherwise an empty id
									// is passed.
									data = new JSONObject(json.getString("data"));
									strCodeID = data.optString("codeID");
								}
								submitRemit(switchBoolean, strCodeID);
								
								break;
							}
						} catch (Exception ex) {
							Logger.logError(ex.toString());
							// Parse errors, including a missing status, show data error "004".
							showDataError(sActivity, "004");
						}
					}

					@Override
					public void onFailure(Call call, Exception ex) {
						dismissProgress();
						showNetworkError(sActivity, ex);
					}
				});

	}
	
	/**
	 * Runs on every onResume with permissions granted, so returning from any child screen reloads
	 * the list and re-applies the selection.
	 */
	private void fetchPayees() {
		
		showProgress(sActivity);
		payeeListRequest = new ProfileRequest4(sActivity);
		HttpApi.post(payeeListRequest.getPath(), payeeListRequest.toBody(), new ApiCallback.StringCallback() {

			@Override
			public void onSuccess(String response) {
				try {

					dismissProgress();
					JSONObject json = new JSONObject(response);

					switch (json.getInt("status")) {
					case 0:
						// Errors on this screen use the dialog variants with a true flag, unlike
						// the toast-style errors of the other requests.
						showAlertWithOptions(sActivity, json.getString("alertTitle"), json.getString("alertMsg"), true, true);
						break;

					case 1:

						payeeData = json.getString("data");
						payeeList = AppUtils.parseList(payeeData);

						// Exactly 5 payees marks the limit; any other count clears it.
						if (payeeList.size() == 5) {
							payeeLimitReached = true;
						} else {
							payeeLimitReached = false;
						}

						// With no payees a dialog that cannot be dismissed offers to add one, and
						// no payee is applied.
						if (payeeList.size() == 0) {

							payeeAlertDialog = new RemitDialog(sActivity);
							payeeAlertDialog.setReason("NO_PAYEE")
									.setTitleText(getResources().getString(R.string.alert_remit_payee))
									.setContentText(getResources().getString(R.string.alert_remit_payee_notice))
									.setOkText(getResources().getString(R.string.alert_remit_payee_added))
									.setCancelText(getResources().getString(R.string.alert_remit_return))
									.setFrom("RemitMoney")
									.setImageResId(R.drawable.icon_user)
									.setDismissible(false)
									.show();

						} else {

							// The saved index is used once and then reset, so a later resume
							// without a new hand-off falls back to no selection.
							if (sPayeeIndex != -1) {
								selectedPayeeIndex = sPayeeIndex;
								sPayeeIndex = -1;
							} else {
								selectedPayeeIndex = -1;
							}

							applySelectedPayee();
						}

						break;
					}
				} catch (Exception ex) {
					Logger.logError(ex.toString());
					showDataErrorDialog(sActivity, "002", true);
				}
			}

			@Override
			public void onFailure(Call call, Exception ex) {
				dismissProgress();
				showNetworkErrorDialog(sActivity, true, ex);
			}
		});
	}
	
	/**
	 * Copies the current state into the validator. This must run before isValid() is checked.
	 */
	private void fillSendForm() {
		
		remitFormData.setPayee(accountId);
		remitFormData.skipNote(accountName);
		remitFormData.skipHint(bankCode);
		remitFormData.skipTitle(bankName);
		remitFormData.setAmount(amount);
		remitFormData.skipTag(couponId);
		// totalExchange is whatever the watchers or applySelectedPayee last computed.
		remitFormData.skipTotal(totalExchange);
		remitFormData.skipCount(fee);
		remitFormData.skipLimit(couponFee);
		remitFormData.skipFee(couponRate);
		remitFormData.skipRate(baseRate);
		remitFormData.skipLabel(currencyCode);
		remitFormData.setStore(storeId);
		remitFormData.setPurpose(purposeCode);
	}

	/**
	 * Reads the selected payee, or the first one when the index is -1; in that case the rates are
	 * still applied but accountId and the payee field are cleared, so the validator sees no payee.
	 */
	private void applySelectedPayee() {
		
		try {
			int selected = selectedPayeeIndex == -1 ? 0 : selectedPayeeIndex;
			JSONObject json = new JSONObject(payeeList.get(selected));

			if (selectedPayeeIndex != -1) {

				accountId = json.getString("accountID");
				json.getString("account");
				accountName = json.getString("accountName");
				nickName = json.getString("nickName");
				String cellPhone = json.getString("countryCode") + json.getString("cellphone");
				country = json.getString("country");
				bankCode = json.getString("bank");
				bankName = json.getString("bankName");
				edtPayee.setText(nickName);
			} else {
				accountId = "";
				edtPayee.setText("");
			}

			extraRate = json.getDouble("extraRate");
			baseRate = json.getDouble("rate");
			fee = json.getInt("fee");
			currencyCode = json.getString("isoCode");

			// fee is reduced by couponFee but maxRemit uses the raw fee: transferLimit 20000, fee
			// 150 and couponFee 50 give fee 100 and maxRemit 20150, so the cap is 20050.
			fee -= couponFee;
			maxRemit = json.getInt("transferLimit") + json.getInt("fee");
			ivFlag.setImageBitmap(CountryImageUtils.getFlagBitmap(sActivity, json.getString("country")));
			rateText.setText(AppUtils.formatDecimal(baseRate, true));
			unitText.setText(currencyCode);

			// extraRate is reloaded from the JSON on every call, so couponRate is added once
			// rather than accumulating across calls.
			if (couponRate == 0d) {
				extraRate += 0d;
			} else {
				extraRate += couponRate;
			}

			// This method only makes the extra-rate label visible; it does not hide it.
			if (extraRate > 0) {
				extraRateText.setVisibility(View.VISIBLE);
				extraRateText.setText("+" + AppUtils.formatDecimal(extraRate, true));
			}

			Logger.logDebug("intMaxRemit:" + maxRemit);
			Logger.logDebug("intFee:" + fee);
			Logger.logDebug("intAmount:" + amount);
			
			if (amount != 0) {
				
				if (amount + fee > maxRemit) {
					edtAmount.setText(String.valueOf(maxRemit - fee));
				}
				
				totalExchange = (double) amount * ((double) baseRate + (double) extraRate);
			}

			feeText.setText(String.format(getString(R.string.remit_money_fee), String.valueOf(fee)));

			exchangeText.setText(AppUtils.formatDecimal(totalExchange, true) + " " + currencyCode);
			
			// Clearing the field fires amountWatcher, which sets amount back to 0 and refreshes
			// the exchange label at the new rate.
			edtAmount.setText("");
			
		} catch (Exception ex) {
			Logger.logError(ex.toString());
		}
	}
	
	/**
	 * The order matters: resetState creates sActivity and the watchers, bindViews attaches them,
	 * and initView needs the bound views.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remit_money);
		resetState();
		bindViews(savedInstanceState);
		initView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		// When any required permission is denied all of them are requested and the payee fetch is
		// skipped for this resume.
		if (permissionChecker.hasDeniedPermission(AppPermissions.REQUIRED_PERMISSIONS)) {
			Logger.logDebug("lacksPermissions");
			PermissionUtil.requestPermissionsAll(this, AppPermissions.REQUIRED_PERMISSIONS);
		} else {
			fetchPayees();
		}
	}

	/**
	 * With nothing loaded, fetchPurposes(true) calls back into this method once its status-1
	 * response has stored the array.
	 */
	private void showPurposePicker() {

		if (purposeArray == null || purposeArray.length() == 0) {

			fetchPurposes(true);

		} else {

			purposePicker = new ListDialog(sActivity);
			purposePicker.setTitleText(getResources().getString(R.string.remit_money_purpose_hint))
					.setDismissable(true)
					.setListType("Purpose")
					.setJsonData(purposeArray)
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// position indexes directly into purposeArray, the same array the
							// dialog was built from.
							purposeContent = purposeArray.optJSONObject(position).optString("purposeContent");
							purposeCode = purposeArray.optJSONObject(position).optString("purposeCode");
							edtPurpose.setText(purposeContent);
							purposePicker.dismiss();
						}
					}).show();
		}
	}
	
	private void showStorePicker() {
		
		// Reuses the purposePicker field, so only the last opened picker is referenced.
		purposePicker = new ListDialog(sActivity);
		purposePicker.setTitleText(getResources().getString(R.string.alert_store))
				.setDismissable(true)
				.setListType("Store")
				.setIcons(storeIcons)
				.setItems(storeIds, storeNames)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						edtStore.setText(storeNames[position]);
						// -1 is the fallback resource id when a position has no icon.
						storeIcon.setImageBitmap(AppUtils.getBitmap(sActivity, storeIcons.getResourceId(position, -1)));
						storeIcon.setVisibility(View.VISIBLE);
						storeId = storeIds[position];
						purposePicker.dismiss();
					}
				}).show();
	}
	
	/**
	 * Reads edtAmount itself and strips both commas and dots, so "12,345" parses as 12345; the
	 * capping rules match updateExchangeLabel.
	 */
	private void updateAmountFromInput() {

		double exchangeRate = baseRate + extraRate;
		if (twdSelected) {
			if (!edtAmount.getText().toString().equals("")) {
				
				amountLabel.setTextColor(getResources().getColor(R.color.red));
				amount = Integer.parseInt(edtAmount.getText().toString().replace(",", "").replace(".", ""));
				
				if (amount + fee > maxRemit) {
					amount = maxRemit - fee;
					// This setText fires amountWatcher, which reformats the capped value.
					edtAmount.setText(String.valueOf(amount));
					String strMsg = String.format(getString(R.string.remit_money_max_amount), String.valueOf(amount));
					AppUtils.showToast(sActivity, strMsg);
				} else {
					totalExchange = (double) amount * ((double) baseRate + (double) extraRate);
					exchangeText.setText(AppUtils.formatAmount((int) totalExchange, true) + " " + currencyCode);
				}
				
			} else {
				
				amountLabel.setTextColor(getResources().getColor(R.color.text_regist_hint));
				amount = 0;
				totalExchange = (double) amount * ((double) baseRate + (double) extraRate);
				exchangeText.setText(AppUtils.formatAmount((int) totalExchange, true) + " " + currencyCode);
			}
			
		} else {
			
			if (!edtAmount.getText().toString().equals("")) {
				
				amountLabel.setTextColor(getResources().getColor(R.color.red));
				Logger.logDebug("updateMaximumMoney:" + edtAmount.getText().toString());
				int amountTemp = Integer.parseInt(edtAmount.getText().toString().replace(".", "").replace(",", ""));
				double calcObj = (double) amountTemp / (double) exchangeRate;
				int amountTaiwanDollar = (int) calcObj;
				if (amountTaiwanDollar < calcObj) {
					amountTaiwanDollar++;
				}
				// Same cap as in updateExchangeLabel: the rounded-up TWD equivalent plus fee must
				// not exceed maxRemit, otherwise the capped payee-currency amount is written back.
				if (amountTaiwanDollar + fee > maxRemit) {
					double exactResultInt = (double)(maxRemit - fee) * exchangeRate;
					amount = Integer.valueOf((int) exactResultInt);
					edtAmount.setText(String.valueOf(Integer.valueOf((int) exactResultInt)));
					String strMsg = String.format(getString(R.string.remit_money_max_amount),
													String.valueOf(maxRemit - fee));
					AppUtils.showToast(sActivity, strMsg);
				} else {
					amount = amountTemp;
					exchangeText.setText(AppUtils.formatAmount(amountTaiwanDollar, true) + " "
							+ sActivity.getString(R.string.member_wallet_amount_twd));
				}
				
			} else {
				
				amountLabel.setTextColor(getResources().getColor(R.color.text_regist_hint));
				exchangeText.setText(AppUtils.formatDecimal(0d, true) + " " + sActivity.getString(R.string.member_wallet_amount_twd));
				amount = 0;
			}
		}
		
	}
}
