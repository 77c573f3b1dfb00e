/*
 * Final screen of registration via Facebook; it shows completion and leaves no way back, because
 * the back key does nothing. A static reference, set in resetState during onCreate, lets
 * finishActivity close it from elsewhere. One button opens the data step, which slides in from the
 * bottom while this screen stays open; the other opens the main screen with a fade and closes this
 * one.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadanix.eui.R;
import com.quadanix.eui.widgets.BaseScreenActivity;

/**
 * Registration Complete Screen - FB Registration - Step 3
 *
 */
public class RegistFbStep3CompleteAty extends BaseScreenActivity {

    /**
     * Holds the newest instance; each onCreate replaces it.
     */
    private static Activity activity;

    public static void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    protected void initView(Bundle savedInstanceState) {

    }

    protected void resetState() {
        activity = this;
    }

    protected void initEvents() {

    }

    //Do not back or cancel
    @Override
    public void onBackPressed() {

    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_fb_regist_step3_data:
                intent.setClass(activity, RegistFbStep4DataAty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            case R.id.btn_fb_regist_step3_ok:
                intent.setClass(activity, MainAty.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_regist_step3_complete);

        resetState();
        initView(savedInstanceState);
        initEvents();
    }
}
