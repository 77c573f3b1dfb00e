/*
 * Payment history screen: onCreate calls loadRecords instead of initData, so the list adapter is
 * built only after the server answers. A status 1 reply turns "data" into a list of strings and
 * calls initData to attach a fresh adapter. Status 0 shows the server's notice. Parse failures
 * show data error "001" or "002", and a network failure shows the network error dialog.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.MemberRecordAdapter;
import com.quadanix.eui.request.SessionRequest3;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 會員專區-電子錢包-付款紀錄
 */
public class MemberWalletPayRecordAty extends BaseScreenActivity {
    private static Activity activity;

    private ListView listView;
    /**
     * Stays null until a successful reply, which is why initData is not called from onCreate.
     */
    private ArrayList<String> records;
    private MemberRecordAdapter adapter;
    private SessionRequest3 recordRequest;
    private String recordJson = "";


    private void loadRecords() {
        showProgress(activity);
        recordRequest = new SessionRequest3(activity);
        HttpApi.post(recordRequest.getEndpoint(), recordRequest.getBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String data) {
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(data);
                    int status = json.getInt("status");
                    switch (status) {
                        case 1:
                            try {
                                // getString throws if "data" is absent, which leads to the "001"
                                // error.
                                recordJson = json.getString("data");
                                records = JsonUtil.jsonToStringList(recordJson);
                                // Each successful load builds a new adapter rather than updating
                                // an existing one.
                                initData();
                            } catch (Exception e) {
                                Logger.logError(e.toString());
                                showDataErrorDialog(activity, "001", true);
                            }
                            break;
                        case 0:
                            showNoticeWithOptions(activity, json.getString("alertMsg"), true, true);
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataErrorDialog(activity, "002", true);
                }
            }


            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkErrorDialog(activity, true, e);
            }
        });
    }


    protected void resetState() {
        activity = this;
    }

    protected void initViews(Bundle savedInstanceState) {
        listView = (ListView) this.findViewById(R.id.lv_member_wallet_record);
    }


    /**
     * Must not run before records is filled, otherwise the adapter receives null.
     */
    protected void initData() {
        adapter = new MemberRecordAdapter(activity, R.layout.item_member_wallet_record, records);
        listView.setAdapter(adapter);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }


    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        switch (v.getId()) {
            // The back arrow is matched by the id iv_member_wallet_friend_back.
            case R.id.iv_member_wallet_friend_back:
                this.onBackPressed();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_wallet_record);
        resetState();
        initViews(savedInstanceState);
        // Loads the records in place of initData in the usual onCreate sequence; the list fills in
        // when the reply arrives.
        loadRecords();
    }


}
