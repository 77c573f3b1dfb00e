/*
 * Runs a camera scan of both sides of a two-sided document, driven by ArcScanViewModel. Each
 * preview frame goes to processFrame. The screen redraws its progress text, scan frame and sample
 * image as the view model's status string moves through PREPARING, ARC_FRONT_SIDE, ARC_BACK_SIDE
 * and SCAN_COMPLETED. Front and back results are copied into fields as they are emitted; on
 * completion their images are saved to files and returned with their text values as the activity
 * result. A timer shows a retry-or-leave dialog if no front result arrives in time. onStart and
 * onStop move the view model between the front-side and pending states, and they rely on onCreate
 * having assigned it.
 */
package com.quadanix.euicv.ui.arcscan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.quadanix.euicv.widget.Logger;

import io.fotoapparat.preview.Frame;

import com.quadanix.euicv.ui.base.CameraActivity;
import com.quadanix.euicv.widget.ClickImageView;
import com.quadanix.euicv.widget.LogUtil;

import app.resource.AnimRes;
import app.resource.ColorRes;
import app.resource.DrawableRes;
import app.resource.IdRes;
import app.resource.LayoutRes;
import app.resource.StringRes;
import app.face.frame.ArcBackSide;
import app.face.frame.ArcFrontSide;
import app.image.util.PermissionUtilsKt;
import app.face.dialog.FaceFailedDialog;
import app.face.dialog.NoticeDialog;
import app.ocr.AnimationUtil;
import app.ocr.ColorUtil;
import app.ocr.FileUtil;

