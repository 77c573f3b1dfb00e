/*
 * Shows the result of a single-payee remittance record search: it parses the JSON passed in the
 * "recordData" extra, fills a header with the payee's name, nickname, account, bank, country flag
 * and bank logo plus the unpaid count, record count and total amount, and lists each transfer
 * through RemitRecordAdapter. onCreate runs resetState, initViews and bindData in that order,
 * because bindData needs both the extra and the bound views.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.RemitRecordAdapter;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class RemitRecordResultSingleAty extends BaseScreenActivity {

    private TextView payeeNameView;
    private TextView nickNameView;
    private TextView accountView;
    private TextView bankNameView;
    private TextView unpaidView;
    private TextView dataCountView;
    private TextView moneyCountView;
    private ListView listView;
    private LinearLayout topLayout;
    private ImageView countryFlag;
    private ImageView bankLogo;
    private RemitRecordAdapter adapter;
    private String unitText;
    private ArrayList<String> transferList;
    private String payeeAccountName;
    private String recordData;
    private int totalTimes;
    private int notPaidTimes;
    private double totalAmount;
    /**
     * Static reference to the most recently created instance, so other code can finish this screen
     * through closeActivity.
     */
    private static Activity activityInstance;

    /**
     * Does nothing if no instance has been created yet.
     */
    public static void closeActivity() {
        if (activityInstance != null) {
            activityInstance.finish();
        }
    }

    protected void initViews(Bundle savedInstanceState) {
        countryFlag = (ImageView) findViewById(R.id.iv_remit_record_single_country);
        bankLogo = (ImageView) findViewById(R.id.iv_remit_record_single_bank);
        payeeNameView = (TextView) findViewById(R.id.tv_remit_record_single_name);
        nickNameView = (TextView) findViewById(R.id.tv_remit_record_single_nick_name);
        accountView = (TextView) findViewById(R.id.tv_remit_record_single_account);
        bankNameView = (TextView) findViewById(R.id.tv_remit_record_single_bank);
        unpaidView = (TextView) findViewById(R.id.tv_remit_record_single_unpay);
        dataCountView = (TextView) findViewById(R.id.tv_remit_record_single_data_count);
        moneyCountView = (TextView) findViewById(R.id.tv_remit_record_single_money_count);
        topLayout = (LinearLayout) findViewById(R.id.ll_remit_record_single_top);
        listView = (ListView) findViewById(R.id.lv_remit_record_single);
    }

    protected void resetState() {
        // The instance is stored here, before bindData, so the adapter, image helpers and dialogs
        // below can use it as their context.
        activityInstance = this;
        recordData = getIntent().getStringExtra("recordData");
        unitText = getResources().getString(R.string.home_taiwan_unit);
    }

    /**
     * Reads transferList and payeeAccountName first; only when the list has entries are the totals
     * and header fields read and shown.
     */
    protected void bindData() {
        try {
            JSONObject jObject = new JSONObject(recordData);
            transferList = AppUtils.jsonToStringList(jObject.getString("transferList"));
            payeeAccountName = jObject.getString("payeeAccountName");

            // An empty transfer list shows the no-data alert, and the totals and header keys are
            // never read.
            if (transferList.size() == 0) {
                showAlertWithOptions(activityInstance, getResources().getString(R.string.remit_record_single), getResources().getString(R.string.remit_record_no_data), true, true);
            } else {
                totalTimes = jObject.getInt("totalTimes");
                notPaidTimes = jObject.getInt("notPaidTimes");
                totalAmount = jObject.getDouble("totalTransferredAmount");

                payeeNameView.setText(jObject.getString("payeeAccountName"));
                nickNameView.setText(jObject.getString("nickName"));
                accountView.setText(jObject.getString("payeeAccountNumber"));
                bankNameView.setText(jObject.getString("bankName"));
                // The country flag is looked up from the "country" value, and the bank icon from
                // "country" together with "bank".
                countryFlag.setImageBitmap(CountryImageUtils.getCountryFlag(activityInstance, jObject.getString("country")));
                Bitmap bmp = BankIconLoader.getBankIcon(activityInstance, jObject.getString("country"), jObject.getString("bank"));
                // When no bank icon is found the logo view is hidden, so no empty image takes up
                // space.
                if (bmp != null) {
                    bankLogo.setImageBitmap(bmp);
                } else {
                    bankLogo.setVisibility(View.GONE);
                }

                unpaidView.setText(String.format(getString(R.string.remit_record_single_unpay), String.valueOf(notPaidTimes)));
                moneyCountView.setText(String.format(getString(R.string.remit_record_single_money_count), AppUtils.formatAmount(totalAmount, true), unitText));
                dataCountView.setText(String.format(getString(R.string.remit_record_single_data_count), String.valueOf(totalTimes)));
                // The adapter also gets payeeAccountName, which was read before the empty check.
                adapter = new RemitRecordAdapter(activityInstance, R.layout.item_remit_record_single, transferList, payeeAccountName);
                listView.setAdapter(adapter);
                // The height helper runs after setAdapter, since it works from the adapter's rows.
                AppUtils.setListViewHeightByChildren(listView);
                // The top layout is made focusable, even in touch mode, and takes focus.
                topLayout.setFocusable(true);
                topLayout.setFocusableInTouchMode(true);
                topLayout.requestFocus();
            }
        } catch (Exception e) {
            // Unlike the all-payee screen, which shows the no-data alert when parsing fails, any
            // missing key or parse error here shows the data error dialog with code "001".
            Logger.logError(e.toString());
            showDataErrorDialog(activityInstance, "001", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_record_single);
        // resetState must run first so recordData is set, and initViews before bindData so the
        // views exist when they are filled.
        resetState();
        initViews(savedInstanceState);
        bindData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // The back icon and the search row both just close this screen with the slide-out
            // animation.
            case R.id.iv_remit_record_single_back:
            case R.id.ll_remit_record_single_search:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
        }
    }
}
