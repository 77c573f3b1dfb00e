/*
 * Shows a new payee from the add screen for review and, on confirmation, posts a request that
 * carries only the payee's external id. resetState reads the addPayeeData JSON and the payeeCount
 * and addFrom extras. showConfirm fills the labels from that JSON and builds payeeRequest. Tapping
 * send runs submitPayee, which posts payeeRequest and acts on the status in the reply. On success
 * it hands the new payee's index to the screen named by addFrom and closes the add screen.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.ExternalIdRequest;
import com.quadanix.eui.util.AnalyticsLogger;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.net.ApiCallback.StringCallback;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class RemitPayeeConfirmAty_ID extends BaseScreenActivity {
    //API
    private ExternalIdRequest payeeRequest;
    private Activity activity;
    private TextView accountNameView;
    private TextView nickNameView;
    private TextView phoneView;
    private TextView countryView;
    private TextView relationshipView;
    private TextView bankView;
    private TextView accountView;
    private TextView countView;
    private ImageView bankImage;
    /**
     * JSON text from the add screen; showConfirm reads the display fields from it and also the
     * externalID key that the request sends.
     */
    private String addPayeeData;
    private String addFrom;
    /**
     * 1-based number of the new payee, defaulting to 1 when the extra is absent. It is shown in
     * the count label and turned into the zero-based index payeeCount - 1 after a successful
     * submit.
     */
    private int payeeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_payee_add_confirm_id);
        // The intent extras must be read and the views bound before showConfirm parses the JSON
        // into them.
        resetState();
        bindViews(savedInstanceState);
        showConfirm();
    }

    protected void bindViews(Bundle savedInstanceState) {
        accountNameView = findViewById(R.id.tv_remit_payee_confirm_account_name);
        nickNameView = findViewById(R.id.tv_remit_payee_confirm_nick_name);
        phoneView = findViewById(R.id.tv_remit_payee_confirm_phone);
        countryView = findViewById(R.id.tv_remit_payee_confirm_country);
        relationshipView = findViewById(R.id.tv_remit_payee_confirm_relationship);
        bankView = findViewById(R.id.tv_remit_payee_confirm_bank);
        accountView = findViewById(R.id.tv_remit_payee_confirm_account);
        countView = findViewById(R.id.tv_remit_payee_confirm_count);
        bankImage = findViewById(R.id.iv_remit_payee_confirm_bank);
    }

    protected void resetState() {
        activity = this;
        addPayeeData = getIntent().getStringExtra("addPayeeData");
        payeeCount = getIntent().getIntExtra("payeeCount", 1);
        addFrom = getIntent().getStringExtra("addFrom");
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // The back icon and the return button both leave without submitting anything.
            case R.id.iv_remit_payee_confirm_back:
            case R.id.btn_remit_payee_confirm_return:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                return;
            case R.id.btn_remit_payee_confirm_send:
                submitPayee();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
        return;
    }

    protected void showConfirm() {
        try {
            JSONObject jsonObject = new JSONObject(addPayeeData);
            accountNameView.setText(jsonObject.getString("accountName"));
            nickNameView.setText(jsonObject.getString("nickName"));
            // The phone is shown as the country code and the number joined by a single space.
            phoneView.setText(jsonObject.getString("countryCode")+" "+jsonObject.getString("cellphone"));
            countryView.setText(jsonObject.getString("country"));
            relationshipView.setText(jsonObject.getString("relationshipText"));
            bankView.setText(jsonObject.getString("bankName"));
            accountView.setText(jsonObject.getString("account"));
            countView.setText(String.valueOf(payeeCount));
            // The bank icon is looked up from the raw country and bank codes in the same JSON.
            bankImage.setImageBitmap(BankIconLoader.getBankIcon(activity, jsonObject.getString("country"), jsonObject.getString("bank")));
            // The request is built only after every display field has been read, so any missing
            // key skips it and leads to data error dialog 001.
            payeeRequest = new ExternalIdRequest(activity);
            payeeRequest.setExternalId(jsonObject.getString("externalID"));
        } catch (Exception e) {
            Logger.logError(e.toString());
            showDataErrorDialog(activity, "001", true);
        }
    }

    private void submitPayee() {
        // The progress indicator stays up until one of the two callbacks dismisses it.
        showProgress(activity);
        HttpApi.post(payeeRequest.getApiPath(), payeeRequest.toJsonString(), new StringCallback(){
            @Override
            public void onSuccess(String res) {
                dismissProgress();
                try {
                    JSONObject param = new JSONObject(res);
                    int status = param.getInt("status");
                    // Status 0 shows the server's alert and leaves this screen open, and status 1
                    // is success. Any other status only dismisses the progress.
                    if (status == 0) {
                        showAlert(activity, param.getString("alertTitle"), param.getString("alertMsg"));
                    } else if (status == 1) {

                        // hand the new payee's index to the screen that started the add flow
                        switch (addFrom) {
                            // Adding a fourth payee (payeeCount 4) stores index 3. Values other
                            // than these two store nothing. A null addFrom makes the String switch
                            // throw a NullPointerException, which the catch below reports as data
                            // error 002.
                            case "RemitPayee":
                                RemitPayeeInfoAty.setPendingPayeeIndex(payeeCount - 1);
                                break;
                            case "RemitMoney":
                                RemitMoneyStep1FillinAty.sPayeeIndex = payeeCount - 1;
                                break;
                        }

                        //Firebase Analytics
                        AnalyticsLogger.initFirebaseAnalytics(activity).logEvent("add_payment_info", null);
                        //Facebook Analytics
                        AnalyticsLogger.initFacebookLogger(activity).logEvent("fb_mobile_add_payment_info");

                        // Shows the server's alert, then closes the add screen through its static
                        // closeActivity. This screen itself is not finished here.
                        showAlertWithOptions(activity, param.getString("alertTitle"), param.getString("alertMsg"), true ,true);
                        RemitPayeeAddAty_ID.closeActivity();
                    }
                } catch (Exception e) {
                    // Unparseable replies and missing status or alert keys all end here as data
                    // error 002.
                    Logger.logError(e.toString());
                    showDataError(activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Transport failures dismiss the progress and pass the exception on to the network
                // error display.
                dismissProgress();
                showNetworkError(activity, e);
            }
        });
    }
}
