/*
 * Shows a confirmation of a remittance built from the DATA_REMIT_DETAIL JSON string, then either
 * creates the payment or passes the detail on. onCreate stores this instance in the static
 * currentActivity, binds the fields from the JSON and reads isActivateTransferSign into
 * canActivateSign. When send is pressed with canActivateSign false, submitPayment posts a payment
 * with a random 16-character order id. On status 1 it opens RemitMoneyStep4PaymentAty and closes
 * both this screen and RemitMoneyStep1FillinAty. Otherwise the detail goes to
 * RemitMoneyStep3PaperAty. finishCurrentActivity lets other code close whichever instance last ran
 * resetState.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.PaymentRequest;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.util.AnalyticsLogger;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

import java.security.SecureRandom;

public class RemitMoneyStep2DetailAty extends BaseScreenActivity {
    /**
     * Static so that finishCurrentActivity can close this screen from elsewhere. It holds the
     * instance that last ran resetState and is not cleared in this class.
     */
    protected static Activity currentActivity;
    private TextView orderDateText;
    private TextView nameText;
    private TextView arcNoText;
    private TextView payeeNameText;
    private TextView storeText;
    private TextView bankText;
    private TextView accountText;
    private TextView amountText;
    private TextView feeText;
    private TextView feeDiscountText;
    private TextView totalAmountText;
    private TextView exchangeText;
    private TextView exchangeUnitText;
    private ImageView storeImage;
    private ImageView bankImage;
    /**
     * The fee discount as a whole number, for display only. The total in bindDetails reads the
     * same key again as a double.
     */
    private int minusFee = 0;
    private String remitDetail;
    private String country;
    private LinearLayout purposeArea;
    private TextView purposeText;
    private PaymentRequest paymentRequest;
    /**
     * Chooses the send path in onClick. It stays true unless the detail JSON sets
     * isActivateTransferSign otherwise, with true passed as the fallback.
     */
    private boolean canActivateSign = true;
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Builds a string of length characters, each picked by a SecureRandom index from 0 to 62 into
     * the 63-character alphabet string. A length of 0 gives an empty result.
     */
    public static String randomString(int length) {
        StringBuffer temp = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int code = SECURE_RANDOM.nextInt(63);
            char c = "0123456789abcdefghijklmnopqrstuvwxyzABCDEEFGHIJKLMNOPQRSTUVWXYZ".charAt(code);
            temp.append(c);
        }
        return temp.toString();
    }

    protected static void finishCurrentActivity() {
        if (currentActivity != null)
            currentActivity.finish();
    }

    /**
     * Works in two phases. The request fields are read from remitDetail first, and the request is
     * posted only if every required key parses.
     */
    private void submitPayment() {
        showProgress(currentActivity);
        try {
            JSONObject detailObj = new JSONObject(remitDetail);
            String userAccountId = detailObj.getString("accountID");
            // Optional keys use optString, which returns an empty string when the key is missing.
            // Required keys use getString, which throws into the catch below.
            String couponId = detailObj.optString("couponID");
            String store = detailObj.getString("store");
            String amount = detailObj.getString("amount");
            String foreignAmount = detailObj.optString("foreignAmount");
            String userName = detailObj.getString("userName");
            String amountType = detailObj.optString("amountType");
            String purposeCode = detailObj.optString("purposeCode");
            String orderId = randomString(16);
            paymentRequest = new PaymentRequest(currentActivity);
            paymentRequest.setSign("");
            paymentRequest.setOrderId(orderId);
            paymentRequest.setAccountId(userAccountId);
            paymentRequest.setCouponId(couponId);
            paymentRequest.setStore(store);
            // The foreign amount is sent only when amountType equals IDR. A missing amountType
            // reads as empty and sends amount.
            paymentRequest.setAmount(amountType.equals("IDR") ? foreignAmount : amount);
            paymentRequest.setAmountType(amountType);
            paymentRequest.setPurposeCode(purposeCode);
        } catch (Exception e) {
            dismissProgress();
            showDataError(currentActivity, "003");
            Logger.logError(e.toString());
            // Returning here stops the post from running with a half-filled or null
            // paymentRequest.
            return;
        }
        HttpApi.post(paymentRequest.getApiPath(),
                paymentRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String responseBody) {
                dismissProgress();
                try {
                    JSONObject resultObj = new JSONObject(responseBody);
                    // Status 0 shows the server's title and message. Statuses other than 0 and 1
                    // do nothing beyond closing the progress dialog.
                    switch (resultObj.getInt("status")) {
                        case 0:
                            showAlert(currentActivity, resultObj.getString("alertTitle"), resultObj.getString("alertMsg"));
                            break;
                        case 1:
                            // After both analytics events, the payment data goes to the payment
                            // screen flagged as a new payment. The fill-in screen and this one are
                            // then finished, so back does not return into the flow.
                            AnalyticsLogger.initFirebaseAnalytics(currentActivity).logEvent("checkout_progress", null);
                            AnalyticsLogger.initFacebookLogger(currentActivity).logEvent("fb_mobile_initiated_checkout");
                            Intent intent = new Intent();
                            intent.putExtra("paymentData", resultObj.getString("data"));
                            intent.putExtra("isNewPayment", true);
                            intent.setClass(currentActivity, RemitMoneyStep4PaymentAty.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                            RemitMoneyStep1FillinAty.finishActivity();
                            finish();
                            break;
                    }
                } catch (Exception ex) {
                    Logger.logError(ex.toString());
                    showDataError(currentActivity, "004");
                }
            }

            @Override
            public void onFailure(Call call, Exception exception) {
                dismissProgress();
                showNetworkError(currentActivity, exception);
            }
        });
    }

    protected void initViews(Bundle savedInstanceState) {
        orderDateText = findViewById(R.id.tv_remit_money_detail_date);
        nameText = findViewById(R.id.tv_remit_money_detail_name);
        arcNoText = findViewById(R.id.tv_remit_money_detail_arcno);
        payeeNameText = findViewById(R.id.tv_remit_money_detail_payee_name);
        storeText = findViewById(R.id.tv_remit_money_detail_store);
        bankText = findViewById(R.id.tv_remit_money_detail_bank);
        accountText = findViewById(R.id.tv_remit_money_detail_account);
        amountText = findViewById(R.id.tv_remit_money_detail_amount);
        feeText = findViewById(R.id.tv_remit_money_detail_fee);
        feeDiscountText = findViewById(R.id.tv_remit_money_detail_fee_discount);
        totalAmountText = findViewById(R.id.tv_remit_money_detail_total_amount);
        exchangeText = findViewById(R.id.tv_remit_money_detail_exchange);
        exchangeUnitText = findViewById(R.id.tv_remit_money_detail_exchange_unit);
        storeImage = findViewById(R.id.iv_remit_money_detail_store);
        bankImage = findViewById(R.id.iv_remit_money_detail_bank);
        LinearLayout discountArea = findViewById(R.id.ll_remit_money_detail_discount_area);
        purposeArea = findViewById(R.id.ll_remit_money_detail_purpose);
        purposeText = findViewById(R.id.tv_remit_money_detail_purpose);
    }

    protected void resetState() {
        // Must run before bindDetails and submitPayment, which read remitDetail and country and
        // use currentActivity for dialogs.
        currentActivity = this;
        remitDetail = getIntent().getStringExtra("DATA_REMIT_DETAIL");
        country = getIntent().getStringExtra("DATA_CONTRY");
    }

    /**
     * The getString and getDouble keys are required. The first missing one stops binding and shows
     * data error 001, leaving later fields blank and canActivateSign at its previous value.
     */
    protected void bindDetails() {
        try {
            JSONObject detailObj = new JSONObject(remitDetail);
            orderDateText.setText(detailObj.getString("orderDate"));
            nameText.setText(detailObj.getString("userName"));
            arcNoText.setText(detailObj.getString("resudeNum"));
            payeeNameText.setText(detailObj.getString("payeeAccountName") + " (" + detailObj.getString("payeeNickName") + ")");
            storeText.setText(CountryImageUtils.getStoreName(currentActivity, detailObj.getString("store")));
            storeImage.setImageBitmap(CountryImageUtils.getStoreBitmap(currentActivity, detailObj.getString("store")));
            bankText.setText(detailObj.getString("bankName"));
            bankImage.setImageBitmap(BankIconLoader.getBankIcon(currentActivity, country, detailObj.getString("bank")));
            accountText.setText(detailObj.getString("payeeAccountNumber"));
            amountText.setText(AppUtils.formatAmount(detailObj.getDouble("amount"), true));
            feeText.setText(AppUtils.formatAmount(detailObj.getDouble("fee"), true));
            minusFee = detailObj.optInt("minusFee", 0);
            feeDiscountText.setText("- " + AppUtils.formatNumber(minusFee, 0));
            // Amount plus fee minus the discount: amount 10000, fee 150 and minusFee 50 give
            // 10100. A missing minusFee counts as 0.
            double totalAmount = detailObj.getDouble("amount") + detailObj.getDouble("fee") - detailObj.optDouble("minusFee", 0);
            totalAmountText.setText(AppUtils.formatAmount(totalAmount, true));
            // foreignAmount keeps its fraction, e.g. 1234.9 shows as 1,234.9.
            exchangeText.setText("≒ " + AppUtils.formatAmount(detailObj.getDouble("foreignAmount"), true));
            exchangeUnitText.setText(detailObj.getString("isoCode"));
            canActivateSign = JsonUtil.getBooleanOrDefault(detailObj, "isActivateTransferSign", true);
            String purpose = detailObj.optString("purposeContent");
            // The purpose row is shown only when purposeContent is present and non-empty.
            purposeArea.setVisibility(purpose.equals("") ? View.GONE : View.VISIBLE);
            purposeText.setText(purpose);
        } catch (Exception e) {
            Logger.logError(e.toString());
            showNoticeWithOptions(currentActivity, String.format(getString(R.string.tools_data_error), ":001"), true, true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes normally, then plays only an exit slide to the right with no enter animation.
        overridePendingTransition(0,R.anim.slide_out_right);
    }

    public void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent();
        int enterAnim;
        int leaveAnim;
        // finish followed by overridePendingTransition gives the same exit slide as the back key.
        if (id == R.id.iv_remit_money_detial_back) {
            finish();
            enterAnim = 0;
            leaveAnim = R.anim.slide_out_right;
            overridePendingTransition(enterAnim, leaveAnim);
            
        } else if (id == R.id.btn_remit_money_detail_send) {
            // With signing off, the payment is created directly from this screen. Otherwise the
            // detail moves on to RemitMoneyStep3PaperAty and this screen stays open beneath it.
            if (!canActivateSign) {
                submitPayment();
            } else {
                intent.putExtra("DATA_REMIT_DETAIL", remitDetail);
                intent.setClass(currentActivity, RemitMoneyStep3PaperAty.class);
                startActivity(intent);
                enterAnim = R.anim.slide_in_right;
                leaveAnim = R.anim.no_amin;
                overridePendingTransition(enterAnim, leaveAnim);
                
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_money_detail);
        // resetState runs first so that bindDetails has remitDetail and country. initViews must
        // come before bindDetails, because binding writes to those views.
        resetState();
        initViews(savedInstanceState);
        bindDetails();
    }

}
