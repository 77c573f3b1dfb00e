/*
 * Lets the user pick a bank for the remittance country passed as "remitCountry". On creation it
 * posts a request for that country's banks; a non-empty result fills the list, and the search box
 * filters it through the adapter. Tapping a row maps the filtered item back to its JSON string in
 * bankList. That string is returned as "bankJsonString" with RESULT_OK, and the screen slides out.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.BankListAdapter;
import com.quadanix.eui.request.CountryRequest2;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class RemitBankListAty extends BaseScreenActivity {

    private Activity activity;

    /**
     * The chosen bank's JSON string, copied from bankList when a row is tapped.
     */
    private String selectedBankJson;

    private String country;

    private CountryRequest2 bankRequest;

    /**
     * Each entry is one bank as a JSON string; it stays null until a status-1 response arrives.
     */
    private ArrayList<String> bankList;

    private ListView bankListView;
    private EditText searchEdit;

    private BankListAdapter bankAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_bank_list);
        resetState();
        bindViews(savedInstanceState);
        initState();
    }

    protected void bindViews(Bundle savedInstanceState) {
        searchEdit = (EditText) findViewById(R.id.edt_bank_search);
        bankListView = (ListView) findViewById(R.id.lv_bank);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the adapter exists only after the bank list has loaded
                if (bankAdapter != null) bankAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> objLv, View view, int position, long id) {
                // The position is an index into the adapter's filtered view, not into bankList, so
                // the item is matched by string equality and the first equal entry is used.
                for (int i = 0; i < bankList.size(); i++) {
                    if (bankAdapter.getItem(position).equals(bankList.get(i))) {
                        selectedBankJson = bankList.get(i);
                        break;
                    }
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("bankJsonString", selectedBankJson);
                intent.putExtras(bundle);
                // The result must be set before finish so the caller receives it; the transition
                // call after finish gives the slide-out exit.
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
            }
        });
    }

    protected void resetState() {
        activity = this;
        country = getIntent().getStringExtra("remitCountry");
    }

    protected void initState() {
        loadBankList();
    }

    private void loadBankList() {
        // The progress indicator is dismissed in both callbacks, whether the request succeeds or
        // fails.
        showProgress(activity);
        bankRequest = new CountryRequest2(activity);
        bankRequest.setCountry(country);
        HttpApi.post(bankRequest.getUrl(), bankRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                dismissProgress();
                try {
                    JSONObject resObj = new JSONObject(result);
                    int status = resObj.getInt("status");
                    switch (status) {
                        case 1:
                            bankList = AppUtils.jsonToStringList(resObj.getString("data"));
                            // An empty list shows a notice and creates no adapter, so the search
                            // box and list do nothing on this screen.
                            if (bankList.size() == 0) {
                                showNoticeWithOptions(activity, getResources().getString(R.string.remit_payee_add_bank_no_data), true, false);
                            } else {
                                bankAdapter = new BankListAdapter(activity, R.layout.item_remit_bank, country, bankList);
                                bankListView.setAdapter(bankAdapter);
                            }
                            break;
                        case 0:
                            // Status 0 shows the server's alertTitle and alertMsg; any other
                            // status leaves the list empty.
                            showAlertWithOptions(activity, resObj.getString("alertTitle"), resObj.getString("alertMsg"), true, false);
                            break;

                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    // Covers both malformed JSON and a missing "status" or "data" field.
                    showDataErrorDialog(activity, "002", false);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showInternetErrorDialog(activity, false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_bank_close:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
        }
    }
}
