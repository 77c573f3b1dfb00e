/*
 * Lists the member's logged-in devices from a JSON string passed in the deviceList extra and
 * offers a log-out-all action. resetState reads the extra and initViews finds the list and the
 * log-out-all text. initData then turns the JSON into strings, fills a MemberSafetyLocationAdapter
 * with them and sizes the ListView. The log-out-all text opens a ConfirmDialog2 with its submit
 * flag set, and that dialog handles the confirmation.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.MemberSafetyLocationAdapter;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

public class MemberSafetyDeviceAty extends BaseScreenActivity {

    private Activity activity;
    private ConfirmDialog2 dialog;
    private String deviceListJson;
    private ListView listView;
    /**
     * Static, so the current list and its adapter can be reached without this instance; each run
     * of initData replaces both.
     */
    public static ArrayList<String> devices;
    public static MemberSafetyLocationAdapter adapter;
    private TextView logoutAllView;

    protected void initViews(Bundle savedInstanceState) {

        listView            = findViewById(R.id.lv_member_safety_device);
        logoutAllView       = findViewById(R.id.tv_member_safety_device_logout_all);
    }

    protected void resetState() {

        this.activity = this;
        this.deviceListJson = getIntent().getStringExtra("deviceList");
    }

    protected void initData() {

        devices = AppUtils.jsonToStringList(deviceListJson);

        adapter = new MemberSafetyLocationAdapter(activity, R.layout.item_member_safety, devices);
        listView.setAdapter(adapter);
        // Called after setAdapter so the helper measures the list with its rows already in place.
        AppUtils.setListViewHeightByChildren(listView);

        // Making the text focusable in touch mode and then requesting focus gives it the initial
        // focus on this screen.
        logoutAllView.setFocusable(true);
        logoutAllView.setFocusableInTouchMode(true);
        logoutAllView.requestFocus();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_member_safety_device_back:
                // The back icon finishes with the same slide-out-right transition as the system
                // Back key.
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.tv_member_safety_device_logout_all:
                dialog = new ConfirmDialog2(activity);
                dialog.setDialogTitle(getResources().getString(R.string.member_account_safety_location_logoutall))
                        .setContent(getResources().getString(R.string.member_account_safety_location_logoutall_dialog))
                        .setOkText(getResources().getString(R.string.member_account_safety_logout))
                        .setCancelText(getResources().getString(R.string.alert_confirm_cancel))
                        .setDismissible(true).setSubmitFlag(true).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_safety_location);
        // resetState runs before initData because initData parses the deviceListJson it stores.
        // initViews must also precede initData, which uses listView and logoutAllView.
        resetState();
        initViews(savedInstanceState);
        initData();
    }
}
