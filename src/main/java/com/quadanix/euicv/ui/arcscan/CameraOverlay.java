/*
 * Provides a plain View for laying over the camera preview; it draws only what View itself draws.
 * The one-, two- and three-argument constructors pass a default mask to the masked constructor,
 * which fills in null or 0 and calls the four-argument one.
 */
package com.quadanix.euicv.ui.arcscan;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.resource.ColorRes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CameraOverlay extends View {
    public CameraOverlay(Context context) {
        this(context, null, 0, 0, 14, null);
    }

    public CameraOverlay(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 0, 12, null);
    }

    public CameraOverlay(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0, 8, null);
    }

    public CameraOverlay(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        context.getResources().getColor(ColorRes.colorCameraOverlay);
    }

    /**
     * Bits 2, 4 and 8 of mask replace attributeSet, defStyleAttr and defStyleRes with defaults;
     * the one-argument constructor passes 14, so all three become null, 0 and 0.
     */
    public /* synthetic */ CameraOverlay(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? 0 : defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = getHeight();
        int width = getWidth();
    }
}
