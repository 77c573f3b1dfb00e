/*
 * Turns a camera frame held in a FrameWrapper into an ARGB_8888 Bitmap with RenderScript's
 * YUV-to-RGB intrinsic. The constructor creates one RenderScript context and one intrinsic that
 * every toBitmap call reuses, while each call allocates fresh input and output Allocations sized
 * from that frame.
 */
package app.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import app.face.frame.FrameWrapper;

public final class YuvToRgbConverter {

    /** RenderScript context. */
    private final RenderScript renderScript;

    /** YUV to RGB intrinsic. */
    private final ScriptIntrinsicYuvToRGB yuvToRgb;


    public YuvToRgbConverter(Context context) {
        renderScript = RenderScript.create(context);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * @param frameWrapper 변환할 YUV 프레임 데이터
     * @return Bitmap
     */
    public final Bitmap toBitmap(FrameWrapper frameWrapper) {
        // array() hands over the whole backing array, so its full length, not the buffer's
        // position or limit, sets the size of the one-dimensional byte input.
        byte[] buff = frameWrapper.getImageBuffer().array();
        Type.Builder yuvType = new Type.Builder(renderScript, Element.U8(renderScript))
                .setX(buff.length);
        Allocation input = Allocation.createTyped(renderScript, yuvType.create(), Allocation.USAGE_SCRIPT);

        Type.Builder rgbaType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                .setX(frameWrapper.getWidth())
                .setY(frameWrapper.getHeight());
        Allocation output = Allocation.createTyped(renderScript, rgbaType.create(), Allocation.USAGE_SCRIPT);

        input.copyFrom(buff);
        yuvToRgb.setInput(input);
        yuvToRgb.forEach(output);

        // The Bitmap has the same width and height as the output Allocation, so copyTo fills it
        // pixel for pixel.
        Bitmap bmpout = Bitmap.createBitmap(frameWrapper.getWidth(), frameWrapper.getHeight(), Bitmap.Config.ARGB_8888);
        output.copyTo(bmpout);
        return bmpout;
    }
}
