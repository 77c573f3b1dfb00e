package com.quadanix.eui.vision;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * RenderScript's YUV to RGB intrinsic on the host (RenderScript gives blank bitmaps under
 * Robolectric): NV21 to ARGB with the BT.601 integer formulas, as the intrinsic computes it.
 */
public class ShadowYuvToRgb {

    @Implements(Allocation.class)
    public static class ShadowAllocation {
        @RealObject
        Allocation real;
        byte[] bytes;
        int[] argb;

        @Implementation
        protected void copyFrom(byte[] data) {
            bytes = data.clone();
        }

        @Implementation
        protected void copyTo(Bitmap bitmap) {
            bitmap.setPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Implements(ScriptIntrinsicYuvToRGB.class)
    public static class ShadowIntrinsic {
        Allocation input;

        @Implementation
        protected void setInput(Allocation in) {
            input = in;
        }

        @Implementation
        protected void forEach(Allocation out) {
            ShadowAllocation in = Shadow.extract(input);
            ShadowAllocation target = Shadow.extract(out);
            int w = out.getType().getX();
            int h = out.getType().getY();
            byte[] d = in.bytes;
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int luma = (d[y * w + x] & 0xff) - 16;
                    int uv = w * h + (y / 2) * w + (x & ~1);
                    int v = (d[uv] & 0xff) - 128;
                    int u = (d[uv + 1] & 0xff) - 128;
                    int c = 298 * Math.max(luma, 0);
                    int r = (c + 409 * v + 128) >> 8;
                    int g = (c - 100 * u - 208 * v + 128) >> 8;
                    int b = (c + 516 * u + 128) >> 8;
                    px[y * w + x] = 0xff000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
                }
            }
            target.argb = px;
        }

        static int clamp(int v) {
            return v < 0 ? 0 : v > 255 ? 255 : v;
        }
    }
}
