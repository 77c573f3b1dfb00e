/*
 * Last onboarding page: it shows the third banner, records that onboarding was seen, and opens the
 * login screen after 3000 ms or when the button or banner is tapped. Unlike the first two pages,
 * the timer is kept in goToLogin, so pausing and resuming only cancel and repost it without
 * reloading the image or rewriting the preference. Back presses are ignored, and finishSplash
 * closes the page through the static reference set at creation.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ClickDebouncer;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class EnterSplash3Aty extends BaseScreenActivity {
    private static Activity currentActivity;

    private boolean paused = false;

    private final Handler handler = new Handler();

    /**
     * Assigned inside loadSplash's postDelayed call, so it is set before onPause or onResume can
     * use it.
     */
    private Runnable goToLogin;

    private ImageView splashImage;

    public static void finishSplash() {
        if (currentActivity != null)
            currentActivity.finish();
    }

    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    protected void initView(Bundle savedInstanceState) {
        splashImage = (ImageView) findViewById(R.id.iv_splash_step3);
    }

    protected void resetState() {
        currentActivity = this;
    }

    protected void loadSplash() {
        Glide.with(currentActivity)
                .load(R.drawable.background_banner3)
                .into(splashImage);

        // Stores "1" under NotFirstTimeUse each time loadSplash runs, which here is once per
        // creation.
        AppUtils.savePreference(currentActivity, "NotFirstTimeUse", "1");

        handler.postDelayed(goToLogin = new Runnable() {
            @Override
            public void run() {
                // Skipped while the page is paused, including after a tap has already opened the
                // login screen.
                if (!paused) {
                    Intent i = new Intent();
                    i.setClass(currentActivity, LoginAty.class);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);

                    finishSplash();
                }
            }

        }, 3000);
    }

    @Override
    public void onBackPressed() {
    }

    public void onClick(View v) {
        if (ClickDebouncer.isRapidClick()) {
            return;
        }
        Intent i = new Intent();

        int vId = v.getId();
        if (vId == R.id.btn_splash_step3 || vId == R.id.iv_splash_step3) {
            // Marks the page paused before leaving, so the pending timer, if it fires, will not
            // start LoginAty a second time.
            paused = true;

            i.setClass(currentActivity, LoginAty.class);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);

            finishSplash();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_page3);

        resetState();

        initView(savedInstanceState);
        loadSplash();
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
        // Removes only goToLogin, leaving any other messages on the handler in place.
        handler.removeCallbacks(goToLogin);
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a pause the full 3000 ms delay starts over. The first resume after onCreate posts
        // nothing, because paused is still false.
        if (paused) {
            paused = false;
            handler.postDelayed(goToLogin, 3000);
        }

        hideSystemUi();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUi();
    }
}
