/*
 * Final screen of the Facebook sign-up path, which leads either to the remittance verification
 * screen or to home. Its setup methods only store the activity reference, and the back key does
 * nothing. onClick checks whether MainAty.currentActivity is set to decide which earlier screens
 * to close.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadanix.eui.R;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class RegistFbStep5CompleteAty extends BaseScreenActivity {

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_facebook_data_complete);

        resetState();
        bindViews(savedInstanceState);
        loadData();
    }

    @Override
    protected void bindViews(Bundle savedInstanceState) {
    }

    @Override
    protected void resetState() {
        activity = this;
    }

    @Override
    protected void loadData() {
    }

    /**
     * Left empty, so the back key does not leave this screen; the two buttons are the only exits.
     */
    @Override
    public void onBackPressed() {

    }

    public void onClick(View view) {
        Intent intent = new Intent();

        switch (view.getId()) {
            // Both branches open the verification screen with IS_MAIN_ALIVE set to true. When
            // MainAty.currentActivity is non-null, the method returns right after finishing, so
            // the step 3 and login screens are closed only when it is null.
            case R.id.btn_regist_fb_ok:
                if (MainAty.currentActivity != null) {
                    intent.setClass(activity, RemitARCVerificationAty.class);
                    intent.putExtra("IS_MAIN_ALIVE", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                    finish();
                    return;
                } else {
                    intent.setClass(activity, RemitARCVerificationAty.class);
                    intent.putExtra("IS_MAIN_ALIVE", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                }
                finish();
                RegistFbStep3CompleteAty.finishActivity();
                LoginAty.finishLoginActivity();
                break;

            // When MainAty is absent, it is started and the step 3 and login screens are closed;
            // otherwise only this screen closes, with a slide-out animation.
            case R.id.tv_regist_fb_home:
                //If MainAty is not alive, start it
                if (MainAty.currentActivity == null) {
                    intent.setClass(activity, MainAty.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);
                    finish();
                    RegistFbStep3CompleteAty.finishActivity();
                    LoginAty.finishLoginActivity();
                } else {
                    //If MainAty is alive, just close this screen
                    finish();
                    overridePendingTransition(0, R.anim.slide_out_bottom);
                }
                break;
        }
    }
}
