/*
 * Lets a member ask for account deletion or open a contact link. The apply button opens a confirm
 * dialog whose OK button closes it and calls deleteAccount. deleteAccount shows a progress
 * indicator and posts a ConfigRequest2 through HttpApi. The reply's status decides the outcome: 0
 * shows the server's message, and 1 clears the session and moves to the login screen.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.request.ConfigRequest2;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberSafetyDeleteAty extends BaseScreenActivity {

    /**
     * Set to this in resetState; the anonymous listener and callback below use it as their
     * Context.
     */
    private Activity activity;
    private ConfirmDialog dialog;
    private ConfigRequest2 request;

    protected void initViews(Bundle savedInstanceState) {

    }

    protected void resetState() {
        this.activity = this;
    }

    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_member_safety_delete_apply:
                // Kept in a field so the OK listener below can dismiss this same dialog instance.
                dialog = new ConfirmDialog(activity);
                dialog.setTitleText(getString(R.string.dialog_member_account_safety_delete_title))
                        .setContentText(getString(R.string.dialog_member_account_safety_delete_content))
                        .setCancelText(getString(R.string.alert_confirm_cancel))
                        .setOkButton(getString(R.string.dialog_member_account_safety_delete_apply), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closes the confirmation first, then starts the request, which
                                // shows its own progress indicator.
                                dialog.dismiss();
                                deleteAccount();
                            }
                        }).setDismissible(true).show();
                break;
            case R.id.btn_member_safety_delete_contact:
                // Opens the link held in the url_line string resource with whichever app handles
                // ACTION_VIEW for it.
                String url_line = activity.getResources().getString(R.string.url_line);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_line)));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_safety_delete);
        // setContentView comes first so view lookups find the layout, and resetState must run
        // before anything that uses activity.
        resetState();
        initViews(savedInstanceState);
        initData();
    }

    private void deleteAccount() {

        showProgress(this.activity);
        request = new ConfigRequest2(this.activity);

        HttpApi.post(request.getPath(), request.toBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Dismissed before parsing so the indicator closes even when the reply cannot
                    // be read.
                    dismissProgress();
                    JSONObject json = new JSONObject(response);
                    // A missing or non-integer status throws and is reported as data error 002. A
                    // status other than 0 or 1 matches no case, so nothing is shown after the
                    // indicator closes.
                    int status = json.getInt("status");
                    // 0: request refused with a message, 1: account deleted
                    switch (status) {
                        case 0:
                            showNotice(activity, json.getString("alertMsg"));
                            break;
                        case 1:
                            try {
                                // The session is cleared before LoginAty starts with
                                // IS_DELETE_ACCOUNT set to true. Any exception while clearing or
                                // switching screens is logged and reported as data error 001,
                                // apart from the parse errors reported as 002.
                                AppConstants.clearSession(activity);
                                Intent intent = new Intent();
                                intent.setClass(activity, LoginAty.class);
                                intent.putExtra("IS_DELETE_ACCOUNT", true);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                MemberSafetyAty.finishActivity();
                                MainAty.finishCurrent();
                                activity.finish();
                            } catch (Exception e) {
                                Logger.logError(e.toString());
                                showDataError(activity, "001");
                            }
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Transport failures skip parsing entirely: the indicator closes and the internet
                // error dialog appears.
                dismissProgress();
                showInternetErrorDialog(activity, false);
            }
        });
    }
}
