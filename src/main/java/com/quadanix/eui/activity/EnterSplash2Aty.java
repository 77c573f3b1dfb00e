/*
 * Second onboarding page: it shows the next banner and, after 3000 ms or a tap on the image, opens
 * the third page and finishes itself. A static reference to the current instance lets finishSplash
 * close it from anywhere. Going to the background clears the pending timer. Coming back after that
 * reloads the banner and waits the whole 3000 ms again, not the remainder. The back button does
 * nothing, so the only way out is forward.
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
import com.quadanix.eui.util.ClickDebouncer;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class EnterSplash2Aty extends BaseScreenActivity {

    /**
     * Overwritten by resetState on each creation, so finishSplash always targets the most recently
     * created instance.
     */
    private static Activity currentActivity;

    /**
     * False at first so the resume that follows onCreate does not schedule a duplicate timer.
     */
    private boolean paused = false;

    private final Handler handler = new Handler();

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
        splashImage = (ImageView) findViewById(R.id.iv_splash_step2);
    }

    protected void resetState() {
        currentActivity = this;
    }

    protected void loadSplash() {
        Glide.with(currentActivity)
                .load(R.drawable.background_banner2)
                .into(splashImage);

        // The paused test stops navigation if this runnable still fires after the page has been
        // marked paused.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    Intent i = new Intent();
                    i.setClass(currentActivity, EnterSplash3Aty.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);

                    finishSplash();
                }
            }
        }, 3000);
    }

    /**
     * Empty on purpose so back presses are ignored here.
     */
    @Override
    public void onBackPressed() {
    }

    public void onClick(View v) {
        if (ClickDebouncer.isRapidClick()) {
            return;
        }
        Intent i = new Intent();

        int vId = v.getId();
        // A tap on the banner advances immediately. The timer stays queued until onPause clears it
        // when the next page takes over.
        if (vId == R.id.iv_splash_step2) {
            // Set the animation from right to left
            i.setClass(currentActivity, EnterSplash3Aty.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);

            finishSplash();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_page2);

        resetState();
        initView(savedInstanceState);
        loadSplash();
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
        // A null token clears everything queued on this handler, which is just the advance timer.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The slide restarts only when a pause came first; the initial resume skips it because
        // onCreate has already called loadSplash.
        if (paused) {
            paused = false;
            loadSplash();
        }
        hideSystemUi();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUi();
    }
}
