/*
 * Shows the registration-complete screen, whose two buttons either open the ARC verification
 * screen with IS_MAIN_ALIVE set to true or open MainAty. Both paths finish this screen and then
 * call LoginAty.finishLoginActivity. Back presses are ignored because onBackPressed neither calls
 * super nor does anything.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadanix.eui.R;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class RegistStep4CompleteAty extends BaseScreenActivity {

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_step4_complete);

        resetState();
        initViews(savedInstanceState);
        setupScreen();

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void resetState() {
        activity = this;
    }

    @Override
    protected void setupScreen() {

    }

    @Override
    public void onBackPressed() {

    }

    public void onClick(View view) {

        Intent intent = new Intent();

        switch (view.getId()) {

            case R.id.btn_regist_step4_ok:

                intent.setClass(activity, RemitARCVerificationAty.class);
                intent.putExtra("IS_MAIN_ALIVE", true);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom,  R.anim.no_amin);
                finish();

                LoginAty.finishLoginActivity();
                break;

            case R.id.btn_regist_step4_home:

                // Opens MainAty with no extras and a fade-in, unlike the slide-in used by the
                // other button.
                intent.setClass(activity, MainAty.class);

                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,  R.anim.no_amin);
                finish();

                LoginAty.finishLoginActivity();
                break;

            default:
                break;
        }

    }

}
