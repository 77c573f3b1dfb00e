/*
 * Shows the policy step before the card upload. On start it requests a temp registration ID from
 * the server. An agreed flag controls the checkbox image and the begin button's colour: tapping
 * the checkbox while agreed clears it, and otherwise opens the agreement screen, whose result sets
 * the flag. When agreed, the begin button passes the temp ID to the upload screen and closes this
 * one.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.quadanix.eui.R;
import com.quadanix.eui.request.LangRequest;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.euicv.widget.ClickImageView;

import okhttp3.Call;

import org.json.JSONObject;

public class RegistStep1PolicyAty extends BaseScreenActivity{
    private ClickImageView policyImage;
    private Button beginButton;
    /**
     * Stays at its initial empty value until the policy request succeeds. The begin button and the
     * agreement screen pass along whatever it holds at the time of the tap.
     */
    private String tempRegistId = "";
    /**
     * Set to true only from the agreement screen's result; the checkbox itself can only clear it.
     */
    private boolean agreed = false;

    private static Activity activity;

    private LangRequest policyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_step1_policy);

        resetState();
        bindViews(savedInstanceState);
        start();
    }

    @Override
    protected void resetState() {
        activity = this;
    }

    @Override
    protected void bindViews(Bundle savedInstanceState) {
        policyImage = (ClickImageView) findViewById(R.id.iv_regist_step1_policy);
        beginButton = (Button) findViewById(R.id.btn_regist_step1_begin);
    }

    protected void start() {
        requestPolicy();
    }

    /**
     * Both indicators derive from agreed. The checkbox image is loaded through Glide, and the
     * begin button background is red when agreed and gray otherwise.
     */
    private void updatePolicyView() {
        Glide.with(activity).
                load(agreed ? R.drawable.icon_checkbox : R.drawable.icon_checkbox_n).
                into(policyImage);
        beginButton.setBackgroundResource(agreed ? R.drawable.bg_btn_red_8 : R.drawable.bg_btn_gary_8);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_regist_step1_policy:
            case R.id.ll_regist_step1_policy:
                // When the policy is not yet agreed, control falls through to the agreement screen
                // below rather than ticking the box directly.
                if (agreed) {
                    agreed = false;
                    updatePolicyView();
                    return;
                }
                break;
            case R.id.btn_regist_step1_begin:
                // A tap on begin before agreeing also leads to the agreement screen instead of
                // doing nothing.
                if (agreed) {
                    intent.setClass(activity, ArcUploadAty.class);
                    intent.putExtra("ARC_UPLOAD_TYPE", "UPLOAD_TYPE_REGIST");
                    intent.putExtra("DATA_UPLOAD_TEMP_ID", tempRegistId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                    finish();
                    return;
                }
                break;
            case R.id.iv_regist_step1_policy_back:
                onBackPressed();
                return;
            // Any other clicked view is ignored.
            default:
                return;
        }
        // Policy not yet agreed: open the agreement screen
        intent.setClass(activity, RegistStep2PolicyAgreementAty.class);
        intent.putExtra("DATA_UPLOAD_TEMP_ID", tempRegistId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 401);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 401) {
                // Every RESULT_OK reply replaces the flag, so a result without IS_AGREE_POLICY
                // clears the agreement.
                agreed = data.getBooleanExtra("IS_AGREE_POLICY", false);
                updatePolicyView();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Progress is dismissed on both paths. Status 0 shows the server's alert message, and status 1
     * stores tempRegistID; other statuses are ignored.
     */
    private void requestPolicy() {
        showProgress(activity);
        policyRequest = new LangRequest(activity);
        HttpApi.post(policyRequest.getEndpoint(), policyRequest.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    dismissProgress();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    switch (status) {
                        case 0:
                            String alertMessage = resultJson.getString("alertMsg");
                            showNoticeWithOptions(activity, alertMessage, true, true);
                            break;
                        case 1:
                            try {
                                JSONObject dataJson = new JSONObject(resultJson.getString("data"));
                                tempRegistId = dataJson.getString("tempRegistID");
                            } catch (Exception e) {
                                Logger.logError(e.toString());
                                showDataErrorDialog(activity, "001", true);
                            }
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
                showInternetErrorDialog(activity, true);
            }
        });
    }
}
