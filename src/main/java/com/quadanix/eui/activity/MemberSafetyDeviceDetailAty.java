/*
 * Shows one login session's details and lets the member log that session out. The details come
 * from the JSON string in the deviceInfo extra. initData fills the text views from that JSON,
 * turns lat and lng into a region name through AppUtils, and keeps the loginID. The logout button
 * opens a ConfirmDialog2 and hands it that loginID and the list position from the position extra.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import org.json.JSONObject;

public class MemberSafetyDeviceDetailAty extends BaseScreenActivity {

    private Activity activity;
    private ConfirmDialog2 dialog;
    /**
     * loginId stays null if parsing fails at or before the loginID field, and that null is what
     * the logout dialog then receives.
     */
    private String deviceInfoJson, loginId;
    private TextView ipView, deviceView, dateView, loginDateView, timeView, locationView;
    private int position;

    protected void initViews(Bundle savedInstanceState) {

        ipView          = findViewById(R.id.tv_member_safety_device_detail_ip);
        deviceView      = findViewById(R.id.tv_member_safety_device_detail_device);
        dateView        = findViewById(R.id.tv_member_safety_device_detail_date);
        loginDateView   = findViewById(R.id.tv_member_safety_device_detail_time);
        timeView        = findViewById(R.id.tv_member_safety_device_detail_when);
        locationView    = findViewById(R.id.tv_member_safety_device_detail_location);
    }

    protected void resetState() {

        this.activity = this;
        this.deviceInfoJson = getIntent().getStringExtra("deviceInfo");
        // Defaults to 0 when the caller sends no position extra.
        this.position = getIntent().getIntExtra("position", 0);
    }

    protected void initData(){

        try {
            // A null extra, text that is not JSON, a missing key or an unreadable coordinate jumps
            // to the catch, which only logs. Views set before that point keep their new text, and
            // the rest keep the layout's values.
            JSONObject json = new JSONObject(this.deviceInfoJson);

            loginId         = json.getString("loginID");

            ipView.setText(json.getString("ip"));
            deviceView.setText(json.getString("deviceName"));
            // dateView and loginDateView both show the same loginDate value.
            dateView.setText(json.getString("loginDate"));
            loginDateView.setText(json.getString("loginDate"));
            timeView.setText(json.getString("loginTime"));

            // The coordinates arrive as strings. Non-numeric text makes Double.parseDouble throw
            // NumberFormatException, which the catch below handles.
            double lat = Double.parseDouble(json.getString("lat"));
            double lng = Double.parseDouble(json.getString("lng"));
            String location = AppUtils.getRegionName(activity, lat, lng);

            locationView.setText(location);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_member_safety_device_detail_logout:
                dialog = new ConfirmDialog2(activity);
                dialog.setDialogTitle(getResources().getString(R.string.member_account_safety_location_detail_logout))
                        .setContent(getResources().getString(R.string.member_account_safety_location_detail_logout_dialog))
                        .setOkText(getResources().getString(R.string.member_account_safety_logout))
                        .setCancelText(getResources().getString(R.string.alert_confirm_cancel))
                        .setDismissible(true).setMember(this.loginId, this.position).show();
                break;
            case R.id.iv_member_safety_device_detail_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_safety_location_detail);
        resetState();
        initViews(savedInstanceState);
        initData();
    }
}
