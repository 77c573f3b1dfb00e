/*
 * Wraps FaceScanViewModel.detectFace as a one-argument Kotlin function so the camera can call it
 * for each preview frame. invoke casts the argument to a Frame, passes it to onFrame and returns
 * Unit. The owner, name and signature overrides describe that target to Kotlin reflection.
 */
package com.quadanix.euicv.ui.facescan;

import io.fotoapparat.preview.Frame;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/** Function reference to {@link FaceScanViewModel#detectFace} used as the preview frame callback. */
final class DetectFaceReference extends FunctionReference implements Function1 {

    DetectFaceReference(FaceScanViewModel viewModel) {
        // Arity 1, with the view model stored as the bound receiver that onFrame casts back.
        super(1, viewModel);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(FaceScanViewModel.class);
    }

    @Override
    public final String getName() {
        return "detectFace";
    }

    @Override
    public final String getSignature() {
        return "detectFace(Lio/fotoapparat/preview/Frame;)V";
    }

    @Override
    public Object invoke(Object frame) {
        onFrame((Frame) frame);
        return Unit.INSTANCE;
    }

    public final void onFrame(Frame frame) {
        // A null frame throws here, before detectFace is reached.
        Intrinsics.checkParameterIsNotNull(frame, "p1");
        ((FaceScanViewModel) this.receiver).detectFace(frame);
    }

}
