/*
 * Draws another drawable with a region cut out of it, so whatever is behind shows through. Bounds,
 * alpha and color filter are forwarded to the wrapped drawable. The hole is path, which starts as
 * a square from 100 to 200 pixels and is replaced by setPath.
 */
package com.quadanix.euicv.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class HoleDrawable extends Drawable {
    private Drawable drawable;
    private Paint paint;
    private Path path = new Path();

    public HoleDrawable(Drawable drawable) {
        this.drawable = drawable;
        path.addRect(100, 100, 200, 200, Path.Direction.CW);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    public void setPath(Path path) {
        this.path = path;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        drawable.setBounds(getBounds());

        // Drawing goes into an offscreen layer so that CLEAR erases only the wrapped drawable's
        // pixels in that layer. restoreToCount then composites the layer, hole included, onto the
        // canvas. A null or empty path skips the layer.
        if (path == null || path.isEmpty()) {
            // 如果沒有設置路徑或路徑為空，則直接繪製原始的 drawable
            drawable.draw(canvas);
        } else {
            // 保存畫布狀態
            int save = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            // 繪製原始的 drawable
            drawable.draw(canvas);
            // 繪製路徑在畫布上，進行挖空
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, paint);
            // 恢復畫布並清除混合模式
            paint.setXfermode(null);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void setAlpha(int i) {
        drawable.setAlpha(i);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }
}
