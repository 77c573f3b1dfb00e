/*
 * Shows the member's own invitation code from the stored "InvitationCode" preference and lets the
 * user copy or share it. The completion tip appears only when the screen is opened with isFillCode
 * true, as the confirm screen does after a code is accepted.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class MemberInvitationNoRewardAty extends BaseScreenActivity {
    private Activity activity;
    private String invitationCode;
    /**
     * The extra defaults to false, so opening this screen without it hides the completion tip.
     */
    private boolean fromFillCode = false;
    private TextView completeTipView, codeText;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_invitation_code_complete);

        resetState();
        bindViews(savedInstanceState);
        showCode();
    }

    protected void resetState() {
        activity = this;
        fromFillCode = getIntent().getBooleanExtra("isFillCode", false);
    }

    protected void bindViews(Bundle savedInstanceState) {
        completeTipView = findViewById(R.id.tv_member_invitation_code_complete);
        codeText = findViewById(R.id.tv_member_invitation_complete_code);
    }

    protected void showCode() {
        if (fromFillCode) {
            completeTipView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the tip but keeps its space in the layout, so the code does not
            // shift up.
            completeTipView.setVisibility(View.INVISIBLE);
        }
        // This is the same preference key that MemberInvitationAty writes after loading invitation
        // info.
        invitationCode = getStoredValue("InvitationCode");
        codeText.setText(invitationCode);
    }

    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.iv_member_invitation_complete_close:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
            case R.id.ll_member_invitation_complete_copy:
                // The stored value is copied as-is, while the share text below strips its spaces.
                copyToClipboard(invitationCode);
                AppUtils.showShortToast(activity, getResources().getString(R.string.invitation_copy_notice));
                break;
            case R.id.btn_member_invitation_complete_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invitation_share_title));
                // The share template gets the same three arguments as in MemberInvitationAty: app
                // name, update URL and the space-free code.
                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.invitation_share_content), getString(R.string.app_name), getResources().getString(R.string.update_url), invitationCode.replace(" ", "")));
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.alert_share)));
                break;
        }
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", text);
        clipboard.setPrimaryClip(clip);
    }
}
