/*
 * Entry screen for account issues, leading to the IssueTransferStep1PolicyAty and
 * IssueForgetStep1PhoneAty flows and to the FAQ. On creation it posts a LanguageRequest and saves
 * the returned verification type and its matching URL as the preferences verificationARC and
 * verificationUrl. The static instance field points at the screen so other code can close it
 * through finishIssue.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.quadanix.eui.R;
import com.quadanix.eui.request.LanguageRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ClickDebouncer;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class IssueAty extends BaseScreenActivity {

    /**
     * Set in resetState and used as the Context for requests, dialogs and intents, and by
     * finishIssue.
     */
    public static Activity instance = null;
    private LanguageRequest verifyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_issue);

        resetState();
        bindViews(savedInstanceState);
        initContent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // FLAG_SECURE is cleared while the screen is in front and set again in onPause, so the
        // window counts as secure only while paused, for example when its thumbnail appears among
        // recent apps.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onPause() {
        super.onPause();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    protected void bindViews(Bundle savedInstanceState) {
    }

    protected void resetState() {
        instance = this;
    }

    protected void initContent() {

        verifyIssue();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View v) {
        // Ignores a tap that ClickDebouncer reports as too soon after the previous one, so a
        // double tap cannot open the next screen twice.
        if (ClickDebouncer.isRapidClick()) return;
        Intent intent = new Intent();
        switch (v.getId()) {
            // The area and its button lead to the same screen, so either one works as a tap
            // target.
            case R.id.ll_issue_transfer_area:
            case R.id.btn_issue_transfer:
                intent.setClass(instance, IssueTransferStep1PolicyAty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;

            case R.id.ll_issue_forget_area:
            case R.id.btn_issue_forget:
                intent.setClass(instance, IssueForgetStep1PhoneAty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;

            case R.id.iv_issue_back:
                // Goes through onBackPressed so the back icon gets the same slide-out animation as
                // the system back key.
                onBackPressed();
                break;

            case R.id.tv_issue_help:
                intent.setClass(instance, MemberFAQActivity.class);
                intent.putExtra("IS_FROM_FAQ", false);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
        }
    }

    /**
     * 查詢驗證方式並保存驗證網址
     */
    private void verifyIssue() {
        showProgress(instance);

        verifyRequest = new LanguageRequest(instance);
        HttpApi.post(verifyRequest.getUrl(), verifyRequest.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String data) {
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(data);
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:
                            showAlertWithOptions(instance, json.getString("alertTitle"), json.getString("alertMsg"), true, true);
                            break;

                        case 1:
                            try {
                                JSONObject objData = new JSONObject(json.getString("data"));
                                String currentUrl = "";

                                String verifyArcType = objData.getString("useType");

                                // The type is saved before the URL lookup. If the matching appUrl
                                // or webUrl field is missing, the new type is stored while
                                // verificationUrl keeps its previous value, and the failure is
                                // only logged.
                                AppUtils.savePreference(instance, "verificationARC", verifyArcType);

                                // For example, useType "WEB" saves webUrl and "NOT_USE" saves an
                                // empty URL. Any unlisted value also saves an empty URL, because
                                // currentUrl starts as "".
                                switch (verifyArcType) {
                                    case "APP":
                                        currentUrl = objData.getString("appUrl");
                                        break;
                                    case "WEB":
                                        currentUrl = objData.getString("webUrl");
                                        break;
                                    case "NOT_USE":
                                        currentUrl = "";
                                        break;
                                }
                                AppUtils.savePreference(instance, "verificationUrl", currentUrl);
                            } catch (Exception e) {
                                Logger.logError(e.toString());
                            }

                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    // Reached when the response is not JSON or has no int status. Errors inside
                    // the status 1 branch never get here, because the inner catch only logs them.
                    showDataErrorDialog(instance, "002", true);
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkErrorDialog(instance, true, e);
            }
        });
    }

    public static void finishIssue() {
        // Does nothing if this screen has never been created; otherwise it finishes the last
        // instance that ran resetState.
        if (instance != null) {
            instance.finish();
        }
    }
}
