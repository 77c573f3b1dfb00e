/*
 * Lists upcoming events, fetched once when the screen is created. initContent posts a
 * CountryRequest, and on success the "data" array becomes a list of strings shown through
 * UpcomingInfoAdapter. An empty list also raises a no-data alert. Because loading happens in
 * onCreate and not in onResume, returning to this screen does not refresh it.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.UpcomingInfoAdapter;
import com.quadanix.eui.request.CountryRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class HomeUpComingListAty extends BaseScreenActivity {
    private ListView upcomingList;

    private Activity activity;

    private CountryRequest upcomingRequest;
    private UpcomingInfoAdapter upcomingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_upcoming_event);

        resetState();
        bindViews(savedInstanceState);
        initContent();
    }

    protected void bindViews(Bundle savedInstanceState) {
        upcomingList = (ListView) findViewById(R.id.lv_home_upcoming_list);
    }

    protected void resetState() {
        activity = this;
    }

    protected void initContent() {
        // bindViews runs first in onCreate, so upcomingList is set before any response can reach
        // setAdapter.
        loadUpcomingList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home_upcoming_list_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
        }
    }

    private void loadUpcomingList() {
        showProgress(activity);

        // request server
        upcomingRequest = new CountryRequest(activity);
        HttpApi.post(upcomingRequest.getEndpoint(), upcomingRequest.toJsonString(), new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String data) {
                // Dismissed before parsing, so the indicator closes even when the response turns
                // out to be malformed.
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(data);
                    int status = json.getInt("status");
                    // Status 0 shows the server's alert; any status other than 0 and 1 does
                    // nothing.
                    switch (status) {
                        case 0:
                            showAlertWithOptions(activity, json.getString("alertTitle"), json.getString("alertMsg"), true, true);
                            break;

                        case 1:
                            ArrayList<String> contactItems = AppUtils.jsonToStringList(json.getString("data"));

                            // The adapter is attached even when the list is empty, so the ListView
                            // shows no rows behind the alert below.
                            upcomingAdapter = new UpcomingInfoAdapter(activity, R.layout.item_home_upcoming_list, contactItems);
                            upcomingList.setAdapter(upcomingAdapter);

                            // With zero entries, the user also gets the home_upcoming_event title
                            // and no-data message instead of only a blank list.
                            if(contactItems.size() == 0) {
                                showAlertWithOptions(activity, getResources().getString(R.string.home_upcoming_event), getString(R.string.home_upcoming_event_no_data), true, true);
                            }
                            break;
                    }
                } catch (Exception e) {
                    // A parse failure, a missing status or data field, or an adapter error all end
                    // here and report code "002".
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
}
