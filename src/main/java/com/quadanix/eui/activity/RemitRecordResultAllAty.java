/*
 * Shows the result of an all-payee remittance record search: it parses the JSON passed in the
 * "recordData" extra, fills the unpaid count, record count and total amount, and lists each record
 * through RealtimeRemitAdapter. onCreate runs resetState, initViews and bindData in that order,
 * because bindData needs both the extra and the bound views.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.RealtimeRemitAdapter;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.eui.widgets.HeightListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class RemitRecordResultAllAty extends BaseScreenActivity {

    private TextView unpaidView;
    private TextView dataCountView;
    private TextView moneyCountView;
    private HeightListView listView;
    private LinearLayout topLayout;
    private RealtimeRemitAdapter adapter;
    private String unitText;
    private ArrayList<String> payeeList;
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
        listView = (HeightListView) findViewById(R.id.lv_remit_record_all);
        topLayout = (LinearLayout) findViewById(R.id.ll_remit_record_all_top);
        unpaidView = (TextView) findViewById(R.id.tv_remit_record_all_unpay);
        dataCountView = (TextView) findViewById(R.id.tv_remit_record_all_data_count);
        moneyCountView = (TextView) findViewById(R.id.tv_remit_record_all_money_count);
    }

    protected void resetState() {
        // The instance is stored here, before bindData, so the adapter and alert below can use it
        // as their context.
        activityInstance = this;
        recordData = getIntent().getStringExtra("recordData");
        unitText = getResources().getString(R.string.home_taiwan_unit);
    }

    protected void bindData() {
        try {
            // Any parse error is only logged; payeeList then stays null and the no-data alert
            // below is shown, while the counters keep their default of 0.
            JSONObject jObject = new JSONObject(recordData);
            payeeList = AppUtils.jsonToStringList(jObject.getString("list"));
            totalTimes = jObject.getInt("totalTimes");
            notPaidTimes = jObject.getInt("notPaidTimes");
            totalAmount = jObject.getDouble("totalTransferredAmount");
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        // A missing or empty list shows the no-data alert and leaves the header and list unfilled.
        if (payeeList == null || payeeList.size() == 0) {
            showAlertWithOptions(activityInstance,
                    getResources().getString(R.string.remit_record_single),
                    getResources().getString(R.string.remit_record_no_data), true, true);
        } else {
            // Each counter is put into its own format string; the amount is formatted by
            // AppUtils.formatAmount and followed by the unit text read in resetState.
            unpaidView.setText(String.format(
                    getString(R.string.remit_record_single_unpay),
                    String.valueOf(notPaidTimes)));
            dataCountView.setText(String.format(
                    getString(R.string.remit_record_single_data_count),
                    String.valueOf(totalTimes)));
            moneyCountView.setText(String.format(
                    getString(R.string.remit_record_all_money_num),
                    AppUtils.formatAmount(totalAmount, true), unitText));
            adapter = new RealtimeRemitAdapter(activityInstance,
                    R.layout.item_home_realtime_transfer, payeeList);
            listView.setAdapter(adapter);
            // The top layout is made focusable, even in touch mode, and takes focus.
            topLayout.setFocusable(true);
            topLayout.setFocusableInTouchMode(true);
            topLayout.requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_record_all);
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
            case R.id.iv_remit_record_all_back:
            case R.id.ll_remit_record_all_search:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
        }
    }
}
