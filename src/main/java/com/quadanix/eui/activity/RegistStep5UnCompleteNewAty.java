/*
 * Shows the end of registration when verification did not pass. Like the complete screen, it sets
 * "isLastActionRegist" to empty, ignores the back key and returns to MainAty through close or home
 * while closing the login screen. Two further buttons open support links taken from string
 * resources.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class RegistStep5UnCompleteNewAty extends BaseScreenActivity {
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_step5_uncomplete);
        resetState();
        bindViews(savedInstanceState);
        initState();
    }

    protected void bindViews(Bundle savedInstanceState) {
    }

    protected void resetState() {
        activity = this;
    }

    protected void initState() {
        AppUtils.savePreference(activity, "isLastActionRegist", "");
    }

    /**
     * Left empty, so the user must use the close, home or contact buttons.
     */
    @Override
    public void onBackPressed() {
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_regist_step5_complete_close:
            case R.id.btn_regist_step5_uncomplete_home:
                intent.setClass(activity, MainAty.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);
                finish();
                LoginAty.finishLoginActivity();
                break;
            case R.id.btn_regist_step5_uncomplete_line:
                // Opens the url_line resource with ACTION_VIEW, so the system chooses the app that
                // handles it; this screen stays open.
                Intent intentLine = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.url_line)));
                startActivity(intentLine);
                break;
            case R.id.btn_regist_step5_uncomplete_fb:
                // Same as the button above, but for the url_message resource.
                Intent intentFB = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.url_message)));
                startActivity(intentFB);
                break;
        }
    }
}
