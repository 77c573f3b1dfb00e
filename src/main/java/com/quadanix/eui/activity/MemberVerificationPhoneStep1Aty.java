/*
 * Runs the first step of phone verification: choosing a country dial code, entering a phone number
 * and requesting an SMS code. resetState loads two parallel string arrays of country names and
 * dial codes; index 0 is the default, and CountryPhoneCodeAty returns another index under request
 * 202. A TextWatcher passes the text through AppUtils.stripLeadingZero and enables sending only
 * when something remains. requestVerifyCode posts PhoneRequest, and on status 1 opens
 * MemberVerificationPhoneStep2Aty with the request JSON, the returned codeID, the phone and the
 * country code.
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
import android.widget.LinearLayout;

import com.quadanix.eui.R;
import com.quadanix.eui.request.PhoneRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberVerificationPhoneStep1Aty extends BaseScreenActivity {

    // activity
    private static Activity activeActivity;
    private Button btnPhoneCountry;
    private Button btnSend;
    private EditText edtPhone;
    private String phoneNumber;
    /**
     * Read at the same index as phoneNumberCode, so both arrays must line up entry by entry.
     */
    private String[] phoneCountry;
    private String[] phoneNumberCode;
    private String countryCode;
    /**
     * Set only by the TextWatcher; requestVerifyCode does nothing while it is false.
     */
    private boolean blnSend = false;
    // request
    private PhoneRequest loginPOS;

    private LinearLayout llArcArea;

    /**
     * finishActivity 退出此頁
     */
    public static void finishActivity() {
        // activeActivity is static, so this finishes whichever instance last ran resetState, and
        // does nothing before any has.
        if (activeActivity != null) {
            activeActivity.finish();
        }
    }
    /**
     * Must run before initCountryDefault, which indexes the arrays loaded here.
     */
    protected void resetState() {

        activeActivity = this;

        phoneCountry = activeActivity.getResources().getStringArray(
                R.array.phone_code_country);
        phoneNumberCode = activeActivity.getResources().getStringArray(
                R.array.phone_code_number);
    }
    protected void bindViews(Bundle savedInstanceState) {
        btnPhoneCountry = (Button) this.findViewById(R.id.btn_regist_step1_phoneCountry);
        btnSend = (Button) this.findViewById(R.id.btn_regist_step1_send);
        edtPhone = (EditText) this.findViewById(R.id.edt_regist_step1_phone);
        llArcArea = (LinearLayout) this.findViewById(R.id.ll_regist_step1_arc_area);

        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // phoneNumber stays null until the first edit, but blnSend is false then, so no
                // request can use it.
                phoneNumber = AppUtils.stripLeadingZero(edtPhone
                        .getText().toString());
                // When the stripped text is empty, such as after clearing the field, the button
                // turns grey and sending is blocked.
                if (phoneNumber.length() > 0) {
                    btnSend.setBackgroundResource(R.drawable.bg_btn_red_8);
                    blnSend = true;
                } else {
                    btnSend.setBackgroundResource(R.drawable.bg_btn_gary_8);
                    blnSend = false;
                }
            }
        });
        // The arc area is hidden every time the views are bound.
        llArcArea.setVisibility(View.GONE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_step1_verification_cellphone);

        resetState();

        bindViews(savedInstanceState);

        initCountryDefault();
    }

    /**
     * initCountryDefault 國碼預設
     */
    protected void initCountryDefault() {
        // The first entry of each array is the starting selection.
        btnPhoneCountry.setText(phoneCountry[0] + phoneNumberCode[0]);
        countryCode = phoneNumberCode[0];
    }


    /**
     * onActivityResult 從國家中選擇國碼
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug("onActivityResult");
        switch (requestCode) {
            case 202:
                // A cancelled picker keeps the current selection.
                if (resultCode == RESULT_OK) {
                    Bundle load = data.getExtras();
                    // A missing extra falls back to index 0; the index must be valid for both
                    // arrays.
                    int countryCodeId = load.getInt("DATA_COUNTRY_CODE_ID", 0);

                    btnPhoneCountry.setText(phoneCountry[countryCodeId]
                            + phoneNumberCode[countryCodeId]);
                    countryCode = phoneNumberCode[countryCodeId];
                }
                break;
        }
    }

    /**
     * 點返回
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_regist_step1_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.btn_regist_step1_phoneCountry:
                {
                    intent.setClass(activeActivity, CountryPhoneCodeAty.class);
                    startActivityForResult(intent, 202);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                }
                break;
            case R.id.btn_regist_step1_send:
                requestVerifyCode();
                break;
        }
    }

    /**
     * requestVerifyCode api 傳送簡訊
     */
    private void requestVerifyCode() {
        // Taps are ignored silently until a non-empty number has been entered.
        if (!blnSend) {
            return;
        }
        showProgress(activeActivity);
        loginPOS = new PhoneRequest(activeActivity);
        {
            // Both values are set before toJsonString is called, so the payload sent and the
            // verData passed on match.
            loginPOS.setCellphone(phoneNumber);
            loginPOS.setCountryCode(countryCode);
        }
        // api
        HttpApi.post(
                loginPOS.getEndpoint(),
                loginPOS.toJsonString(), new ApiCallback.StringCallback() {

                    @Override
                    public void onSuccess(String result) {
                        dismissProgress();
                        try {

                            JSONObject memberObj = new JSONObject(result);
                            // Status 0 shows the server alert; status 1 opens step 2; any other
                            // status only dismisses the progress.
                            switch (memberObj.getInt("status")) {
                                case 0:
                                    showAlert(
                                            activeActivity,
                                            memberObj.getString("alertTitle"),
                                            memberObj.getString("alertMsg"));
                                    break;
                                case 1:
                                    // 驗證的簡訊
                                    JSONObject json = new JSONObject(memberObj
                                            .getString("data"));

                                    // The "data" field holds a JSON-encoded string, which is
                                    // parsed a second time to read codeID.
                                    Intent intent = new Intent();
                                    intent.putExtra(
                                            "verData",
                                            loginPOS
                                                    .toJsonString());
                                    intent.putExtra("codeID", json.getString("codeID"));
                                    intent.putExtra("phone", phoneNumber);
                                    intent.putExtra("countryCode", countryCode);
                                    intent.setClass(activeActivity, MemberVerificationPhoneStep2Aty.class);
                                    // This screen is not finished here, so it stays open behind
                                    // step 2 until back, the back icon or finishActivity closes
                                    // it.
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);

                                    break;
                            }
                        } catch (Exception e) {
                            Logger.logError(e.toString());
                            // A response that is not JSON or lacks the expected fields is reported
                            // as error 002.
                            showDataError(activeActivity, "002");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        dismissProgress();
                        showNetworkError(activeActivity, e);
                    }
                });
    }
}
