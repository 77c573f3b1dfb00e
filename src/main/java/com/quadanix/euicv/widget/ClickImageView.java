/*
 * Darkens the image while a finger is down and restores it on release or cancel, using a color
 * filter set from its own touch listener. Every constructor installs that listener.
 */
package com.quadanix.euicv.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ClickImageView extends AppCompatImageView {

    public ClickImageView(Context context) {
        super(context);
        setupTouchListener();
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    public ClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTouchListener();
    }

    private void setupTouchListener() {
        setOnTouchListener(touchListener);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // MOVE leaves the filter as it is, so the image stays dark during a drag until UP or
            // CANCEL clears it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    applyGrayFilter();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setColorFilter(null);
                    break;
            }
            return false; // 確保其他監聽器也能接收到事件
        }
    };

    /**
     * Each color channel has 80 subtracted and alpha is kept, so a pixel of (200, 150, 60) becomes
     * (120, 70, 0) because results clamp at 0.
     */
    private void applyGrayFilter() {
        ColorMatrix colorMatrix = new ColorMatrix();
        // 按下時調暗 RGB
        colorMatrix.set(new float[]{
                1, 0, 0, 0, -80,
                0, 1, 0, 0, -80,
                0, 0, 1, 0, -80,
                0, 0, 0, 1, 0
        });

        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        setColorFilter(colorFilter);
    }
}
