/*
 * Shows a new PH payee from the add screen for review and, on confirmation, posts the full payee
 * record as a ProfileRequest3. resetState reads the addPayeeData JSON and the payeeCount extra.
 * showConfirm fills the labels and copies the same JSON values into payeeForm. submitPayee posts
 * payeeForm and, on status 1, shows the server's alert and closes the add screen.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.ProfileRequest3;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.net.ApiCallback.StringCallback;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class RemitPayeeConfirmAty_PH extends BaseScreenActivity {
    private Activity activity;
    private TextView accountNameView;
    private TextView lastNameView;
    private TextView firstNameView;
    private TextView nickNameView;
    private TextView phoneView;
    private TextView countryView;
    private TextView addressView;
    private TextView bankView;
    private TextView accountView;
    private TextView countView;
    private ImageView bankImage;
    /**
     * JSON text from the add screen; it supplies both the labels and every field of payeeForm.
     */
    private String addPayeeData;
    /**
     * 1-based number of the new payee, used only for the count label here; it defaults to 1 when
     * the extra is absent.
     */
    private int payeeCount;
    private ProfileRequest3 payeeForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_payee_add_confirm_ph);
        resetState();
        // Extras and views must be ready before showConfirm parses the JSON into them.
        bindViews(savedInstanceState);
        showConfirm();
    }

    protected void bindViews(Bundle savedInstanceState) {
        lastNameView = findViewById(R.id.tv_remit_payee_confirm_last_name);
        firstNameView = findViewById(R.id.tv_remit_payee_confirm_first_name);
        accountNameView = findViewById(R.id.tv_remit_payee_confirm_account_name);
        nickNameView = findViewById(R.id.tv_remit_payee_confirm_nick_name);
        phoneView = findViewById(R.id.tv_remit_payee_confirm_phone);
        countryView = findViewById(R.id.tv_remit_payee_confirm_country);
        addressView = findViewById(R.id.tv_remit_payee_confirm_address);
        bankView = findViewById(R.id.tv_remit_payee_confirm_bank);
        accountView = findViewById(R.id.tv_remit_payee_confirm_account);
        countView = findViewById(R.id.tv_remit_payee_confirm_count);
        bankImage = findViewById(R.id.iv_remit_payee_confirm_bank);
    }

    protected void resetState() {
        activity = this;
        addPayeeData = getIntent().getStringExtra("addPayeeData");
        payeeCount = getIntent().getIntExtra("payeeCount", 1);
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
            lastNameView.setText(jsonObject.getString("lastName"));
            firstNameView.setText(jsonObject.getString("firstName"));
            nickNameView.setText(jsonObject.getString("nickName"));
            // The country code and the cellphone number are joined by one space for display only;
            // the form receives them separately.
            phoneView.setText(jsonObject.getString("countryCode")+" "+jsonObject.getString("cellphone"));
            // The label shows a country name resolved from the code, while payeeForm receives the
            // raw code.
            countryView.setText(CountryImageUtils.getCountryName(activity, jsonObject.getString("country")));
            bankView.setText(jsonObject.getString("bankName"));
            accountView.setText(jsonObject.getString("account"));
            addressView.setText(jsonObject.getString("address"));
            countView.setText(String.valueOf(payeeCount));
            // The bank icon is looked up from the raw country and bank codes.
            bankImage.setImageBitmap(BankIconLoader.getBankIcon(activity, jsonObject.getString("country"), jsonObject.getString("bank")));

            // The form is built after all labels are set, so a missing key leaves it unbuilt and
            // shows data error dialog 001.
            payeeForm = new ProfileRequest3(activity);
            payeeForm.setName(jsonObject.getString("accountName"));
            payeeForm.setLastName(jsonObject.getString("lastName"));
            payeeForm.setFirstName(jsonObject.getString("firstName"));
            payeeForm.setNickName(jsonObject.getString("nickName"));
            payeeForm.setCountryCode(jsonObject.getString("countryCode"));
            payeeForm.setCellphone(jsonObject.getString("cellphone"));
            payeeForm.setCountry(jsonObject.getString("country"));
            payeeForm.setAddress(jsonObject.getString("address"));
            payeeForm.setBank(jsonObject.getString("bank"));
            payeeForm.setAccount(jsonObject.getString("account"));
            // The relationship is sent as the relationshipCode value and is not shown on this
            // screen.
            payeeForm.setRelationship(jsonObject.getString("relationshipCode"));
        } catch (Exception e) {
            Logger.logError(e.toString());
            showDataErrorDialog(activity, "001", true);
        }
    }

    private void submitPayee() {
        showProgress(activity);
        // The progress indicator stays up until one of the callbacks dismisses it.
        HttpApi.post(payeeForm.getApiPath(), payeeForm.toJsonString(), new StringCallback(){
            @Override
            public void onSuccess(String res) {
                dismissProgress();
                try {
                    JSONObject param = new JSONObject(res);
                    int status = param.getInt("status");
                    // Status 0 shows the server's alert and keeps this screen open. Statuses other
                    // than 0 and 1 only dismiss the progress.
                    if (status == 0) {
                        showAlert(activity, param.getString("alertTitle"), param.getString("alertMsg"));
                    } else if (status == 1) {
                        // Unlike the ID confirm screen, success hands no payee index to another
                        // screen; it only raises the alert and closes the add screen.
                        showAlertWithOptions(activity, param.getString("alertTitle"), param.getString("alertMsg"), true ,true);
                        RemitPayeeAddAty_PH.closeActivity();
                    }
                } catch (Exception e) {
                    // Unparseable replies or missing keys are reported as data error 002.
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