import io.fotoapparat.view.CameraRenderer;
import io.fotoapparat.view.CameraView;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class ArcScanActivity extends CameraActivity {
    /**
     * Holds the reflective reference for the cameraView property, built once in the static block;
     * getCameraView reads slot 0 next to the Lazy value.
     */
    static final KProperty[] propertyReferences;

    /**
     * Assigned in onCreate from ViewModelProviders; every access path throws the Kotlin
     * uninitialized-property exception while it is still null.
     */
    private ArcScanViewModel viewModel;
    /**
     * Read from the isFromAccountChange intent extra, false when absent; it picks which of the
     * back and close buttons is shown and whether exits slide out right (true) or bottom (false).
     */
    private boolean isFromAccountChange;
    /**
     * Created on the first findCachedView call; maps view ids to views found in the current
     * content view.
     */
    private HashMap viewCache;
    /**
     * Resolved on the first getCameraView call through CameraViewProvider; the value is computed
     * once, so that first call has to come after setContentView.
     */
    private final Lazy cameraView = LazyKt.lazy(new CameraViewProvider());
    /**
     * Empty placeholders built from null arguments until the view model's front and back results
     * are observed; the completion dialog reads images and text values from whatever is stored
     * here.
     */
    private ArcFrontSide frontResult = new ArcFrontSide(null, null, null, null, null, null, null, null, null, 510, null);
    private ArcBackSide backResult = new ArcBackSide(null, null, null, null, null, null, null, null, null, 510, null);
    /**
     * Last status string acted on. Starting empty means the first non-empty status always differs.
     * The observer skips a repeated status, so its UI changes, timeout restart and completion
     * dialog happen once per transition.
     */
    private String currentState = "";
    /**
     * Delay in milliseconds between scheduleTimeout and the scan-failed dialog: 10000 is ten
     * seconds.
     */
    private int timeoutMillis = 10000;
    /**
     * Replaced on every scheduleTimeout, because a cancelled java.util.Timer cannot schedule
     * again; cancelled by onStop and when a front result arrives.
     */
    private Timer timer = new Timer();

    static {
        // Builds the single KProperty entry describing the cameraView getter so that it sits at
        // index 0 of propertyReferences.
        KProperty[] references = new KProperty[1];
        PropertyReference1Impl cameraViewReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ArcScanActivity.class), "cameraView", "getCameraView()Lio/fotoapparat/view/CameraRenderer;");
        Reflection.property1(cameraViewReference);
        references[0] = cameraViewReference;
        propertyReferences = references;
    }

    // Lazily looks up the camera surface from the layout.
    private final class CameraViewProvider extends Lambda<CameraView> implements Function0<CameraView> {
        CameraViewProvider() {
            super(0);
        }

        @Override
        public final CameraView invoke() {
            // Goes through findCachedView, so the surface found here is also cached for any other
            // lookup of cvSurface.
            return (CameraView) ArcScanActivity.this.findCachedView(IdRes.cvSurface);
        }
    }

    /**
     * Static accessor used by nested classes; if onCreate has not yet assigned the view model, it
     * throws the Kotlin uninitialized-property exception instead of returning null.
     */
    public static final ArcScanViewModel getViewModel(ArcScanActivity arc) {
        ArcScanViewModel vm = arc.viewModel;
        if (vm != null) {
            return vm;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    /**
     * Used by the retry button and the ARC_FRONT_SIDE branch to start a fresh timeout.
     */
    public static final void restartTimeout(ArcScanActivity faceScan) {
        faceScan.scheduleTimeout();
    }

    // Shows the scan-failed dialog once the timeout passes without a result.
    private final void scheduleTimeout() {
        // A new Timer is needed each time: the previous one may have been cancelled, and
        // scheduling on a cancelled Timer throws IllegalStateException.
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the dialog work is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        new Runnable() {
                            @Override
                            public final void run() {
                                Activity activity = ArcScanActivity.this;
                                // Skips the dialog when the activity was destroyed before the
                                // timeout fired.
                                if (activity != null && !activity.isDestroyed()) {
                                    // Calling onStop directly sets the view model to STATE_PENDING
                                    // and cancels this timer, which pauses scanning while the
                                    // dialog is shown.
                                    ArcScanActivity.this.onStop();
                                    // Held in a Ref so that the click listeners below can dismiss
                                    // this same dialog instance.
                                    final Ref.ObjectRef faceDialogRef = new Ref.ObjectRef();
                                    faceDialogRef.element = new FaceFailedDialog(ArcScanActivity.this);
                                    ((FaceFailedDialog) faceDialogRef.element).setContentText(ArcScanActivity.this.getResources().getString(StringRes.dialog_arc_front_scaning_faild)).setOkButton(ArcScanActivity.this.getResources().getString(StringRes.dialog_face_scan_faild_retry), new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View it) {
                                            ((FaceFailedDialog) faceDialogRef.element).dismiss();
                                            // Retry undoes the pause: onStart puts the view model
                                            // back in STATE_FRONT_SIDE, and a new timeout starts.
                                            ArcScanActivity.this.onStart();
                                            ArcScanActivity.restartTimeout(ArcScanActivity.this);
                                        }
                                    }).setCancelButton(ArcScanActivity.this.getResources().getString(StringRes.dialog_face_scan_faild_photo), new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View it) {
                                            Activity activity;
                                            int exitAnim;
                                            ((FaceFailedDialog) faceDialogRef.element).dismiss();
                                            // Leaving closes the activity with the same exit
                                            // animation as the back key: slide right when opened
                                            // from an account change, bottom otherwise.
                                            if (ArcScanActivity.this.isFromAccountChangeFlag()) {
                                                ArcScanActivity.this.finish();
                                                activity = ArcScanActivity.this;
                                                exitAnim = AnimRes.slide_out_right;
                                            } else {
                                                ArcScanActivity.this.finish();
                                                activity = ArcScanActivity.this;
                                                exitAnim = AnimRes.slide_out_bottom;
                                            }
                                            activity.overridePendingTransition(0, exitAnim);
                                        }
                                    }).setDismissable(false).show();
                                }
                            }
                        }.run();
                    }
                });
            }
        }, (long) this.timeoutMillis);
    }

    /**
     * Calls findViewById only when the cache has no non-null entry for id, so a missing view is
     * searched for again on every call; ids are boxed as Integer keys.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    public final void setBackResult(ArcBackSide arcBackSide) {
        Intrinsics.checkParameterIsNotNull(arcBackSide, "<set-?>");
        this.backResult = arcBackSide;
    }

    public final void setFrontResult(ArcFrontSide arcFrontSide) {
        Intrinsics.checkParameterIsNotNull(arcFrontSide, "<set-?>");
        this.frontResult = arcFrontSide;
    }

    public final void setCurrentState(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.currentState = str;
    }

    /**
     * Supplies CameraActivity's renderer from the lazy cameraView; the first call triggers the
     * layout lookup in CameraViewProvider.
     */
    @Override
    public CameraRenderer getCameraView() {
        Lazy lazyCameraView = this.cameraView;
        KProperty property = propertyReferences[0];
        return (CameraRenderer) lazyCameraView.getValue();
    }

    public final ArcBackSide getBackResult() {
        return this.backResult;
    }

    public final ArcFrontSide getFrontResult() {
        return this.frontResult;
    }

    public final String getCurrentState() {
        return this.currentState;
    }

    public final boolean isFromAccountChangeFlag() {
        return this.isFromAccountChange;
    }

    public final Timer getTimer() {
        return this.timer;
    }

    @Override
    public void onBackPressed() {
        // Exits with slide-out-right when opened from an account change and slide-out-bottom
        // otherwise; the enter animation is 0.
        boolean flag = this.isFromAccountChange;
        finish();
        overridePendingTransition(0, flag ? AnimRes.slide_out_right : AnimRes.slide_out_bottom);
    }

    /**
     * Click handler for the header controls. iv_scan_back always slides out right and
     * iv_scan_close always slides out bottom. tv_arc_scan_cancel follows isFromAccountChange. A
     * null view or any other id does nothing.
     */
    public final void onClick(View view) {
        int i;
        Integer valueOf = view != null ? Integer.valueOf(view.getId()) : null;
        if (valueOf == null || valueOf.intValue() != IdRes.iv_scan_back) {
            if (valueOf == null || valueOf.intValue() != IdRes.iv_scan_close) {
                if (valueOf == null || valueOf.intValue() != IdRes.tv_arc_scan_cancel) {
                    return;
                }
                if (this.isFromAccountChange) {
                    finish();
                    i = AnimRes.slide_out_right;
                } else {
                    finish();
                    i = AnimRes.slide_out_bottom;
                }
            } else {
                finish();
                i = AnimRes.slide_out_bottom;
            }
        } else {
            finish();
            i = AnimRes.slide_out_right;
        }
        overridePendingTransition(0, i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any findCachedView call, since those lookups and the lazy camera view need
        // this layout in place.
        setContentView(LayoutRes.activity_arc_scan_n);
        // Finishes at once on API level 21 or lower; the view model, observers and preview
        // callback are then never set up.
        if (Build.VERSION.SDK_INT <= 21) {
            Logger.logError("System API level is " + Build.VERSION.SDK_INT + ", this activity is not compatible with system version lower 21.");
            finish();
            return;
        }
        // Without camera permission the activity also finishes before any setup, so the caller
        // must have obtained the permission beforehand.
        if (!PermissionUtilsKt.hasPermission(this, "android.permission.CAMERA")) {
            Logger.logError("Camera permission denied, please request camera permission first.");
            finish();
            return;
        }
        this.isFromAccountChange = getIntent().getBooleanExtra("isFromAccountChange", false);
        // When opened from an account change, the back arrow is shown and the close button hidden;
        // otherwise the reverse. INVISIBLE keeps the hidden button's layout space.
        if (this.isFromAccountChange) {
            ImageView imageView = (ClickImageView) findCachedView(IdRes.iv_scan_back);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "iv_scan_back");
            imageView.setVisibility(View.VISIBLE);
            ImageView imageView2 = (ClickImageView) findCachedView(IdRes.iv_scan_close);
            Intrinsics.checkExpressionValueIsNotNull(imageView2, "iv_scan_close");
            imageView2.setVisibility(View.INVISIBLE);
        } else {
            ImageView imageView3 = (ClickImageView) findCachedView(IdRes.iv_scan_back);
            Intrinsics.checkExpressionValueIsNotNull(imageView3, "iv_scan_back");
            imageView3.setVisibility(View.INVISIBLE);
            ImageView imageView4 = (ClickImageView) findCachedView(IdRes.iv_scan_close);
            Intrinsics.checkExpressionValueIsNotNull(imageView4, "iv_scan_close");
            imageView4.setVisibility(View.VISIBLE);
        }
        // ViewModelProviders.of(this) scopes the view model to this activity, so the same instance
        // and its state come back after a configuration change.
        ViewModel viewModelInstance = ViewModelProviders.of(this).get(ArcScanViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModelInstance, "ViewModelProviders.of(th\u2026canViewModel::class.java)");
        this.viewModel = (ArcScanViewModel) viewModelInstance;
        ArcScanViewModel vm = this.viewModel;
        if (vm != null) {
            // Status observer: it dispatches on the string's hashCode, and each case confirms the
            // exact text with equals before acting; null is ignored.
            vm.getStatus().observe(this, new Observer<String>() {
                @Override
                public final void onChanged(String str) {
                    if (str != null) {
                        switch (str.hashCode()) {
                            case -1665733662:
                                // Back-side stage: turns the progress bar and scan frame blue,
                                // shows the back sample image and blinks the notice text.
                                if (str.equals("ARC_BACK_SIDE") && !Intrinsics.areEqual((Object) ArcScanActivity.this.getCurrentState(), (Object) str)) {
                                    ArcScanActivity.this.setCurrentState(str);
                                    ((TextView) ArcScanActivity.this.findCachedView(IdRes.tvProgress)).setText(ArcScanActivity.this.getString(StringRes.arc_process_back));
                                    ((TextView) ArcScanActivity.this.findCachedView(IdRes.tvProgress)).setBackgroundColor(ColorUtil.getColor(ArcScanActivity.this, ColorRes.text_blue_4ac5fd));
                                    ((ImageView) ArcScanActivity.this.findCachedView(IdRes.iv_scan)).setImageResource(DrawableRes.ic_icon_can_box_blue);
                                    ((ImageView) ArcScanActivity.this.findCachedView(IdRes.iv_scan_arc_sample)).setImageResource(DrawableRes.icon_arc_back);
                                    TextView textView = (TextView) ArcScanActivity.this.findCachedView(IdRes.tv_arc_scan_notice);
                                    Intrinsics.checkExpressionValueIsNotNull(textView, "tv_arc_scan_notice");
                                    textView.setVisibility(View.VISIBLE);
                                    ((TextView) ArcScanActivity.this.findCachedView(IdRes.tv_arc_scan_notice)).setText(ArcScanActivity.this.getString(StringRes.arc_process_back_notice));
                                    ((TextView) ArcScanActivity.this.findCachedView(IdRes.tv_arc_scan_notice)).setTextColor(ColorUtil.getColor(ArcScanActivity.this, ColorRes.text_blue_4ac5fd));
                                    AnimationUtil.startBlink((TextView) ArcScanActivity.this.findCachedView(IdRes.tv_arc_scan_notice));
                                    // A separate one-shot Timer stops the blink after 1500 ms; its
                                    // task also posts to the UI thread, since views must be
                                    // changed there.
                                    new Timer("FlickArcNotice", false).schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            ArcScanActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            AnimationUtil.stopBlink((TextView) ArcScanActivity.this.findCachedView(IdRes.tv_arc_scan_notice));
                                                        }
                                                    }.run();
                                                }
                                            });
                                        }
                                    }, 1500L);
                                    return;
                                }
                                return;
                            case -222918935:
                                // Completion: stops the camera so no more frames reach
                                // processFrame, then asks the user to confirm before the results
                                // are written out.
                                if (str.equals("SCAN_COMPLETED") && !Intrinsics.areEqual((Object) ArcScanActivity.this.getCurrentState(), (Object) str)) {
                                    ArcScanActivity.this.setCurrentState(str);
                                    ((TextView) ArcScanActivity.this.findCachedView(IdRes.tvProgress)).setText(ArcScanActivity.this.getString(StringRes.arc_process_completed));
                                    ArcScanActivity.this.stopCamera();
                                    // Guards the OK handler so that repeated taps before dismissal
                                    // save the images and finish only once.
                                    final Ref.BooleanRef handledRef = new Ref.BooleanRef();
                                    handledRef.element = false;
                                    final Ref.ObjectRef noticeDialogRef = new Ref.ObjectRef();
                                    noticeDialogRef.element = new NoticeDialog(ArcScanActivity.this);
                                    ((NoticeDialog) noticeDialogRef.element).setTitleText(ArcScanActivity.this.getString(StringRes.arc_process_completed)).setContentText(ArcScanActivity.this.getString(StringRes.arc_process_completed_scan)).setDismissable(false).setOkButton(ArcScanActivity.this.getString(StringRes.tools_ok), new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View it) {
                                            Activity activity;
                                            int exitAnim;
                                            if (!handledRef.element) {
                                                ((NoticeDialog) noticeDialogRef.element).dismiss();
                                                handledRef.element = true;
                                                // Front and back images are written at quality 90 to
                                                // files from FileUtil.getPhotoFile, and their sizes
                                                // are logged.
                                                File fileFront = FileUtil.getPhotoFile(ArcScanActivity.this, "PHOTO_TYPE_FRONT");
                                                FileUtil.saveBitmap(ArcScanActivity.this.getFrontResult().getImage(), Uri.fromFile(fileFront), 90);
                                                File fileBack = FileUtil.getPhotoFile(ArcScanActivity.this, "PHOTO_TYPE_BACK");
                                                FileUtil.saveBitmap(ArcScanActivity.this.getBackResult().getImage(), Uri.fromFile(fileBack), 90);
                                                LogUtil.log("OOOOMMMM File fileFront:" + FileUtil.formatFileSize(fileFront));
                                                LogUtil.log("OOOOMMMM File fileBack:" + FileUtil.formatFileSize(fileBack));
                                                // The result intent carries the front side's expiry
                                                // and issue dates, both image files, and the back
                                                // side's arc and serial values; -1 is
                                                // Activity.RESULT_OK.
                                                Intent intent = new Intent();
                                                intent.putExtra("dateOfExpiry", ArcScanActivity.this.getFrontResult().getDateOfExpiry());
                                                intent.putExtra("dateOfIssue", ArcScanActivity.this.getFrontResult().getDateOfIssue());
                                                intent.putExtra("frontImage", fileFront);
                                                intent.putExtra("backImage", fileBack);
                                                intent.putExtra("arc", ArcScanActivity.this.getBackResult().getArc());
                                                intent.putExtra("serial", ArcScanActivity.this.getBackResult().getSerial());
                                                ArcScanActivity.this.setResult(-1, intent);
                                                ArcScanActivity.this.finish();
                                                // Same exit rule as the back key: slide right after
                                                // an account change, bottom otherwise.
                                                if (ArcScanActivity.this.isFromAccountChangeFlag()) {
                                                    activity = ArcScanActivity.this;
                                                    exitAnim = AnimRes.slide_out_right;
                                                } else {
                                                    activity = ArcScanActivity.this;
                                                    exitAnim = AnimRes.slide_out_bottom;
                                                }
                                                activity.overridePendingTransition(0, exitAnim);
                                            }
                                        }
                                    }).show();
                                    return;
                                }
                                return;
                            case 251718138:
                                // Front-side stage: yellow progress bar and frame, front sample
                                // image, blinking notice, and a new timeout that the front-result
                                // observer or onStop cancels.
                                if (str.equals("ARC_FRONT_SIDE") && !Intrinsics.areEqual((Object) ArcScanActivity.this.getCurrentState(), (Object) str)) {
                                    ArcScanActivity.this.setCurrentState(str);
                                    ((TextView) ArcScanActivity.this.findCachedView(IdRes.tvProgress)).setText(ArcScanActivity.this.getString(StringRes.arc_process_front));
                                    ((TextView) ArcScanActivity.this.findCachedView(IdRes.tvProgress)).setBackgroundColor(ColorUtil.getColor(ArcScanActivity.this, ColorRes.text_yellow_ffd21f));
                                    ((ImageView) ArcScanActivity.this.findCachedView(IdRes.iv_scan)).setImageResource(DrawableRes.ic_icon_can_box_yellow);
                                    ((ImageView) ArcScanActivity.this.findCachedView(IdRes.iv_scan_arc_sample)).setImageResource(DrawableRes.icon_arc_front);
                                    TextView textView2 = (TextView) ArcScanActivity.this.findCachedView(IdRes.tv_arc_scan_notice);
                                    Intrinsics.checkExpressionValueIsNotNull(textView2, "tv_arc_scan_notice");
                                    textView2.setVisibility(View.VISIBLE);
                                    ((TextView) ArcScanActivity.this.findCachedView(IdRes.tv_arc_scan_notice)).setText(ArcScanActivity.this.getString(StringRes.arc_process_front_notice));
                                    ((TextView) ArcScanActivity.this.findCachedView(IdRes.tv_arc_scan_notice)).setTextColor(ColorUtil.getColor(ArcScanActivity.this, ColorRes.text_yellow_ffd21f));
                                    AnimationUtil.startBlink((TextView) ArcScanActivity.this.findCachedView(IdRes.tv_arc_scan_notice));
                                    new Timer("FlickArcNotice", false).schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            ArcScanActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            AnimationUtil.stopBlink((TextView) ArcScanActivity.this.findCachedView(IdRes.tv_arc_scan_notice));
                                                        }
                                                    }.run();
                                                }
                                            });
                                        }
                                    }, 1500L);
                                    ArcScanActivity.restartTimeout(ArcScanActivity.this);
                                    return;
                                }
                                return;
                            case 1775178724:
                                // PREPARING has no repeat check, so it resets the progress text
                                // and records the state each time it is posted.
                                if (str.equals("PREPARING")) {
                                    ((TextView) ArcScanActivity.this.findCachedView(IdRes.tvProgress)).setText(ArcScanActivity.this.getString(StringRes.arc_process));
                                    ArcScanActivity.this.setCurrentState(str);
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                }
            });
            ArcScanViewModel vm2 = this.viewModel;
            if (vm2 != null) {
                // A non-null front result is stored and cancels the pending timeout, since the
                // front side has now been read.
                vm2.getFrontResult().observe(this, new Observer<ArcFrontSide>() {
                    @Override
                    public final void onChanged(ArcFrontSide arcFrontSide) {
                        Logger.logDebug("arcFrontSide");
                        if (arcFrontSide != null) {
                            ArcScanActivity.this.setFrontResult(arcFrontSide);
                            if (ArcScanActivity.this.getTimer() != null) {
                                ArcScanActivity.this.getTimer().cancel();
                            }
                        }
                    }
                });
                ArcScanViewModel vm3 = this.viewModel;
                if (vm3 != null) {
                    // A non-null back result is stored without touching the timer; null emissions
                    // are ignored.
                    vm3.getBackResult().observe(this, new Observer<ArcBackSide>() {
                        @Override
                        public final void onChanged(ArcBackSide arcBackSide) {
                            Logger.logDebug("arcBackSide");
                            if (arcBackSide != null) {
                                ArcScanActivity.this.setBackResult(arcBackSide);
                            }
                        }
                    });
                    // Forwards each preview frame to the view model.
                    final class EventForwarder extends Lambda implements Function1 {
                        EventForwarder() {
                            super(1);
                        }

                        @Override
                        public Object invoke(Object frame) {
                            invoke((Frame) frame);
                            return Unit.INSTANCE;
                        }

                        public final void invoke(Frame it) {
                            Intrinsics.checkParameterIsNotNull(it, "it");
                            // Fetches the view model on every frame through getViewModel, which
                            // throws if it is unset.
                            ArcScanActivity.getViewModel(ArcScanActivity.this).processFrame(it);
                        }
                    }
                    // From here on, every preview frame from CameraActivity is handed to
                    // EventForwarder.
                    setPreviewCallback(new EventForwarder());
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Window window = getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        WindowManager.LayoutParams attributes = window.getAttributes();
        // -1 is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, which hands brightness back
        // to the system setting once the screen leaves the foreground.
        attributes.screenBrightness = -1.0f;
        Window window2 = getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window2, "window");
        window2.setAttributes(attributes);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Window window = getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Forces full window brightness while the scan screen is in front; onPause releases it.
        attributes.screenBrightness = 1.0f;
        Window window2 = getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window2, "window");
        window2.setAttributes(attributes);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ArcScanViewModel vm = this.viewModel;
        if (vm != null) {
            // Every start restarts scanning at the front side, including the retry path that calls
            // onStart directly.
            vm.setState(ArcScanViewModel.ScanState.STATE_FRONT_SIDE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ArcScanViewModel vm = this.viewModel;
        if (vm != null) {
            // Pauses the view model and cancels the timeout so that the failure dialog does not
            // appear while stopped; the scan-failed path also calls this directly.
            vm.setState(ArcScanViewModel.ScanState.STATE_PENDING);
            Timer timer2 = this.timer;
            if (timer2 != null) {
                timer2.cancel();
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }
}
