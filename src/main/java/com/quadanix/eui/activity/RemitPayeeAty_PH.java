/*
 * Browses the same kind of payee records as the ID screen, but PH records carry last name, first
 * name and address in place of relationship. loadPayees fills payeeData with a fixed three-entry
 * JSON array, splits it into payeeList and shows the entry at currentIndex. A result from the list
 * screen under request code 221 moves that index and redraws the payee. The other taps start the
 * edit, add and remit screens without waiting for a result.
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

public class RemitPayeeAty_PH extends BaseScreenActivity {
    private Activity activity;
    /**
     * Static, so every instance of this activity shares it and onCreate does not reset it. A new
     * instance opens on whatever index was last assigned, which is 0 until a list result sets it.
     */
    private static int currentIndex;
    private String name = "";
    private String lastName = "";
    private String firstName = "";
    private String nick = "";
    private String phoneCode = "";
    private String phone = "";
    private String country = "";
    private String address = "";
    private String bank = "";
    private String account = "";
    private String payeeId = "";
    /**
     * Raw JSON array text; loadPayees assigns it, and the list tap forwards it unchanged to
     * RemitPayeeListAty.
     */
    private String payeeData = "";
    private TextView listNameView;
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
    private Button phoneCodeButton;
    private Integer countryFlagId;
    private ArrayList<String> payeeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_payee_ph);
        // activity must be set before showPayee may decode the image through it, and the views
        // must be bound before loadData writes into them.
        resetState();
        bindViews(savedInstanceState);
        loadData();
    }

    protected void bindViews(Bundle savedInstanceState) {
        listNameView = findViewById(R.id.tv_remit_payee_list_name);
        accountNameView = findViewById(R.id.tv_remit_payee_account_name);
        lastNameView = findViewById(R.id.tv_remit_payee_last_name);
        firstNameView = findViewById(R.id.tv_remit_payee_first_name);
        nickNameView = findViewById(R.id.tv_remit_payee_nick_name);
        phoneView = findViewById(R.id.tv_remit_payee_phone);
        countryView = findViewById(R.id.tv_remit_payee_country);
        addressView = findViewById(R.id.tv_remit_payee_address);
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
            // Returns early so the slide-in transition at the end of onClick is skipped for this
            // exit.
            case R.id.iv_remit_payee_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                return;

            case R.id.ll_remit_payee_list:
                intent.putExtra("payeeData", payeeData);
                intent.setClass(this, RemitPayeeListAty.class);
                // onActivityResult recognises the list screen's answer by request code 221.
                this.startActivityForResult(intent, 221);
                break;

            case R.id.ll_remit_payee_edit:
                // Sends the 1-based position, so currentIndex 1 goes out as payeeCount 2, along
                // with that payee's JSON text.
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
                // With the three fixed records the add screen receives payeeCount 4; the country
                // is fixed to PH.
                bundle.putInt("payeeCount", payeeList.size()+1);
                bundle.putString("payeeCountry", "PH");
                intent.setClass(this, RemitPayeeAddAty_PH.class);
                intent.putExtras(bundle);
                this.startActivity(intent);
                break;

            default:
                // Unknown views return without any transition.
                return;
        }
        // The four launching cases share this enter transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the current payee on screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 221) {
                Bundle b = data.getExtras();
                // The returned value becomes the index as-is, defaulting to 0 when absent. Because
                // the field is static, the new index also carries over to later instances.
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
        // sample payee data
        payeeData = "[" +
                "{\"payeeid\":\"001\",\"name\":\"Amy Tsai\",\"lastname\":\"LastN\",\"firstname\":\"FirstN\",\"nick\":\"QQ\",\"phonecode\":\"TW +886\",\"phone\":\"900000001\",\"country\":\"INDONESIA\",\"address\":\"台北\",\"account\":\"993022\",\"bank\":\"BNI\",\"arrival\":\"40\"" +
                "},{" +
                "\"payeeid\":\"002\",\"name\":\"Ben Huang\",\"lastname\":\"LastA\",\"firstname\":\"FirstA\",\"nick\":\"CC\",\"phonecode\":\"TW +886\",\"phone\":\"900000002\",\"country\":\"INDONESIA\",\"address\":\"台中\",\"account\":\"993021232132\",\"bank\":\"BCA\",\"arrival\":\"30\"" +
                "},{" +
                "\"payeeid\":\"003\",\"name\":\"Carl Wu\",\"lastname\":\"LastK\",\"firstname\":\"FirstK\",\"nick\":\"666\",\"phonecode\":\"TW +886\",\"phone\":\"900000003\",\"country\":\"INDONESIA\",\"address\":\"高雄\",\"account\":\"99302504542\",\"bank\":\"BAA\",\"arrival\":\"20\"" +
                "}]";

        // The array holds three records, so payeeList has size 3 and the valid indexes are 0 to 2.
        // Each record has the ten keys showPayee reads plus payeeid and arrival, which it ignores.
        payeeList = AppUtils.jsonToStringList(payeeData);
        showPayee();
    }
    private void showPayee() {
        try {
            // An index outside 0 to 2 or a missing key throws and is only logged. Every getString
            // runs before the first setText, so a failure updates some fields but no view.
            JSONObject jsonArray = new JSONObject(payeeList.get(currentIndex));
            name = jsonArray.getString("name");
            lastName = jsonArray.getString("lastname");
            firstName = jsonArray.getString("firstname");
            nick = jsonArray.getString("nick");
            bank = jsonArray.getString("bank");
            account = jsonArray.getString("account");
            country = jsonArray.getString("country");
            address = jsonArray.getString("address");
            phoneCode = jsonArray.getString("phonecode");
            phone = jsonArray.getString("phone");
            // The same name fills the list header and the account-name field.
            listNameView.setText(name);
            accountNameView.setText(name);
            firstNameView.setText(firstName);
            lastNameView.setText(lastName);
            nickNameView.setText(nick);
            bankView.setText(bank);
            accountView.setText(account);
            phoneView.setText(phone);
            countryView.setText(country);
            addressView.setText(address);
            // Displays the 1-based position; for example, currentIndex 2 shows 3.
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
