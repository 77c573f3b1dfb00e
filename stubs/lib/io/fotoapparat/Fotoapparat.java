// Stand-in for Fotoapparat 2.x (camera library; the camera is a device, not here): start() plays a still image file as preview frames.
package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.concurrent.CameraExecutor;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.view.CameraRenderer;
import io.fotoapparat.view.FocalPointSelector;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;

/**
 * The "camera" sees one image file: {@link #setSourceImage(File)}, or else the system property
 * {@code fotoapparat.image} (a path). While started, a background thread hands that image to the
 * configuration's frame processor as an NV21 {@link Frame} (rotation 0) every
 * {@link #FRAME_INTERVAL_MS} ms. The source is read again for each frame, so a test can switch
 * images (for example card front, then back) while the camera runs; with no source, no frames
 * come. The image is taken as the sensor sees it: the app turns frames 90 degrees clockwise.
 */
public class Fotoapparat {
    public static final long FRAME_INTERVAL_MS = 100;

    private static volatile File sourceImage;

    private final CameraConfiguration configuration;
    private final Logger logger;
    private Thread previewThread;

    /** Sets the image the camera sees; null falls back to the system property fotoapparat.image. */
    public static void setSourceImage(File image) {
        sourceImage = image;
    }

    /**
     * The Kotlin default-argument constructor, the form the app calls. The view, lens, scale type
     * and error callback matter only with a real camera; mask bits 2, 6 and 7 (focusView,
     * cameraErrorCallback, executor) mean "default", which here is the same as unused.
     */
    public Fotoapparat(
            Context context,
            CameraRenderer view,
            FocalPointSelector focusView,
            Function1<? super Iterable<? extends LensPosition>, ? extends LensPosition> lensPosition,
            ScaleType scaleType,
            CameraConfiguration cameraConfiguration,
            Function1 cameraErrorCallback,
            CameraExecutor executor,
            Logger logger,
            int mask,
            DefaultConstructorMarker marker) {
        this.configuration = cameraConfiguration;
        this.logger = logger;
    }

    public synchronized void start() {
        if (previewThread != null) {
            return;
        }
        logger.log("Fotoapparat stand-in: start");
        previewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                deliverFrames();
            }
        }, "fotoapparat-preview");
        previewThread.setDaemon(true);
        previewThread.start();
    }

    /** After stop() returns no more frames are delivered (unless it is called from a frame callback). */
    public void stop() {
        Thread thread;
        synchronized (this) {
            thread = previewThread;
            previewThread = null;
        }
        if (thread == null) {
            return;
        }
        logger.log("Fotoapparat stand-in: stop");
        thread.interrupt();
        if (thread != Thread.currentThread()) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private synchronized boolean isRunning(Thread thread) {
        return previewThread == thread;
    }

    private void deliverFrames() {
        Thread self = Thread.currentThread();
        String loadedKey = null;
        Resolution size = null;
        byte[] nv21 = null;
        while (isRunning(self)) {
            File file = currentSource();
            String key = file == null ? null : file.getPath() + "@" + file.lastModified();
            if (key == null) {
                size = null;
                nv21 = null;
            } else if (!key.equals(loadedKey)) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap == null) {
                    logger.log("Fotoapparat stand-in: cannot decode " + file);
                    size = null;
                    nv21 = null;
                } else {
                    // NV21 needs even sides, as every camera preview size has.
                    int width = bitmap.getWidth() & ~1;
                    int height = bitmap.getHeight() & ~1;
                    int[] argb = new int[width * height];
                    bitmap.getPixels(argb, 0, width, 0, 0, width, height);
                    size = new Resolution(width, height);
                    nv21 = argbToNv21(argb, width, height);
                }
                loadedKey = key;
            }
            Function1<? super Frame, Unit> processor = configuration.getFrameProcessor();
            if (nv21 != null && processor != null && isRunning(self)) {
                processor.invoke(new Frame(size, nv21.clone(), 0));
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static File currentSource() {
        File file = sourceImage;
        if (file == null) {
            String path = System.getProperty("fotoapparat.image");
            if (path != null && !path.isEmpty()) {
                file = new File(path);
            }
        }
        return file;
    }

    /**
     * ARGB pixels to NV21 with the BT.601 video-range integer formulas: a full Y plane, then one
     * V,U pair per 2x2 block (the block's average), V first.
     */
    static byte[] argbToNv21(int[] argb, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                out[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            }
        }
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                int r = 0;
                int g = 0;
                int b = 0;
                for (int dy = 0; dy < 2; dy++) {
                    for (int dx = 0; dx < 2; dx++) {
                        int c = argb[(y + dy) * width + x + dx];
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                r /= 4;
                g /= 4;
                b /= 4;
                out[uvIndex++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                out[uvIndex++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            }
        }
        return out;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
