/*
 * Shows account safety settings: an SMS-login switch, the number of logged-in devices, links to
 * the password, phone, device-list and delete-account screens, and a logout confirmation. onCreate
 * stores the instance in a static field, binds the switch and sets the visibility of the
 * change-password row, and each onResume reloads the settings by POST. The ignoreSwitchChange flag
 * gates the switch listener, and it is set to true after a successful load, so setChecked calls
 * made while loading or while reverting a toggle do not post new requests. The static
 * finishActivity lets other code close the current instance.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.request.LoginSmsRequest;
import com.quadanix.eui.request.PingRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberSafetyAty extends BaseScreenActivity {
    
    private ConfirmDialog2 logoutDialog;

    /**
     * Set by bindActivity in onCreate and used as the context for requests and dialogs.
     * finishActivity closes whichever instance set it most recently.
     */
    private static Activity activeInstance;
    
    private PingRequest safetyInfoRequest;
    private LoginSmsRequest safetyToggleRequest;

    /**
     * When true, the switch listener posts the change, and when false, it does nothing. It starts
     * false, so nothing is sent until resetState has loaded the current setting.
     */
    private boolean ignoreSwitchChange = false;
    private Switch safetySwitch;
    private TextView currentDeviceText;
    private LinearLayout changePwdLayout;
    /**
     * Raw device-list JSON from the last successful load, passed unchanged to the device screen.
     * It is null until a load succeeds.
     */
    private String deviceListJson;
    private ArrayList<String> deviceList;

    
    /**
     * Static, so another screen can close this one without holding a reference to it. Does nothing
     * before any instance has run onCreate.
     */
    public static void finishActivity() {
        if (activeInstance != null) {
            activeInstance.finish();
        }
    }
    
    protected void initViews(Bundle savedInstanceState){
        
        changePwdLayout = findViewById(R.id.ll_member_safety_change_pwd);
        currentDeviceText = findViewById(R.id.tv_member_safety_current_device);
        safetySwitch = findViewById(R.id.sw_member_safety);
        safetySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only toggles made while the flag is true are sent. Code that calls setChecked
                // clears the flag first.
                if (ignoreSwitchChange) {
                    setLoginSmsEnabled(isChecked);
                }
            }
        });
    }

    /**
     * Sends the new SMS-login setting. On status 0, a parse error or a network failure, the switch
     * is flipped back. The flag is cleared first so the flip does not post again, and is set again
     * afterwards so later toggles are still sent.
     */
    public void setLoginSmsEnabled(final boolean enabled) {
        showProgress(activeInstance);
        // A new request is built for each toggle and carries the switch's new state.
        safetyToggleRequest = new LoginSmsRequest(activeInstance);
        safetyToggleRequest.setLoginSms(enabled);
        HttpApi.post(safetyToggleRequest.getUrl(),
                safetyToggleRequest.toPayload(),
                new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject resp = new JSONObject(response);
                    int status = resp.getInt("status");

                    if (status == 0) {
                        showAlert(activeInstance,
                                resp.getString("alertTitle"),
                                resp.getString("alertMsg"));
                        ignoreSwitchChange = false;
                        safetySwitch.setChecked(!safetySwitch.isChecked());
                        ignoreSwitchChange = true;
                    } else if (status == 1) {
                        // On status 1 the switch keeps its new position and only the server
                        // message is shown.
                        showAlert(activeInstance,
                                resp.getString("alertTitle"),
                                resp.getString("alertMsg"));
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activeInstance, "002");
                    ignoreSwitchChange = false;
                    safetySwitch.setChecked(!safetySwitch.isChecked());
                    ignoreSwitchChange = true;

                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activeInstance, e);
                ignoreSwitchChange = false;
                safetySwitch.setChecked(!safetySwitch.isChecked());
                ignoreSwitchChange = true;
            }
        });
    }

    /**
     * Loads the current safety settings. It is called from onResume, so it runs on the first show
     * and again on each return from the screens opened in onClick. Status 0 shows the server alert
     * and leaves the switch and the flag unchanged.
     */
    public void resetState() {

        showProgress(activeInstance);
        safetyInfoRequest = new PingRequest(activeInstance);

        HttpApi.post(safetyInfoRequest.getPath(),
                safetyInfoRequest.toBody(),
                new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject resp = new JSONObject(response);
                    int status = resp.getInt("status");

                    if (status == 0) {
                        showAlertWithOptions(activeInstance,
                                resp.getString("alertTitle"),
                                resp.getString("alertMsg"), true, true);
                    } else if (status == 1) {
                        JSONObject data = new JSONObject(resp.getString("data"));
                        // Cleared before setChecked so that loading the stored value is not posted
                        // back as a change. For example, loginSms "1" ticks the switch without
                        // sending a request.
                        ignoreSwitchChange = false;

                        if (data.getString("loginSms").equals("1")) {
                            safetySwitch.setChecked(true);
                        } else {
                            safetySwitch.setChecked(false);
                        }

                        deviceListJson = data.getString("list");

                        deviceList = AppUtils.jsonToStringList(deviceListJson);

                        // The device count fills the format string, so a list of three devices
                        // puts "3" into it.
                        currentDeviceText.setText(String
                                .format(getString(R.string.member_account_safety_location_current),
                                        String.valueOf(deviceList.size())));

                        // Set only after the switch and the device text are updated. If parsing
                        // fails before this line, the flag keeps its earlier value, which is false
                        // before any successful load, and until a later load succeeds toggles are
                        // sent only if that value is true.
                        ignoreSwitchChange = true;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activeInstance, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Any exception from hiding the progress or showing the error dialog is only
                // logged.
                try{
                    dismissProgress();
                    showNetworkErrorDialog(activeInstance, true, e);

                } catch(Exception err) {
                    Logger.logError(err.toString());
                }
            }
        });
    }
    
    protected void bindActivity() {
        activeInstance = this;
    }

    protected void updateChangePwdVisibility() {
        // update visibility
        changePwdLayout.setVisibility(AppUtils.getBooleanPreference(activeInstance, "facebook_Login") ?
            (AppUtils.getBooleanPreference(activeInstance, "isSetupPassword") ? View.VISIBLE : View.GONE) :
                View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }
    
    public void onClick(View view){
        // One Intent is reused for all cases, and each case sets its target class before starting
        // it.
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.iv_member_safety_back:
                finish();
                
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
                
            case R.id.ll_member_safety_change_pwd:
                intent.setClass(activeInstance, MemberChangePwdAty.class);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
                
            case R.id.ll_member_safety_change_cellphone:
                intent.setClass(activeInstance, MemberChangeCellphoneAty.class);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
                
            case R.id.ll_member_safety_login_list:
                // Passes the raw JSON string, not the parsed list.
                intent.putExtra("deviceList", deviceListJson);
                intent.setClass(activeInstance, MemberSafetyDeviceAty.class);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
                
            case R.id.tv_member_safety_delete_account:
                intent.setClass(activeInstance, MemberSafetyDeleteAty.class);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
                
            case R.id.btn_member_safety_logout:
                // A new dialog is built on each tap from string resources, and the setter chain
                // ends with show.
                logoutDialog = new ConfirmDialog2(activeInstance);
                logoutDialog.setDialogTitle(
                        getResources().getString(R.string.member_account_safety_logout))
                    .setContent(
                        getResources().getString(R.string.member_account_safety_logout_dialog))
                    .setOkText(
                        getResources().getString(R.string.member_account_safety_logout))
                    .setCancelText(
                        getResources().getString(R.string.alert_confirm_cancel))
                    .setDismissible(true)
                    .setAlertFlag(true)
                    .show();
                
                break;

            default:
                break;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_safety);

        // Must come first, because initViews, updateChangePwdVisibility and the later resetState
        // all use activeInstance.
        bindActivity();
        initViews(savedInstanceState);
        updateChangePwdVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetState();
    }
}
