/*
 * Feedback hub screen. Its rows open the message box, software feedback and contact screens, and
 * its icons open Messenger, Facebook and LINE links through VIEW intents. The remittance-problem
 * entry first asks the server for data and opens RemitProblemAry only when the returned list is
 * non-empty. A dot on the mailbox row is shown when the ReportHaveNew preference is true and
 * hidden when that row is tapped.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.ProfileRequest4;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberFeedbackAty extends BaseScreenActivity {

    private Activity activity;

    /**
     * Made visible only by showNewMarker and hidden again when the mailbox row is tapped.
     */
    private ImageView newMailboxDot;

   /**
    * Rebuilt on each remittance tap; the response's data string and its parsed list are kept in
    * remitData and remitProblems.
    */
   private ProfileRequest4 remitRequest;
    private ArrayList<String> remitProblems;
    private String remitData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_feedback);
        resetState();
        initViews(savedInstanceState);
        showNewMarker();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_feedback_back:
                // Same exit as onBackPressed, but reached by calling finish directly.
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.rl_feedback_mailbox:
                // Only the dot is hidden here; the stored preference is not changed in this class.
                newMailboxDot.setVisibility(View.INVISIBLE);
                intent.setClass(activity, MemberFeedbackMsgboxAty.class);
                startActivity(intent);
                // Each forward screen slides in from the right, matching the slide-out-right exit
                // used on the way back.
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
            case R.id.ll_feedback_soft:
                intent.setClass(activity, MemberFeedbackSoftAty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
            case R.id.ll_feedback_remit:
                // No screen opens yet; the next step depends on the server's answer.
                requestRemitProblems();
                break;
            case R.id.ll_feedback_contact:
                intent.setClass(activity, MemberFeedbackContactAty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
                case R.id.iv_feedback_messenger:
                    // The Messenger link is built from the user's token, while the Facebook and
                    // LINE links come from string resources.
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConstants.buildMessengerUrl(AppUtils.getToken((activity)))));
                    startActivity(intent);
                    break;
            case R.id.iv_feedback_facebook:
                intent = new Intent("android.intent.action.VIEW", Uri.parse(activity.getResources().getString(R.string.url_facebook)));
                startActivity(intent);
                break;
            case R.id.iv_feedback_line:
                intent = new Intent("android.intent.action.VIEW", Uri.parse(activity.getResources().getString(R.string.url_line)));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    protected void resetState() {
        activity = this;
    }

    protected void initViews(Bundle savedInstanceState) {
        newMailboxDot = (ImageView) findViewById(R.id.iv_feedback_mailbox_new);
    }

    // 显示新信箱坐标
    protected void showNewMarker() {
        // This only turns the dot on; a false result leaves it as the layout set it.
        if (AppUtils.getBooleanPreference(activity, "ReportHaveNew")) {
            newMailboxDot.setVisibility(View.VISIBLE);
        }
    }

    private void requestRemitProblems() {
        showProgress(activity);

        // 发送请求
        remitRequest = new ProfileRequest4(activity);
       HttpApi.post(remitRequest.getPath(), remitRequest.toBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String raw) {
                // Dismissed before parsing, so every branch below starts with the dialog closed.
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(raw);
                    switch (json.getInt("status")) {
                        case 1:
                            // 成功
                            remitData = json.optString("data", "");
                            remitProblems = AppUtils.jsonToStringList(remitData);
                            // A list of size 0 shows the alert_remit_payee notice instead; a list
                            // with any entries opens RemitProblemAry.
                            if (remitProblems.size() == 0) {
                                showNotice(activity, getResources().getString(R.string.alert_remit_payee));
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(activity, RemitProblemAry.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                            }
                            break;
                        case 0:
                            // Status 0 shows the server's title and message in an alert with both
                            // option flags true; other statuses do nothing.
                            showAlertWithOptions(activity, json.getString("alertTitle"), json.getString("alertMsg"), true, true);
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    // Bad JSON or a missing status field ends here and shows the data-error dialog
                    // with code 002.
                    Logger.logError(e.toString());
                    showDataErrorDialog(activity, "002", true);
                }
            }

            @Override
            public void onFailure(Call call, Exception error) {
                dismissProgress();
                showNetworkError(activity, error);
            }
        });
    }

}
