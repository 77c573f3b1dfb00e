package com.quadanix.eui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports every scroll to a listener.
 */
public class ScrollChangeWebView extends WebView {

    /** Receives the new and old scroll positions, as in View.onScrollChanged. */
    public interface OnCustomScrollChangeListener {
        void onCustomScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnCustomScrollChangeListener scrollListener;

    public ScrollChangeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCustomScrollChangeListener(OnCustomScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onCustomScrollChanged(l, t, oldl, oldt);
        }
    }
}
