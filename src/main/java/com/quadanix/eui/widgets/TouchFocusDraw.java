package com.quadanix.eui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent overlay on the camera preview that draws the tap-to-focus square.
 */
public class TouchFocusDraw extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect focusArea = new Rect();
    private boolean showFocus = false;

    public TouchFocusDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows (or hides) the square at rect, in view coordinates. The caller invalidates.
     */
    public void setFocusArea(boolean show, Rect rect) {
        showFocus = show;
        focusArea.set(rect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showFocus) {
            canvas.drawRect(focusArea, paint);
        }
    }
}
