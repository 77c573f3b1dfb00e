/*
 * Cuts the background open where the child with id iv_scan sits. The existing background, or a
 * transparent one, is wrapped in a HoleDrawable during construction. After every layout the
 * child's bounds become a rounded rectangle whose radius comes from the corner attribute in dp,
 * with 16 as the default.
 */
package com.quadanix.euicv.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resource.IdRes;
import app.resource.ResourceStyleable;

public class RectFrameLayout extends FrameLayout {

    private HoleDrawable drawable;
    private int cornerRadius = 16;
    private Context context;

    public RectFrameLayout(@NonNull Context context) {
        super(context);
        this.context = context;
        initAttributes(context, null, 0);
    }

    public RectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(context, attrs, 0);
    }

    public RectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 當此 View 的佈局完成時，更新挖空路徑
        updateClipPath();
    }

    @SuppressLint("NewApi")
    private void updateClipPath() {
        View iv_scan = findViewById(IdRes.iv_scan);
        Path clipPath = null;
        if (iv_scan != null) {
            clipPath = new Path();
            RectF rectF = new RectF(iv_scan.getLeft(), iv_scan.getTop(), iv_scan.getRight(), iv_scan.getBottom());
            clipPath.addRoundRect(rectF, dpToPx(context, cornerRadius), dpToPx(context, cornerRadius), Path.Direction.CW);
        }
        if (clipPath != null) {
            drawable.setPath(clipPath);
        }
    }

    @SuppressLint("NewApi")
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Load attributes
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                ResourceStyleable.RectFrameLayout);
        cornerRadius = typedArray.getInteger(ResourceStyleable.RectFrameLayout_corner, cornerRadius);

        drawable = new HoleDrawable(getBackground() != null ? getBackground() : new ColorDrawable(Color.TRANSPARENT));
        // The wrapper replaces the background, so a later setBackground call would drop the hole,
        // since updateClipPath keeps feeding this drawable.
        setBackground(drawable);

    }

    /**
     * Rounds to the nearest pixel, so 16 dp at density 2.75 gives 16 × 2.75 + 0.5 = 44.5, which is
     * cast down to 44.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
