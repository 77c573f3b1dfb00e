/*
 * Base activity that owns one camera session for a preview view supplied by the subclass. The
 * session starts in onStart and stops in onStop. It is created lazily on first use: the
 * default-argument helper picks the back lens, then buildFotoapparat reads refresh() for the
 * capture configuration. refresh() reads previewCallback when the session is built, so subclasses
 * must call setPreviewCallback before the first onStart. Later calls do not reach the session that
 * was already built.
 */
package com.quadanix.euicv.ui.base;

import com.quadanix.euicv.widget.BaseActivity;

import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.selector.SensorSensitivitySelectorsKt;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.view.CameraRenderer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class CameraActivity extends BaseActivity {

    /**
     * Supplies the view the preview is drawn into. It is read once, when the session is first
     * built.
     */
    abstract public CameraRenderer getCameraView();

    /**
     * Holds the session created on the first getFotoapparat() call. Every later call returns that
     * same instance.
     */
    private final Lazy<Fotoapparat> fotoapparat$delegate = LazyKt.lazy(new Function0<Fotoapparat>() {
        @Override
        public final Fotoapparat invoke() {
            return buildFotoapparat$default(CameraActivity.this, null, 1, null);
        }
    });

    /**
     * Fills in the omitted lens argument. When bit 1 of mask is set, the back-lens selector
     * replaces lensPosition, so the lazy delegate's mask of 1 always yields the back camera. A
     * non-null marker is rejected with an exception.
     */
    public static Fotoapparat buildFotoapparat$default(CameraActivity activity, Function1 lensPosition, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: buildFotoapparat");
        }
        if ((mask & 1) != 0) {
            lensPosition = io.fotoapparat.selector.LensPositionSelectorsKt.back();
        }
        return activity.buildFotoapparat(lensPosition);
    }

    private Fotoapparat getFotoapparat(){
        return fotoapparat$delegate.getValue();
    }

    /**
     * Overridable so subclasses can change the session. The lens selector chooses among the
     * device's lens positions, preview scaling is center-crop, and logging goes to logcat.
     */
    protected Fotoapparat buildFotoapparat(final Function1<? super Iterable<? extends LensPosition>, ? extends LensPosition> lensPosition) {
        return new Fotoapparat(
                this,
                getCameraView(),
                null,
                lensPosition,
                ScaleType.CenterCrop,
                refresh(),
                null,
                null,
                io.fotoapparat.log.LoggersKt.loggers(io.fotoapparat.log.LoggersKt.logcat()),
                196,
                null
        );
    }

    private Function1<? super Frame, Unit> previewCallback;

    protected final void setPreviewCallback(Function1<? super Frame, Unit> previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * Each capability takes the first option in the listed order that the camera supports. For
     * example, a camera without red-eye reduction but with auto flash gets auto flash. Frame rate,
     * sensor sensitivity and both resolutions take the highest available.
     */
    protected CameraConfiguration refresh() {
        return new CameraConfiguration(
                SelectorsKt.firstAvailable(io.fotoapparat.selector.FlashSelectorsKt.autoRedEye(), io.fotoapparat.selector.FlashSelectorsKt.autoFlash(), io.fotoapparat.selector.FlashSelectorsKt.torch(), io.fotoapparat.selector.FlashSelectorsKt.off()),
                SelectorsKt.firstAvailable(io.fotoapparat.selector.FocusModeSelectorsKt.continuousFocusPicture(), io.fotoapparat.selector.FocusModeSelectorsKt.autoFocus(), io.fotoapparat.selector.FocusModeSelectorsKt.fixed()),
                null,
                null,
                previewCallback,
                io.fotoapparat.selector.PreviewFpsRangeSelectorsKt.highestFps(),
                SelectorsKt.firstAvailable(io.fotoapparat.selector.AntiBandingModeSelectorsKt.auto(), io.fotoapparat.selector.AntiBandingModeSelectorsKt.hz60(), io.fotoapparat.selector.AntiBandingModeSelectorsKt.hz50(), io.fotoapparat.selector.AntiBandingModeSelectorsKt.none()),
                SensorSensitivitySelectorsKt.highestSensorSensitivity(),
                ResolutionSelectorsKt.highestResolution(),
                ResolutionSelectorsKt.highestResolution(),
                12,
                null
        );
    }

    /**
     * Stops the session, building it first if it has not been built yet.
     */
    public final void stopCamera() {
        getFotoapparat().stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start this triggers the lazy build, which captures the current preview
        // callback.
        getFotoapparat().start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getFotoapparat().stop();
    }
}
