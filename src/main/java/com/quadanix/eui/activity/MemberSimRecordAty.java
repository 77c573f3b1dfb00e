/*
 * Lists a member's SIM card records one year at a time. initView calls loadYears, which fetches
 * the available years, selects the first one and goes straight on to loadRecords. Choosing a
 * different year in YearPickerDialog reloads the records for that year. years and selectedYear are
 * shared by both loaders and the picker, so the picker has real choices only after loadYears has
 * succeeded.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.SimRecordAdapter;
import com.quadanix.eui.dialog.YearPickerDialog;
import com.quadanix.eui.request.SalesCodeRequest2;
import com.quadanix.eui.request.YearRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberSimRecordAty extends BaseScreenActivity {

    private Activity activity;

    private YearPickerDialog yearDialog;
    private TextView yearView;
    private ListView recordList;

    private SimRecordAdapter recordAdapter;
    /**
     * years is filled by loadYears and handed to the picker. records is replaced by each
     * successful records reply.
     */
    private ArrayList<String> years, records;
    private String selectedYear;
    private YearRequest recordRequest;
    private SalesCodeRequest2 yearRequest;

    /**
     * On status 1, parses "data" as a list of strings. An empty list shows the no-record notice
     * and stops, leaving selectedYear unset and no records loaded. Status 0 shows the server's
     * alert, a parse failure shows data error "002", and a network failure shows the network error
     * dialog.
     */
    private void loadYears() {
        showProgress(activity);

        yearRequest = new SalesCodeRequest2(activity);
        yearRequest.setType(yearRequest.simCardType);
        HttpApi.post(yearRequest.getPath(), yearRequest.toBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    if (status == 0) {
                        showAlertWithOptions(activity, json.getString("alertTitle"), json.getString("alertMsg"), true, true);
                    } else if (status == 1) {
                        years = AppUtils.jsonToStringList(json.getString("data"));
                        if (years.size() == 0) {
                            showNoticeWithOptions(activity, getString(R.string.simcard_history_no_record), true, true);
                            return;
                        }
                        // The first year in the server's order is the one shown and loaded first.
                        selectedYear = years.get(0);
                        yearView.setText(selectedYear);
                        loadRecords();
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkErrorDialog(activity, true, e);
            }
        });
    }

    /**
     * Sends selectedYear and swaps in a new adapter holding that year's rows. Status 0 shows the
     * server's alert, a parse failure shows data error dialog "004", and a network failure shows a
     * network error. Each call builds a fresh request object.
     */
    private void loadRecords() {
        showProgress(activity);
        recordRequest = new YearRequest(activity);
        recordRequest.setYear(selectedYear);
        HttpApi.post(recordRequest.getEndpoint(), recordRequest.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    if (status == 0) {
                        showAlert(activity, json.getString("alertTitle"), json.getString("alertMsg"));
                    } else if (status == 1) {
                        records = new ArrayList<>();
                        records = AppUtils.jsonToStringList(json.getString("data"));
                        // An empty year shows the notice and empties the list, so no rows of
                        // the year shown before stay under the new year.
                        if (records.size() == 0) {
                            recordList.setAdapter(null);
                            showNotice(activity, getString(R.string.simcard_history_no_record));
                            return;
                        }
                        recordAdapter = new SimRecordAdapter(activity, R.layout.item_home_simcard_history, records);
                        recordList.setAdapter(recordAdapter);
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataErrorDialog(activity, "004", true);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activity, e);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_simcard_record);
        resetState();
        bindViews(savedInstanceState);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }


    protected void resetState() {
        activity = this;
    }

    protected void bindViews(Bundle savedInstanceState) {
        yearView = (TextView) findViewById(R.id.tv_simcard_record_year);

        recordList = (ListView) findViewById(R.id.lv_sim_reocrd);
    }

    protected void initView() {
        loadYears();
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_sim_record_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.ll_simcard_record_year:
                // A new dialog is built on each tap, seeded with the loaded years and the current
                // selection.
                yearDialog = new YearPickerDialog(activity);
                yearDialog.setItems(years).setSelectedItem(selectedYear)
                        .setDismissible(true).setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String year = yearDialog.getSelectedItem();
                        // Only a different year triggers a reload; confirming the same year just
                        // closes the dialog.
                        if (!selectedYear.equals(year)) {
                            selectedYear = year;
                            yearView.setText(selectedYear);
                            loadRecords();
                        }
                        yearDialog.dismiss();
                    }
                }).show();
                break;
        }
    }

}
