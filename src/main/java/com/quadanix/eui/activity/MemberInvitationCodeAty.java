/*
 * Lets the member enter another member's invitation code, of at most six characters. It checks the
 * code locally through InvitationCodeRequest, then posts it. On success it opens
 * MemberInvitationConfirmAty with the code, user name and photo URL, and finishes itself. The
 * static activityInstance lets the confirm screen close this one through closeActivity.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.quadanix.eui.R;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.request.InvitationCodeRequest;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberInvitationCodeAty extends BaseScreenActivity {
    /**
     * Holds the instance most recently set by resetState, so other screens can finish it without a
     * reference.
     */
    private static Activity activityInstance;
    private String inputCode;
    private InvitationCodeRequest codeRequest;
    private EditText codeInput;

    /**
     * Does nothing if no instance has been created yet.
     */
    public static void closeActivity() {
        if (activityInstance != null) {
            activityInstance.finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_invitation_code);

        resetState();
        bindViews(savedInstanceState);
        initViews();
    }

    protected void initViews() {
    }

    protected void bindViews(Bundle savedInstanceState) {
        codeInput = findViewById(R.id.edt_member_invitation_code);
        // The length filter rejects input beyond six characters, and AllCaps upper-cases as the
        // user types, so typing "ab12cd9" leaves "AB12CD".
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), new InputFilter.AllCaps()});
    }

    protected void resetState() {
        activityInstance = this;
    }

    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.iv_member_invitation_code_close:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
            case R.id.btn_member_invitation_code_send:
                // The text is captured at tap time, and the success handler later sends this same
                // value to the confirm screen.
                inputCode = codeInput.getText().toString();
                submitCode();
                break;
        }
    }

    private void submitCode() {
        // Progress is shown before validation, so the early-return path below has to dismiss it
        // again.
        showProgress(activityInstance);
        codeRequest = new InvitationCodeRequest(activityInstance);
        codeRequest.setSalesCode(inputCode);
        // A non-zero resource id means the code failed the request's own check. Its message is
        // shown and no network call is made.
        int errorResId = codeRequest.getSalesCodeErrorResId();
        if (errorResId != 0) {
            dismissProgress();
            showNotice(activityInstance, getResources().getString(errorResId));
            return;
        }

        HttpApi.post(codeRequest.getEndpoint(), codeRequest.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();

                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");

                    switch (status) {
                        case 1:
                            // The "data" value is a JSON string that is parsed again.
                            JSONObject data = new JSONObject(obj.getString("data"));
                            // A missing userName or displayPhoto is only logged at debug level
                            // here, which leaves the user on this screen with no message.
                            try {
                                Intent intent = new Intent();
                                intent.putExtra("strCode", inputCode);
                                intent.putExtra("strName", data.getString("userName"));
                                intent.putExtra("strUrl", data.getString("displayPhoto"));
                                intent.setClass(activityInstance, MemberInvitationConfirmAty.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                // Finishing here means going back from the confirm screen does not
                                // return to code entry.
                                finish();
                            } catch (Exception e) {
                                Logger.logDebug(e.toString());
                            }

                            break;
                        case 0:
                            showAlert(activityInstance, obj.getString("alertTitle"), obj.getString("alertMsg"));
                            break;
                    }
                } catch (Exception e) {
                    // Parse failures are logged and reported with the code "002".
                    Logger.logError(e.toString());
                    showDataError(activityInstance, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activityInstance, e);
            }
        });
    }
}
