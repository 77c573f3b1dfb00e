package app.face.core.scan;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import app.face.frame.FrameWrapper;
import app.image.util.BitmapUtilsKt;
import app.ocr.YuvToRgbConverter;
import kotlin.jvm.functions.Function1;

/**
 * Finds one face in a front-camera preview frame, using the platform's android.media.FaceDetector.
 */
public final class FaceDetector {

    private final YuvToRgbConverter converter;

    public FaceDetector(Application application) {
        converter = new YuvToRgbConverter(application);
    }

    /**
     * Calls onResult on this thread with the face's box in the frame turned by 270 degrees
     * (upright for the front camera), in its pixels, or with null when no face is found. The box is
     * a square of two eye distances around the point between the eyes.
     */
    public final void detect(FrameWrapper frameWrapper, Function1<? super RectF, kotlin.Unit> onResult) {
        Bitmap upright = BitmapUtilsKt.rotate(converter.toBitmap(frameWrapper), 270.0F);
        // The platform detector needs RGB_565 and an even width.
        int width = upright.getWidth() & ~1;
        Bitmap rgb565 = Bitmap.createBitmap(width, upright.getHeight(), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(rgb565).drawBitmap(upright, 0, 0, null);

        android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[1];
        int found = new android.media.FaceDetector(width, rgb565.getHeight(), 1).findFaces(rgb565, faces);
        if (found == 0) {
            onResult.invoke(null);
            return;
        }
        PointF mid = new PointF();
        faces[0].getMidPoint(mid);
        float half = faces[0].eyesDistance();
        onResult.invoke(new RectF(mid.x - half, mid.y - half, mid.x + half, mid.y + half));
    }
}
