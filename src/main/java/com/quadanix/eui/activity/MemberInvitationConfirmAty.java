/*
 * Confirms an entered invitation code by showing the owning member's name and a circular photo,
 * taken from the extras MemberInvitationCodeAty passed. Pressing send posts an InvitationRequest
 * carrying the code. On status 1 it opens MemberInvitationNoRewardAty with isFillCode set,
 * finishes itself, and closes the code-entry screen through its static closeActivity.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.request.InvitationRequest;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberInvitationConfirmAty extends BaseScreenActivity {
    private Activity activity;
    private String invitationCode;
    private String userName;
    private String photoUrl;
    private InvitationRequest confirmRequest;
    private TextView nameText;
    private ImageView photoView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_invitation_confrim);

        resetState();
        bindViews(savedInstanceState);
        showUser();
    }

    protected void bindViews(Bundle savedInstanceState) {
        nameText = findViewById(R.id.tv_member_invitation_confirm_name);
        photoView = findViewById(R.id.iv_member_invitation_confirm_photo);
    }

    protected void resetState() {
        activity = this;
        // These keys must match the ones MemberInvitationCodeAty puts. A missing extra yields
        // null, which would then be sent as the invited code.
        invitationCode = getIntent().getStringExtra("strCode");
        userName = getIntent().getStringExtra("strName");
        photoUrl = getIntent().getStringExtra("strUrl");
    }

    protected void showUser() {
        nameText.setText(userName);
        // circleCrop makes Glide crop the loaded photo into a circle before it is drawn into
        // photoView.
        Glide.with(activity).load(photoUrl).apply(new RequestOptions().circleCrop()).into(photoView);
    }

    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.iv_member_invitation_confirm_close:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
            case R.id.btn_member_invitation_confirm_send:
                submitConfirm();
                break;
        }
    }

    private void submitConfirm() {
        // The progress indicator stays up until one of the callbacks dismisses it.
        showProgress(activity);

        confirmRequest = new InvitationRequest(activity);
        confirmRequest.setInvitedSalesCode(invitationCode);

        HttpApi.post(confirmRequest.getEndpoint(), confirmRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();

                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");

                    switch (status) {
                        case 1:
                            Intent intent = new Intent();
                            // isFillCode set to true makes the next screen show its completion
                            // tip.
                            intent.putExtra("isFillCode", true);
                            intent.setClass(activity, MemberInvitationNoRewardAty.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                            finish();
                            // Both this screen and the code-entry screen are closed, so back from
                            // the next screen skips the whole entry flow.
                            MemberInvitationCodeAty.closeActivity();
                            break;
                        case 0:
                            // Status 0 shows the server's alert. Other statuses do nothing after
                            // the progress indicator is dismissed.
                            showAlert(activity, obj.getString("alertTitle"), obj.getString("alertMsg"));
                            break;
                    }
                } catch (Exception e) {
                    // Malformed responses are logged and reported with the code "002".
                    Logger.logError(e.toString());
                    showDataError(activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activity, e);
            }
        });
    }
}
