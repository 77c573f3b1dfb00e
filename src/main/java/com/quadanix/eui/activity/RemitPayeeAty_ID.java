/*
 * Shows one saved payee at a time from a JSON array of payee records and leads to the list, edit,
 * add and remit screens. onCreate sets the activity reference and binds the views. It then runs
 * loadPayees, which splits payeeData into payeeList, and showPayee, which renders the entry at
 * currentIndex. Tapping the list row starts RemitPayeeListAty for a result under request code 221.
 * onActivityResult takes the index chosen there and calls showPayee again. The other taps start
 * screens without waiting for a result.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class RemitPayeeAty_ID extends BaseScreenActivity {
    private Activity activity;
    private TextView listNameView;
    private TextView accountNameView;
    private TextView nickNameView;
    private TextView phoneView;
    private TextView countryView;
    private TextView relationshipView;
    private TextView bankView;
    private TextView accountView;
    private TextView countView;
    private ImageView bankImage;
    private Button phoneCodeButton;
    /**
     * Drawable id that showPayee decodes into bankImage; while it is null the image view is left
     * untouched.
     */
    private Integer countryFlagId;

    private String name = "";
    private String nick = "";
    private String phoneCode = "";
    private String phone = "";
    private String country = "";
    private String relationship = "";
    private String bank = "";
    private String account = "";
    private String payeeId = "";
    private String payeeData = "";
    /**
     * Zero-based position in payeeList of the payee on screen. The count label and the edit screen
     * receive currentIndex+1, so index 0 reads as 1.
     */
    private int currentIndex = 0;
    private ArrayList<String> payeeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_payee_id);
        // resetState must come first because showPayee decodes the image through activity.
        // bindViews must come before loadData because showPayee writes straight into the bound
        // views.
        resetState();
        bindViews(savedInstanceState);
        loadData();
    }

    protected void bindViews(Bundle savedInstanceState) {
        listNameView = findViewById(R.id.tv_remit_payee_list_name);
        accountNameView = findViewById(R.id.tv_remit_payee_account_name);
        nickNameView = findViewById(R.id.tv_remit_payee_nick_name);
        phoneView = findViewById(R.id.tv_remit_payee_phone);
        countryView = findViewById(R.id.tv_remit_payee_country);
        relationshipView = findViewById(R.id.tv_remit_payee_relationship);
        bankView = findViewById(R.id.tv_remit_payee_bank);
        accountView = findViewById(R.id.tv_remit_payee_account);
        countView = findViewById(R.id.tv_remit_payee_count);
        bankImage = findViewById(R.id.iv_remit_payee_bank);
        phoneCodeButton = findViewById(R.id.btn_remit_payee_phonecode);
    }

    protected void resetState() {
        activity = this;
    }

    protected void loadData() {
        loadPayees();
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // Returns instead of breaking, so the slide-in transition at the end of the method is
            // not applied on top of the slide-out exit.
            case R.id.iv_remit_payee_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                return;

            case R.id.ll_remit_payee_list:
                intent.putExtra("payeeData", payeeData);
                intent.setClass(this, RemitPayeeListAty.class);
                // onActivityResult matches request code 221 to pick up the payee chosen in the
                // list.
                this.startActivityForResult(intent, 221);
                break;

            case R.id.ll_remit_payee_edit:
                // Passes the 1-based position together with that payee's raw JSON text; for
                // example, index 2 is sent as payeeCount 3.
                bundle.putInt("payeeCount", currentIndex+1);
                Logger.logInfo("strPayeeArray:"+payeeList.size());
                bundle.putString("payeeData", payeeList.get(currentIndex));
                intent.putExtras(bundle);
                intent.setClass(this, RemitPayeeEditAty_ID.class);
                this.startActivity(intent);
                break;

            case R.id.ll_remit_payee_goremit:
                bundle.putString("payeeID", this.payeeId);
                intent.putExtras(bundle);
                intent.setClass(this, RemitMoneyStep1FillinAty.class);
                this.startActivity(intent);
                break;

            case R.id.iv_remit_payee_add:
                // The new payee's number is one past the current list size, so with 3 payees the
                // add screen receives 4; the country is fixed to ID.
                bundle.putInt("payeeCount", payeeList.size()+1);
                bundle.putString("payeeCountry", "ID");
                intent.setClass(this, RemitPayeeAddAty_ID.class);
                intent.putExtras(bundle);
                this.startActivity(intent);
                break;

            default:
                // Any other view returns here, so no transition is applied for it.
                return;
        }
        // Only the four screen-launching cases reach this line and get the slide-in enter
        // transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, which leaves the current payee on screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 221) {
                Bundle b = data.getExtras();
                // The returned value is used directly as the new index. When the extra is absent
                // it falls back to 0, the first payee.
                currentIndex = b.getInt("payeeCount", 0);
                Logger.logInfo("payeeCount:"+currentIndex);
                showPayee();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
        return;
    }

    private void loadPayees() {
        // showPayee expects each element of payeeList to be the text of one JSON object.
        payeeList = AppUtils.jsonToStringList(payeeData);
        showPayee();
    }
    private void showPayee() {
        try {
            // Failures here are caught below and only logged. These include an index outside
            // payeeList and a missing key that makes getString throw. All reads come before the
            // first setText, so the fields read before the failure keep their new values while no
            // view changes.
            JSONObject jsonArray = new JSONObject(payeeList.get(currentIndex));
            name = jsonArray.getString("name");
            nick = jsonArray.getString("nick");
            bank = jsonArray.getString("bank");
            account = jsonArray.getString("account");
            country = jsonArray.getString("country");
            relationship = jsonArray.getString("relationship");
            phoneCode = jsonArray.getString("phonecode");
            phone = jsonArray.getString("phone");
            // The name fills both the list header and the account-name field.
            listNameView.setText(name);
            accountNameView.setText(name);
            nickNameView.setText(nick);
            bankView.setText(bank);
            accountView.setText(account);
            phoneView.setText(phone);
            countryView.setText(country);
            relationshipView.setText(relationship);
            countView.setText(String.valueOf(currentIndex+1));
            if (countryFlagId != null) {
                bankImage.setImageBitmap(AppUtils.decodeResourceBitmap(activity, countryFlagId));
            }
            phoneCodeButton.setText(phoneCode);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

}
