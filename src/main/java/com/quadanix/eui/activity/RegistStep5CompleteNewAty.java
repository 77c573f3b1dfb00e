/*
 * Shows the successful end of registration. On creation it sets the "isLastActionRegist"
 * preference to an empty string. The close and OK buttons open MainAty, finish this screen and
 * call LoginAty.finishLoginActivity.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class RegistStep5CompleteNewAty extends BaseScreenActivity {
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_step5_complete);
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
     * Left empty so the back key does nothing; the screen can only be left through its buttons.
     */
    @Override
    public void onBackPressed() {
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_regist_step5_complete_close:
            case R.id.btn_regist_step5_ok:
                intent.setClass(activity, MainAty.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);
                finish();
                LoginAty.finishLoginActivity();
                break;
        }
    }
}
