/*
 * Lists invitation records month by month for a chosen year. On creation loadYears fetches the
 * available years, selects the first, and calls loadMonths, which binds the returned rows to the
 * ListView through a new InvitationMonthAdapter. The year row opens a YearPickerDialog, and
 * confirming a different year stores it in selectedYear and reloads the months. selectedYear stays
 * null until years load, which keeps the picker closed.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.InvitationMonthAdapter;
import com.quadanix.eui.dialog.YearPickerDialog;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.request.SalesCodeRequest2;
import com.quadanix.eui.request.TaxYearRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberInvitationPeopleAty extends BaseScreenActivity {
    private Activity activity;
    private ArrayList<String> years, months;
    private TaxYearRequest monthRequest;
    private SalesCodeRequest2 yearRequest;
    private String selectedYear;
    private InvitationMonthAdapter monthAdapter;
    private ListView monthList;
    private TextView yearText;
    private YearPickerDialog yearDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_people);

        resetState();
        bindViews(savedInstanceState);
        initData();
    }

    protected void resetState() {
        activity = this;
    }

    protected void bindViews(Bundle savedInstanceState) {
        monthList = findViewById(R.id.lv_invitation_month);
        yearText = findViewById(R.id.tv_invitation_people_year);
    }

    protected void initData() {
        loadYears();
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_invitation_people_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.ll_invitation_people_year:
                // A null selectedYear means the year list has not loaded or came back empty, so
                // the picker is not opened.
                if (selectedYear == null) {
                    break;
                }
                yearDialog = new YearPickerDialog(activity);
                yearDialog.setItems(years)
                        .setSelectedItem(selectedYear)
                        .setDismissible(true)
                        .setOnConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String year = yearDialog.getSelectedItem();
                                // selectedYear is non-null here because of the guard above.
                                // Choosing the year that is already selected closes the dialog
                                // without another request.
                                if (!selectedYear.equals(year)) {
                                    selectedYear = year;
                                    yearText.setText(selectedYear);
                                    loadMonths();
                                }
                                yearDialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    private void loadYears() {
        showProgress(activity);
        yearRequest = new SalesCodeRequest2(activity);
        // The request's own salesCodeType value is passed back as its type before the body is
        // built.
        yearRequest.setType(yearRequest.salesCodeType);
        HttpApi.post(yearRequest.getPath(), yearRequest.toBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();

                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");
                    switch (status) {
                        case 1:
                            years = AppUtils.jsonToStringList(obj.getString("data"));
                            // An empty year list shows a no-record notice and returns early, so
                            // selectedYear stays null and the month list stays empty.
                            if (years.size() == 0) {
                                showNoticeWithOptions(activity, getString(R.string.invitation_list_no_record), true, true);
                                return;
                            }

                            // The first year in server order becomes the default; for
                            // ["2023","2022"] the list starts at "2023".
                            selectedYear = years.get(0);
                            yearText.setText(selectedYear);
                            loadMonths();

                            break;
                        case 0:
                            showAlertWithOptions(activity, obj.getString("alertTitle"), obj.getString("alertMsg"), true, true);
                            break;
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
     * Each call replaces the list's adapter with a new one, so rows from the previous year are
     * discarded rather than merged.
     */
    private void loadMonths() {
        showProgress(activity);

        monthRequest = new TaxYearRequest(activity);
        // The year string is sent exactly as shown in yearText, in the form it was received from
        // loadYears.
        monthRequest.setYear(selectedYear);
        HttpApi.post(monthRequest.getEndpoint(), monthRequest.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();

                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");
                    switch (status) {
                        case 1:
                            months = new ArrayList<String>();
                            months = AppUtils.jsonToStringList(obj.getString("data"));

                            monthAdapter = new InvitationMonthAdapter(activity, R.layout.item_invitation_month, months);
                            monthList.setAdapter(monthAdapter);
                            break;
                        // Status 0 shows the server's alert; any other status leaves the previous
                        // rows in place.
                        case 0:
                            showAlertWithOptions(activity, obj.getString("alertTitle"), obj.getString("alertMsg"), true, true);
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    // Month parse failures pass "004" instead of the "002" used by the year load.
                    showDataError(activity, "004");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkErrorDialog(activity, true, e);
            }
        });
    }
}
