// Stand-in for Fotoapparat's CameraConfiguration (camera library; the camera is a device, not here): holds the selectors and the frame processor.
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.AntiBandingMode;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.FpsRange;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.preview.Frame;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CameraConfiguration {
    private final Function1<? super Frame, Unit> frameProcessor;

    /**
     * The Kotlin default-argument constructor, the form the app calls. The selectors are kept only
     * as arguments: with no camera there is nothing for them to choose from. mask bits 2 and 3
     * (jpegQuality, exposureCompensation) mean "default", which here is the same as unused.
     */
    public CameraConfiguration(
            Function1<? super Iterable<? extends Flash>, ? extends Flash> flashMode,
            Function1<? super Iterable<? extends FocusMode>, ? extends FocusMode> focusMode,
            Function1<? super Iterable<Integer>, Integer> jpegQuality,
            Function1<? super Iterable<Integer>, Integer> exposureCompensation,
            Function1<? super Frame, Unit> frameProcessor,
            Function1<? super Iterable<? extends FpsRange>, ? extends FpsRange> previewFpsRange,
            Function1<? super Iterable<? extends AntiBandingMode>, ? extends AntiBandingMode> antiBandingMode,
            Function1<? super Iterable<? extends Integer>, ? extends Integer> sensorSensitivity,
            Function1<? super Iterable<? extends Resolution>, ? extends Resolution> pictureResolution,
            Function1<? super Iterable<? extends Resolution>, ? extends Resolution> previewResolution,
            int mask,
            DefaultConstructorMarker marker) {
        this.frameProcessor = frameProcessor;
    }

    public Function1<? super Frame, Unit> getFrameProcessor() {
        return frameProcessor;
    }
}
