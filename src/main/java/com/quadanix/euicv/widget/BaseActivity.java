/*
 * Applies the saved language to the activity's context and hides the soft keyboard when a touch
 * lands outside the focused EditText. On creation it maps every system typeface family to one
 * bundled font.
 */
package com.quadanix.euicv.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;


public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtil.wrapContext(newBase, LocaleUtil.getSavedLanguage(newBase)));
    }

    //自動隱藏鍵盤
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, and the event is always passed on to super, so hiding the
        // keyboard never swallows the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                hideKeyboard(v.getWindowToken());
                refresh();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares the touch point with the focused view's rectangle in window coordinates. The bounds
     * are exclusive, so a touch exactly on an edge counts as outside. It returns false when
     * nothing has focus or the focus is not an EditText, which guarantees v is non-null whenever
     * dispatchTouchEvent uses it.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();

            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                Logger.logDebug("SOFT OPEN:" + getWindow().getAttributes().softInputMode);
                return false;
            } else {
                Logger.logDebug("SOFT CLOSE:" + getWindow().getAttributes().softInputMode);
                return true;
            }
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A null token, from a view with no window, skips the call; HIDE_NOT_ALWAYS leaves a
        // keyboard that was shown with SHOW_FORCED.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logDebug("onConfigurationChanged");
        LocaleUtil.wrapContext(getApplicationContext(), LocaleUtil.getSavedLanguage(getApplicationContext()));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation check and fix run before super.onCreate, and only on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (FullScreenCompat.shouldFixOrientation(this)) {
                FullScreenCompat.fixOrientation(this);
                Logger.logDebug("api 26 \u5168\u5c4f\u6a2a\u7ad6\u5c4f\u5207\u6362 crash");
            }
        }
        super.onCreate(savedInstanceState);

        FontOverride.replaceFont(this, "DEFAULT", "fonts/notosans_regular.ttf");
        FontOverride.replaceFont(this, "MONOSPACE", "fonts/notosans_regular.ttf");
        FontOverride.replaceFont(this, "SERIF", "fonts/notosans_regular.ttf");
        FontOverride.replaceFont(this, "SANS_SERIF", "fonts/notosans_regular.ttf");
    }
}
