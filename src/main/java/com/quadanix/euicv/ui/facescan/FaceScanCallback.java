/*
 * Handles one face-detection result for one preview frame. It decides whether the detected face
 * lies inside the configured scan area and publishes bitmaps to the view model's LiveData. It then
 * saves the face crop as a JPEG and asks the view model for a server similarity score.
 * FaceScanViewModel.detectFace creates a new instance per frame, binding that frame to the
 * detector's callback, and the instance reads scanArea and scale back from the same view model.
 * Every result is published with postValue, and the similarity request blocks the calling thread
 * until the server answers or the call fails.
 */
package com.quadanix.euicv.ui.facescan;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import app.face.frame.FrameWrapper;
import app.image.util.BitmapUtilsKt;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class FaceScanCallback extends Lambda implements Function1 {

    final FaceScanViewModel viewModel;

    final FrameWrapper frameWrapper;

    FaceScanCallback(FrameWrapper frameWrapper, FaceScanViewModel viewModel) {
        super(1);
        this.frameWrapper = frameWrapper;
        this.viewModel = viewModel;
    }

    /**
     * The detector passes the face rectangle or null. The cast accepts null, which onFaceDetected
     * treats as no face.
     */
    @Override
    public Object invoke(Object faceRect) {
        this.onFaceDetected((RectF) faceRect);
        return Unit.INSTANCE;
    }

    public final void onFaceDetected(RectF faceRect){
        try {
            // With no face, it clears the out-of-range flag and the face preview so no stale crop
            // remains.
            if(faceRect == null){
                Timber.d("IT = NULL");
                viewModel.setOutOfRange(false);
                viewModel.getFaceImage().postValue((Bitmap)null);
                return;
            }
            if(viewModel.getScanArea() != null){
                Timber.d("Left:" + faceRect.left + ",Top:" + faceRect.top +
                        ",Width:" + faceRect.width() + ",Height:" + faceRect.height());

                // The frame is converted and turned 270 degrees. The height of this rotated bitmap
                // is what the scan area is scaled against below.
                Bitmap fullFrame = FaceScanViewModel.getFullFrameConverter(viewModel).toBitmap(frameWrapper);
                Bitmap rotatedFullFrame = BitmapUtilsKt.rotate(fullFrame, 270.0F);
                Timber.d("Image Height:" + rotatedFullFrame.getHeight() + ",Image Width:" + rotatedFullFrame.getWidth());

                StringBuilder builder = new StringBuilder();
                builder.append("Scan Area Left:");
                Rect rect = viewModel.getScanArea();
                builder.append(rect.left);
                builder.append(",Right:");
                builder.append(rect.right);
                builder.append(",Top:");
                builder.append(rect.top);
                builder.append(",Bottom:");
                builder.append(rect.bottom);
                Timber.d(builder.toString());

                // The ratio maps scan-area coordinates into rotated-frame pixels. With a frame
                // 1280 pixels high and scale 640, the ratio is 2.0, so a scan-area top of 100
                // becomes 200. Scale must be set to a non-zero value first, because its default of
                // 0.0 makes the ratio infinite.
                double bitmapHeight = rotatedFullFrame.getHeight();
                double scale = viewModel.getScale();
                double ratio = bitmapHeight / scale;

                Timber.d("Scale:" + ratio);
                // Copies the scan area so that scaling does not alter the rectangle held by the
                // view model. The int casts below truncate toward zero.
                Rect scaledArea = new Rect(viewModel.getScanArea());
                scaledArea.left = (int) (scaledArea.left * ratio);
                scaledArea.top = (int) (scaledArea.top * ratio);
                scaledArea.right = (int) (scaledArea.right * ratio);
                scaledArea.bottom = (int) (scaledArea.bottom * ratio);

                builder = new StringBuilder();
                builder.append("Scan Area Left:");
                builder.append(scaledArea.left);
                builder.append(",Right:");
                builder.append(scaledArea.right);
                builder.append(",Top:");
                builder.append(scaledArea.top);
                builder.append(",Bottom:");
                builder.append(scaledArea.bottom);
                Timber.d(builder.toString());

                // Only the vertical bounds are tested. The face passes when its top is not above
                // the scaled top and its bottom is not below the scaled bottom, whatever its left
                // and right edges.
                if (!(faceRect.top < (float) scaledArea.top) && !(faceRect.bottom > (float) scaledArea.bottom)) {
                    viewModel.setOutOfRange(false);
                    // The full image comes from the face-frame converter and the crop source from
                    // the full-frame converter. Both are rotated the same 270 degrees, so
                    // faceRect's coordinates apply to the crop source.
                    Bitmap fullImage = FaceScanViewModel.getFaceFrameConverter(viewModel).toBitmap(frameWrapper);
                    fullImage = BitmapUtilsKt.rotate(fullImage, 270.0F);
                    viewModel.getFullImage().postValue(fullImage);

                    Bitmap alignedImage = FaceScanViewModel.getFullFrameConverter(viewModel).toBitmap(frameWrapper);
                    alignedImage = BitmapUtilsKt.rotate(alignedImage, 270.0F);
                    Rect rect1 = new Rect();
                    // roundOut widens the float rectangle to whole pixels. For example, left 10.4
                    // and right 20.2 become 10 and 21, so the crop covers the whole detected face.
                    faceRect.roundOut(rect1);
                    Bitmap croppedFrame = BitmapUtilsKt.crop(alignedImage, rect1);
                    // crop can return null. In that case the null is posted and nothing is saved
                    // or sent.
                    if (croppedFrame != null) {
                        viewModel.getFaceImage().postValue(croppedFrame);
                        Application application = (Application) viewModel.getApplication();
                        // Names the file after the current time in milliseconds, inside the app's
                        // private files directory, so each accepted frame writes a new file.
                        String outPath = application.getFilesDir().getAbsolutePath() + File.separator + System.currentTimeMillis();
                        File file = new File(outPath);
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        Throwable cause = null;
                        try {
                            croppedFrame.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        } catch (Throwable e) {
                            cause = e;
                            throw e;
                        } finally {
                            // Closes the stream whether or not compression failed. If it failed, a
                            // close error is attached to the original exception instead of
                            // replacing it.
                            CloseableKt.closeFinally(fileOutputStream, cause);
                        }
                        viewModel.getSuccess().postValue(true);
                        // Blocks on the network request. A failed request or a refused answer
                        // comes back as 0.0.
                        double similarityValue = FaceScanViewModel.computeSimilarityOf(viewModel, file);
                        Timber.d("similarityValue:" + similarityValue);
                        // Replaces the true posted above: success ends true only when the returned
                        // similarity is exactly 0.0.
                        viewModel.getSuccess().postValue(similarityValue == 0.0D);
                        viewModel.getSimilarity().postValue(similarityValue);
                    } else {
                        Timber.d("croppedFrame Is null");
                        viewModel.getFaceImage().postValue(croppedFrame);
                    }
                } else {
                    Timber.d("超出範圍");
                    // Marks the face as outside the area and clears the preview.
                    viewModel.setOutOfRange(true);
                    viewModel.getFaceImage().postValue((Bitmap)null);
                }
            }else{
                // Without a scan area, nothing is converted, saved or sent. The preview is cleared
                // and a message is logged.
                viewModel.getFaceImage().postValue((Bitmap)null);
                Timber.d("未設置偵測範圍");
            }

        } catch (IOException e) {
            // Covers failures opening or closing the output file, which are rethrown without
            // wrapping.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged, since invoke() cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
