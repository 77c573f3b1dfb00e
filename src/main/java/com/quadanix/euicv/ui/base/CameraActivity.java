package com.quadanix.euicv.ui.base;

import com.quadanix.euicv.widget.BaseActivity;

import d.b.o.i;
import d.b.o.j;
import d.b.o.k;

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

    abstract public CameraRenderer getCameraView();

    private final Lazy<Fotoapparat> fotoapparat$delegate = LazyKt.lazy(new Function0<Fotoapparat>() {
        @Override
        public final Fotoapparat invoke() {
            return buildFotoapparat$default(CameraActivity.this, null, 1, null);
        }
    });

    public static Fotoapparat buildFotoapparat$default(CameraActivity activity, Function1 lensPosition, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: buildFotoapparat");
        }
        if ((mask & 1) != 0) {
            lensPosition = d.b.o.g_2.a();
        }
        return activity.buildFotoapparat(lensPosition);
    }

    private Fotoapparat getFotoapparat(){
        return fotoapparat$delegate.getValue();
    }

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
                d.b.j.e_2.a(d.b.j.e_2.a()),
                196,
                null
        );
    }

    private Function1<? super Frame, Unit> previewCallback;

    protected final void setPreviewCallback(Function1<? super Frame, Unit> previewCallback) {
        this.previewCallback = previewCallback;
    }

    protected CameraConfiguration refresh() {
        return new CameraConfiguration(
                j.a(d.b.o.d_2.b(), d.b.o.d_2.a(), d.b.o.d_2.d(), d.b.o.d_2.c()),
                j.a(d.b.o.e_2.b(), d.b.o.e_2.a(), d.b.o.e_2.c()),
                null,
                null,
                previewCallback,
                d.b.o.h_2.b(),
                j.a(d.b.o.a_2.a(), d.b.o.a_2.c(), d.b.o.a_2.b(), d.b.o.a_2.d()),
                k.a(),
                i.a(),
                i.a(),
                12,
                null
        );
    }

    public final void stopCamera() {
        getFotoapparat().stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getFotoapparat().start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getFotoapparat().stop();
    }
}
