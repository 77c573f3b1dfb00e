/*
 * Shows one saved payee's details and lets the user move to the payee list, add, edit, or start a
 * remittance. Each time the screen resumes it picks the payee index, refetches the whole payee
 * list from the server, and draws the payee at that index. The index can come from a static
 * pending value, from the launching intent in remit mode, or from the list screen's result. A
 * static reference to the live instance lets other screens close it through finishCurrentActivity.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.RemitDialog;
import com.quadanix.eui.request.ProfileRequest4;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class RemitPayeeInfoAty extends BaseScreenActivity {

    /**
     * Set in resetState during onCreate; the request, dialogs and intents below all use it as
     * their Context, and finishCurrentActivity finishes whichever instance set it last.
     */
    protected static Activity currentActivity;
    /**
     * -1 means nothing pending; any other value is taken as the 0-based payee index the next time
     * an instance resumes.
     */
    private static int pendingPayeeIndex = -1;

    private ProfileRequest4 payeeInfoRequest;

    // UI components
    private TextView accountNameView;
    private TextView firstNameView;
    private TextView lastNameView;
    private TextView nickNameView;
    private TextView listNameView;
    private ImageView bankImageView;
    private TextView countView;
    private TextView phoneView;
    private TextView countryView;
    private TextView relationshipView;
    private TextView addressView;
    private TextView bankView;
    private TextView accountView;

    private RemitDialog alertDialog9;

    /**
     * Stays null until the first successful list response, so the add and edit taps do nothing
     * before then.
     */
    private ArrayList<String> payeeList;

    private LinearLayout firstNameLayout;
    private LinearLayout lastNameLayout;
    private LinearLayout addressLayout;

    private String accountName = "";
    private String lastName = "";
    private String firstName = "";
    private String nickName = "";
    private String country = "";
    private String countryCode = "";
    private String countryName = "";
    private String address = "";
    private String relationship = "";
    private String cellphone = "";
    private String bankName = "";
    private String account = "";
    /**
     * The raw "data" string from the server, kept so it can be handed unchanged to the list
     * screen.
     */
    private String payeeJson = "";
    /**
     * 0-based position in payeeList; the count label shows it plus one.
     */
    private int payeeIndex = 0;

    public static void setPendingPayeeIndex(int index) {
        pendingPayeeIndex = index;
    }

    /**
     * Finishes the current activity if it exists.
     */
    public static void finishCurrentActivity() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }


    /**
     * Sends a request to fetch the list of payees.
     */
    private void requestPayeeList() {
        // The progress indicator is dismissed in each callback, on success before parsing so it
        // also goes away when parsing throws.
        showProgress(currentActivity);

        payeeInfoRequest = new ProfileRequest4(currentActivity);

        HttpApi.post(payeeInfoRequest.getPath(), payeeInfoRequest.toBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    dismissProgress();

                    JSONObject obj = new JSONObject(result);
                    int statusCode = obj.getInt("status");

                    switch (statusCode) {
                        case 0:
                            // show alert from server
                            showAlertWithOptions(currentActivity, obj.getString("alertTitle"), obj.getString("alertMsg"), true, true);
                            break;
                        case 1:
                            // Success - get payees
                            payeeJson = obj.optString("data","");
                            // The data string becomes one JSON string per payee, each parsed again
                            // in showPayeeDetails.
                            payeeList = AppUtils.jsonToStringList(payeeJson);
                            if (payeeList.size() != 0){
                                showPayeeDetails();
                            }else{
                                // has no added payee
                                if (!MainAty.isFromRemit){
                                    alertDialog9 = new com.quadanix.eui.dialog.RemitDialog(currentActivity);
                                    alertDialog9.setReason("NO_PAYEE").setTitleText(getResources().getString(R.string.alert_remit_payee)).
                                            setContentText(getResources().getString(R.string.alert_remit_payee_notice)).setOkText
                                                    (getResources().getString(R.string.alert_remit_payee_added)).setCancelText
                                                    (getResources().getString(R.string.alert_remit_return)).
                                            setFrom("RemitPayee").setImageResId(R.drawable.icon_user).setDismissible(false).show();
                                }else{
                                    finish();
                                }
                            }
                            break;
                        // Other status values only dismiss the progress indicator and change
                        // nothing on screen.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataErrorDialog(currentActivity, "002", true);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkErrorDialog(currentActivity, true, e);
            }
        });
    }

    /**
     * Populates the UI with payee details based on the selected country.
     */
    private void showPayeeDetails() {
        try {
            // An index past the end of the list throws here. The catch logs it and shows the data
            // error dialog.
            JSONObject json = new JSONObject(payeeList.get(payeeIndex));
            country = json.getString("country");
            // Only PH and ID switch the name and address rows; any other country keeps the
            // visibility left by the previous payee.
            switch (country) {
                case "PH":
                    addressLayout.setVisibility(View.VISIBLE);
                    lastNameLayout.setVisibility(View.VISIBLE);
                    firstNameLayout.setVisibility(View.VISIBLE);
                    break;
                case "ID":
                    addressLayout.setVisibility(View.GONE);
                    lastNameLayout.setVisibility(View.GONE);
                    firstNameLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // getString throws when a key is missing, so a payee without any of these fields lands
            // in the catch, while address and countryCode fall back to empty strings.
            accountName = json.getString("accountName");
            lastName = json.getString("lastName");
            firstName = json.getString("firstName");
            nickName = json.getString("nickName");
            bankName = json.getString("bankName");
            account = json.getString("account");
            countryName = CountryImageUtils.getCountryName(currentActivity, country);
            relationship = json.getString("relationship");
            address = json.optString("address","");
            countryCode = json.optString("countryCode","");
            cellphone = json.getString("cellphone");

            listNameView.setText(nickName);
            accountNameView.setText(accountName);
            firstNameView.setText(firstName);
            lastNameView.setText(lastName);
            nickNameView.setText(nickName);
            bankView.setText(bankName);
            accountView.setText(account);
            // With an empty countryCode the phone text starts with a space.
            phoneView.setText(countryCode +" "+cellphone);
            countryView.setText(countryName);
            relationshipView.setText(relationship);
            addressView.setText(address);
            // Shown 1-based: index 0 appears as "1", index 2 as "3".
            countView.setText(String.valueOf(payeeIndex + 1));


            // Load bank icon from the payee's country and bank
            Bitmap bankIcon = BankIconLoader.getBankIcon(
                    currentActivity,
                    json.getString("country"),
                    json.getString("bank")
            );
            bankImageView.setImageBitmap(bankIcon);
        } catch (Exception e) {
            Logger.logError(e.toString());
            showDataErrorDialog(currentActivity, "002", true);
        }
    }

    /**
     * Initializes UI component references.
     */
    protected void bindViews(Bundle savedInstaceState) {
        // The layout must already be inflated by setContentView, which onCreate does first, or
        // these lookups return null.
        listNameView = (TextView) findViewById(R.id.tv_remit_payee_list_name);
        accountNameView = (TextView) findViewById(R.id.tv_remit_payee_account_name);
        lastNameView = (TextView) findViewById(R.id.tv_remit_payee_last_name);
        firstNameView = (TextView) findViewById(R.id.tv_remit_payee_first_name);
        nickNameView = (TextView) findViewById(R.id.tv_remit_payee_nick_name);
        phoneView = (TextView) findViewById(R.id.tv_remit_payee_phone);
        countryView = (TextView) findViewById(R.id.tv_remit_payee_country);
        relationshipView = (TextView) findViewById(R.id.tv_remit_payee_relationship);
        addressView = (TextView) findViewById(R.id.tv_remit_payee_address);
        bankView = (TextView) findViewById(R.id.tv_remit_payee_bank);
        accountView = (TextView) findViewById(R.id.tv_remit_payee_account);
        countView = (TextView) findViewById(R.id.tv_remit_payee_count);
        lastNameLayout = (LinearLayout) findViewById(R.id.ll_remit_payee_lastname);
        firstNameLayout = (LinearLayout) findViewById(R.id.ll_remit_payee_firstname);
        addressLayout = (LinearLayout) findViewById(R.id.ll_remit_payee_address);
        bankImageView = (ImageView) findViewById(R.id.iv_remit_payee_bank);
    }

    protected void resetState() {
        currentActivity = this;
    }

    /**
     * Handles result from RemitPayeeListAty and reloads current payee info.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 221 is the request code used when opening RemitPayeeListAty, which returns the chosen
        // payee's 0-based index under "payeeCount". onResume then runs, refetches the list and
        // redraws the same index.
        if (resultCode == RESULT_OK && requestCode == 221) {
            payeeIndex = data.getIntExtra("payeeCount", 0);
            showPayeeDetails();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the closing screen slides out to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Handles user actions like back, add payee, edit payee, or go to remittance.
     */
    public void onClick(View v) {
        final Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_remit_payee_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                return;

            case R.id.iv_remit_payee_add:
                // A null list means no successful response has arrived yet.
                if (payeeList == null) return;
                // Passes the next 1-based position: with 2 payees this is 3.
                intent.putExtra("payeeCount", payeeList.size() + 1);
                intent.putExtra("payeeCountry", getStoredValue("UserCountry"));
                intent.putExtra("addFrom","RemitPayee");

                // The add screen follows the user's stored country, not the shown payee's; any
                // value other than PH opens the ID screen.
                switch (getStoredValue("UserCountry")) {
                    case "PH":
                        intent.setClass(currentActivity, RemitPayeeAddAty_PH.class);
                        break;
                    case "ID":
                    default:
                        intent.setClass(currentActivity, RemitPayeeAddAty_ID.class);
                        break;
                }
                break;

            case R.id.ll_remit_payee_list:
                intent.putExtra("payeeData", payeeJson);
                intent.setClass(currentActivity, RemitPayeeListAty.class);
                // Opened for result so the chosen index comes back through onActivityResult.
                startActivityForResult(intent, 221);
                currentActivity .overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                return;

            case R.id.ll_remit_payee_edit:
                if (payeeList == null) return;
                intent.putExtra("payeeData", payeeList.get(payeeIndex));
                // Edit receives the 1-based position, while go-remit below receives the 0-based
                // index.
                intent.putExtra("payeeCount", payeeIndex + 1);
                switch (country) {
                    case "PH":
                        intent.setClass(currentActivity, RemitPayeeEditAty_PH.class);
                        break;
                    case "ID":
                        intent.setClass(currentActivity, RemitPayeeEditAty_ID.class);
                        break;
                    default:
                        break;
                }
                break;

            case R.id.ll_remit_payee_goremit:
                // Index 0 is sent as 0 here, unlike the edit and add extras, which are 1-based.
                intent.putExtra("payeeCount", payeeIndex);
                intent.setClass(currentActivity, RemitMoneyStep1FillinAty.class);
                break;

            default:
                return;
        }

        startActivity(intent);
        currentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
    }

    /**
     * Initializes layout and view references.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_payee_info);
        // currentActivity must be set before onResume, whose request uses it as Context.
        resetState();
        bindViews(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Apply a pending payee index if one was set
        if (pendingPayeeIndex != -1) {
            // The pending value is consumed once and cleared so a later resume keeps the current
            // index.
            payeeIndex = pendingPayeeIndex;
            pendingPayeeIndex = -1; // Reset after use
        }
        
        // In remit mode the launching intent's index wins over the pending value, since it is
        // applied afterwards.
        if(MainAty.isFromRemit) {
            payeeIndex = getIntent().getIntExtra("payeeCount", 0);
        }


        // Refetching on every resume shows payees that were added or edited on other screens.
        requestPayeeList();
    }
}
