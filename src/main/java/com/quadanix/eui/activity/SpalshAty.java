package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.widgets.BaseScreenActivity;

/**
 * The launcher. After a short delay a first run goes to the intro pages (EnterSplash1Aty, which
 * leads on to 2, 3 and LoginAty); a later run goes to MainAty when logged in, else to LoginAty.
 */
public class SpalshAty extends BaseScreenActivity {

    /** How long the splash stays up, in milliseconds. */
    private static final long SPLASH_DELAY = 1500;

    private Activity activity;

    private final Handler handler = new Handler();

    /** Opens the next screen and closes the splash, so back does not return to it. */
    private final Runnable openNext = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            // EnterSplash3Aty writes "1" under NotFirstTimeUse once the intro has been seen.
            if (!AppUtils.getBooleanPreference(activity, "NotFirstTimeUse")) {
                intent.setClass(activity, EnterSplash1Aty.class);
            } else if (isLoggedIn(activity)) {
                intent.setClass(activity, MainAty.class);
            } else {
                intent.setClass(activity, LoginAty.class);
            }
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this;
    }

    /**
     * The delay starts again on every resume and is dropped on pause, so a splash left in the
     * background moves on once it comes back rather than opening a screen behind another app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(openNext, SPLASH_DELAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(openNext);
    }
}
