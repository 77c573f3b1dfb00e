/*
 * Shows the remittance details of a feedback report, read-only. The report JSON comes from the
 * "reportData" intent extra, which resetState stores; initViews then looks up the TextViews and
 * loadData fills them, the order onCreate calls them in. The only interactions are the back button
 * and system back, both sliding the screen out to the right.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import org.json.JSONObject;

public class MemberFeedbackMsgboxRemitDetailAty extends BaseScreenActivity {
    private Activity activity;
    private TextView remitIdView;
    private TextView payeeView;
    private TextView statusView;
    private TextView dateView;
    private TextView amountView;
    private TextView exchangeView;
    private TextView rateView;
    private String reportData;

    protected void initViews(Bundle savedInstanceState) {
        remitIdView = findViewById(R.id.tv_feedback_msgbox_remit_remitid);
        payeeView = findViewById(R.id.tv_feedback_msgbox_remit_payee);
        statusView = findViewById(R.id.tv_feedback_msgbox_remit_status);
        dateView = findViewById(R.id.tv_feedback_msgbox_remit_date_order);
        amountView = findViewById(R.id.tv_feedback_msgbox_remit_amount);
        exchangeView = findViewById(R.id.tv_feedback_msgbox_remit_exchange);
        rateView = findViewById(R.id.tv_feedback_msgbox_remit_rate);
    }

    protected void resetState() {
        activity = this;
        reportData = getIntent().getStringExtra("reportData");
    }

    /**
     * Fields are filled in order, so a missing or non-numeric key stops the rest, leaves earlier
     * fields filled, and shows data error 001.
     */
    protected void loadData() {
        try {
            JSONObject jReportData = new JSONObject(reportData);
            remitIdView.setText(jReportData.getString("remitNo"));
            payeeView.setText(jReportData.getString("payeeAccountName"));
            // The tradingStatus code is turned into display text by
            // CountryImageUtils.getTradingStatusText.
            statusView.setText(CountryImageUtils.getTradingStatusText(activity, jReportData.getString("tradingStatus"), false));
            dateView.setText(jReportData.getString("orderTime"));
            // The local amount gets the rate_tw_unit string, while the foreign amount and the rate
            // are each followed by the isoCode from the same JSON.
            amountView.setText(AppUtils.formatAmount(jReportData.getDouble("amount"), true) + " " + getResources().getString(R.string.rate_tw_unit));
            exchangeView.setText(AppUtils.formatAmount(jReportData.getDouble("foreignAmount"), true) + " " + jReportData.getString("isoCode"));
            rateView.setText(getResources().getString(R.string.rate_tw_default) + " " + jReportData.getString("rate") + " " + jReportData.getString("isoCode"));
        } catch (Exception e) {
            Logger.logError(e.toString());
            showDataErrorDialog(activity, "001", true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_feedback_msgbox_remit_back:
                // Finishing here uses the same exit animation as onBackPressed.
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_feedback_msgbox_remit_detail);
        resetState();
        // resetState must precede loadData so reportData is set, and initViews must precede it so
        // the views are not null.
        initViews(savedInstanceState);
        loadData();

    }


}
