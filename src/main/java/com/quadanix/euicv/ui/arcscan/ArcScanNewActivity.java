/*
 * Runs a camera scan of an ARC card's front and back sides and hands the captured data and saved
 * images back to the calling activity. onCreate reads the launch extras, feeds every preview frame
 * to ArcScanViewModel, and observes its status string and its front and back results. A status
 * change restyles the screen, starts a looping progress bar on handler and arms two one-shot
 * timers that ask the view model to capture or take a photo. Results are written through FileUtil
 * and packed into the result Intent before finish. scanState, leaving and progress are shared by
 * observers, timer tasks and ProgressRunnable, and each of them touches these fields on the UI
 * thread.
 */
package com.quadanix.euicv.ui.arcscan;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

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

import io.fotoapparat.preview.Frame;

import com.quadanix.euicv.ui.base.CameraActivity;
import com.quadanix.euicv.widget.ClickImageView;
import com.quadanix.euicv.widget.Logger;

import io.fotoapparat.view.CameraRenderer;
import io.fotoapparat.view.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;


/**
 * Camera screen whose life runs from onCreate, where the observers are wired, to one of several
 * finish paths, each of which sets a result Intent and a slide-out animation.
 */
public final class ArcScanNewActivity extends CameraActivity {
    /**
     * Lazily created map from view id to view, filled by findView.
     */
    private HashMap viewCache;
    private ArcScanViewModel viewModel;
    /**
     * Set from the isFromAccountChange extra; it picks the back-or-close button layout, the exit
     * animation and the switchToMain flag.
     */
    private boolean fromAccountChange;
    /**
     * While true, ProgressRunnable stops reposting itself, which freezes the progress bar during
     * the leave dialog.
     */
    private boolean leaving;
    /**
     * Resolves the camera surface only on first access, after setContentView has inflated the
     * layout.
     */
    private final Lazy cameraViewLazy = LazyKt.lazy(new Function0<CameraView>() {
        @Override
        public final CameraView invoke() {
            return (CameraView) ArcScanNewActivity.this.findView(IdRes.cvSurface);
        }
    });
    private ArcFrontSide frontInfo = new ArcFrontSide(null, null, null, null, null, null, null, null, null, 510, null);
    private ArcBackSide backInfo = new ArcBackSide(null, null, null, null, null, null, null, null, null, 510, null);
    /**
     * Last status applied by the status observer. The observer compares each new status against it
     * so that a repeated status does not restart timers or the progress loop, and the timer tasks
     * read it to choose their action.
     */
    private String scanState = "";
    /**
     * Delay in milliseconds before timeoutTimer fires; scheduleTimers reads it.
     */
    private int timeoutMs = 8000;
    /**
     * Delay in milliseconds before photoTakeTimer fires; scheduleTimers reads it.
     */
    private int photoTakeDelayMs = 3000;
    private Timer idleTimer = new Timer();
    /**
     * Read from the isFirstOpen extra, defaulting to true; when true an intro dialog must be
     * accepted before scanning starts.
     */
    private boolean isFirstOpen = true;
    /**
     * Side to scan, either PHOTO_TYPE_FRONT or PHOTO_TYPE_BACK. It is set from the launch extra,
     * with an empty value replaced by front.
     */
    private String photoTakeType = "";
    private boolean showCancel = true;
    /**
     * Created in the constructor with no explicit Looper, so it posts to the thread that built the
     * activity. ProgressRunnable runs on it, and onStop clears it.
     */
    private final Handler handler;
    /**
     * Current position of the progress loop, counted in the same units as progressMax;
     * ProgressRunnable and the leave dialog change it.
     */
    private int progress;
    private final int progressMax;
    private final int progressStep;

    /**
     * Returns the view with the given id, calling findViewById only on a cache miss. A view that
     * was not found is stored as null, and because null also counts as a miss, it is looked up
     * again on the next call.
     */
    public View findView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Returns the status string last applied by the status observer, or the empty string before
     * any status has arrived.
     */
    public final String getScanState() {
        return this.scanState;
    }

    public final void setScanState(String state) {
        this.scanState = state;
    }

    /**
     * Returns the back-side data last stored by the back result observer, or the placeholder
     * created at construction time.
     */
    public final ArcBackSide getBackInfo() {
        return this.backInfo;
    }

    public final void setBackInfo(ArcBackSide info) {
        this.backInfo = info;
    }

    public final void setBackInfoEmpty(boolean b) {
    }

    public final void setFrontInfoEmpty(boolean b) {
    }

    public final ArcFrontSide getFrontInfo() {
        return this.frontInfo;
    }

    /**
     * Despite its name, this only stores the front-side result so that getFrontInfo and the result
     * Intents can read it.
     */
    public final void buildFotoapparat(ArcFrontSide info) {
        this.frontInfo = info;
    }

    public final String getPhotoTakeType() {
        return this.photoTakeType;
    }

    /**
     * Reports the isFromAccountChange launch flag; observers use it to choose the exit animation.
     */
    public final boolean isFromAccountChange() {
        return this.fromAccountChange;
    }

    public final void setLeaving(boolean leaving) {
        this.leaving = leaving;
    }

    public final boolean isLeaving() {
        return this.leaving;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the app-private images directory under a random
     * UUID file name, and returns a Uri built from the plain absolute path, with no file scheme. A
     * null bitmap still produces an empty file. An IOException is only printed, and the path is
     * returned anyway.
     */
    private final Uri saveBitmapToFile(Bitmap bitmap) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("images", MODE_PRIVATE);
        File mypath = new File(directory, UUID.randomUUID() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.parse(mypath.getAbsolutePath());
    }

    @Override
    public CameraRenderer getCameraView() {
        Lazy lazy = this.cameraViewLazy;

        KProperty property = properties[0];
        return (CameraRenderer)lazy.getValue();
    }

    /**
     * Pauses scanning and asks the user whether to leave. The view model goes to STATE_PENDING,
     * both scan timers are cancelled and leaving is set, so ProgressRunnable stops after its
     * current run. The dialog cannot be dismissed by tapping outside it; one of its two buttons
     * must be chosen.
     */
    public final void showLeaveConfirm() {
        ArcScanViewModel viewModel;
        viewModel = this.viewModel;
        if (viewModel == null) {
            // Throws an uninitialized-property exception if onCreate has not assigned viewModel.
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }
        viewModel.setState(ArcScanViewModel.ScanState.STATE_PENDING);

        cancelTimers();
        leaving = true;
        final Ref.ObjectRef dialog = new Ref.ObjectRef();
        dialog.element = (FaceFailedDialog)(new FaceFailedDialog(this));
        ((FaceFailedDialog)dialog.element).setTitleText(this.getResources().getString(StringRes.alert_confirm_leave)).setContentText(this.getResources().getString(StringRes.alert_comfirm_verification_lost)).setOkButton(this.getResources().getString(StringRes.alert_confirm_continue), (View.OnClickListener)(new View.OnClickListener() {
            // Continue: the progress bar restarts from zero, leaving is cleared, and the view
            // model is put back into the state that matches photoTakeType. The switch on hashCode
            // picks a candidate and equals confirms it, so any other type string leaves the state
            // unchanged.
            public final void onClick(View it) {
                ((FaceFailedDialog)dialog.element).dismiss();
                ArcScanNewActivity.this.progress = 0;
                ArcScanNewActivity.this.setLeaving(false);
                String type = ArcScanNewActivity.this.getPhotoTakeType();
                int hash = type.hashCode();
                if (hash != 474412255) {
                    if (hash == 1826090257 && type.equals("PHOTO_TYPE_FRONT")) {
                        ArcScanNewActivity.access$getViewModel(ArcScanNewActivity.this).setState(ArcScanViewModel.ScanState.STATE_FRONT_SIDE);
                    }
                } else if (type.equals("PHOTO_TYPE_BACK")) {
                    ArcScanNewActivity.access$getViewModel(ArcScanNewActivity.this).setState(ArcScanViewModel.ScanState.STATE_BACK_SIDE);
                }

            }
        })).setCancelButton(this.getResources().getString(StringRes.alert_confirm_ok), (View.OnClickListener)(new View.OnClickListener() {
            // Leave: finishes with RESULT_CANCELED. From account change, switchToMain is false and
            // the screen slides out to the right; otherwise switchToMain is true and it slides out
            // at the bottom.
            public final void onClick(View it) {
                ((FaceFailedDialog)dialog.element).dismiss();
                Intent intent = new Intent();
                if (fromAccountChange) {
                    intent.putExtra("switchToMain", false);
                    ArcScanNewActivity.this.setResult(0, intent);
                    ArcScanNewActivity.this.finish();
                    ArcScanNewActivity.this.overridePendingTransition(0, AnimRes.slide_out_right);
                } else {
                    intent.putExtra("switchToMain", true);
                    ArcScanNewActivity.this.setResult(0, intent);
                    ArcScanNewActivity.this.finish();
                    ArcScanNewActivity.this.overridePendingTransition(0, AnimRes.slide_out_bottom);
                }

            }
        })).setDismissable(false).show();
    }

    @Override
    public void onBackPressed() {
        this.showLeaveConfirm();
    }

    /**
     * Click handler for the three header controls. Back and close both open the leave dialog. The
     * cancel text finishes at once with RESULT_CANCELED, switchToNormal true, and the current
     * back-side arc and serial. Any other view, or a null view, is ignored.
     */
    public final void onClick(View view) {
        Integer id = view != null ? view.getId() : null;
        if (id == null || id != IdRes.iv_scan_back) {
            if (id == null || id != IdRes.iv_scan_close) {
                int cancelId = IdRes.tv_arc_scan_cancel;
                if (id == null || id != cancelId) {
                    return;
                }

                Intent intent = new Intent();
                // The back info may still be the empty placeholder if no back result has arrived
                // yet.
                intent.putExtra("arc", this.backInfo.getArc());
                intent.putExtra("sequenceNum", this.backInfo.getSerial());
                intent.putExtra("switchToNormal", true);
                this.setResult(0, intent);
                this.finish();
                this.overridePendingTransition(0, this.fromAccountChange ? AnimRes.slide_out_right : AnimRes.slide_out_bottom);
                return;
            }
        }

        this.showLeaveConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.activity_arc_scan_regist);
        // Registers this instance with ActivityHolder before the checks, so other code can finish
        // it even if it is about to finish itself.
        ActivityHolder.INSTANCE.setActivity(this);
        if (Build.VERSION.SDK_INT <= 21) {
            Logger.logError("System API level is " + Build.VERSION.SDK_INT + ", this activity is not compatible with system version lower 21.");
            finish();
        } else if (!PermissionUtilsKt.hasPermission((Activity)this, "android.permission.CAMERA")) {
            Logger.logError("Camera permission denied, please request camera permission first.");
            finish();
        } else {
            fromAccountChange = getIntent().getBooleanExtra("isFromAccountChange", false);
            isFirstOpen = getIntent().getBooleanExtra("isFirstOpen", true);
            photoTakeType = getIntent().getStringExtra("photoTakeType");
            showCancel = getIntent().getBooleanExtra("PHOTO_SHOW_CANCEL", true);
            // An empty extra falls back to the front side.
            if (photoTakeType.equals("")) photoTakeType = "PHOTO_TYPE_FRONT";

            // From account change, only the back arrow is shown; otherwise only the close button
            // is. Both send the user to showLeaveConfirm.
            if (fromAccountChange) {
               ImageView backButton = (ClickImageView) ArcScanNewActivity.this.findView(IdRes.iv_scan_back);
               Intrinsics.checkNotNullExpressionValue(backButton, "iv_scan_back");
               backButton.setVisibility(View.VISIBLE);
               ImageView closeButton = (ClickImageView)ArcScanNewActivity.this.findView(IdRes.iv_scan_close);
               Intrinsics.checkNotNullExpressionValue(closeButton, "iv_scan_close");
               closeButton.setVisibility(View.INVISIBLE);
            } else {
                ImageView backButton = (ClickImageView)ArcScanNewActivity.this.findView(IdRes.iv_scan_back);
                Intrinsics.checkNotNullExpressionValue(backButton, "iv_scan_back");
                backButton.setVisibility(View.INVISIBLE);
                ImageView closeButton = (ClickImageView)ArcScanNewActivity.this.findView(IdRes.iv_scan_close);
                Intrinsics.checkNotNullExpressionValue(closeButton, "iv_scan_close");
                closeButton.setVisibility(View.VISIBLE);
            }
            // Scan Status
            ViewModel model = ViewModelProviders.of(this).get(ArcScanViewModel.class);
            Intrinsics.checkNotNullExpressionValue(model, "ViewModelProviders.of(th…canViewModel::class.java)");
            viewModel = (ArcScanViewModel)model;

            // Drives the UI from the view model's status string. The hashCode switch picks a
            // candidate case and equals confirms it. Each side case runs only when the status
            // differs from scanState, so a repeated status is a no-op.
            viewModel.getStatus().observe(this, (Observer<String>) new Observer<String>() {
                @Override
                public final void onChanged(String status) {
                    if (status != null) {
                        switch (status.hashCode()) {
                            case -1665733662:   // ARC_BACK_SIDE
                                // Back side: applies blue styling and the back sample image, and
                                // blinks the notice text for 1.5 seconds. It then arms the capture
                                // timers and starts a new progress loop.
                                if (status.equals("ARC_BACK_SIDE") && !Intrinsics.areEqual((Object)getScanState(), (Object)status)) {
                                    ArcScanNewActivity.this.setScanState(status);
                                    ((TextView)ArcScanNewActivity.this.findView(IdRes.tvProgress)).setText((CharSequence)ArcScanNewActivity.this.getString(StringRes.arc_process_back));
                                    ((TextView)ArcScanNewActivity.this.findView(IdRes.tvProgress)).setBackgroundColor(ColorUtil.getColor(ArcScanNewActivity.this, ColorRes.text_blue_4ac5fd));
                                    ((TextView)ArcScanNewActivity.this.findView(IdRes.tv_arc_scan_scanning)).setTextColor(ColorUtil.getColor(ArcScanNewActivity.this, ColorRes.text_blue_4ac5fd));
                                    ((ImageView)ArcScanNewActivity.this.findView(IdRes.iv_scan)).setImageResource(DrawableRes.ic_icon_can_box_blue);
                                    ((ImageView)ArcScanNewActivity.this.findView(IdRes.iv_scan_arc_sample)).setImageResource(DrawableRes.icon_arc_back);
                                    TextView noticeView = (TextView)ArcScanNewActivity.this.findView(IdRes.tv_arc_scan_notice);
                                    Intrinsics.checkNotNullExpressionValue(noticeView, "tv_arc_scan_notice");
                                    noticeView.setVisibility(View.VISIBLE);
                                    ((TextView)ArcScanNewActivity.this.findView(IdRes.tv_arc_scan_notice)).setText((CharSequence)ArcScanNewActivity.this.getString(StringRes.arc_process_back_notice));
                                    ((TextView)ArcScanNewActivity.this.findView(IdRes.tv_arc_scan_notice)).setTextColor(ColorUtil.getColor(ArcScanNewActivity.this, ColorRes.text_blue_4ac5fd));
                                    AnimationUtil.startBlink((TextView)ArcScanNewActivity.this.findView(IdRes.tv_arc_scan_notice));
                                    (new Timer("FlickArcNotice", false)).schedule((TimerTask)(new TimerTask() {
                                        public void run() {
                                            ArcScanNewActivity.this.runOnUiThread(new Runnable() {
                                                public final void run() {
                                                    AnimationUtil.stopBlink((TextView)ArcScanNewActivity.this.findView(IdRes.tv_arc_scan_notice));
                                                }
                                            });
                                        }
                                    }), 1500L);
                        
                                    // Called after scanState is updated, because the timer tasks
                                    // read scanState when they fire to decide what to request.
                                    ArcScanNewActivity.this.scheduleTimers();
                                    handler.post((Runnable)(ArcScanNewActivity.this.new ProgressRunnable()));
                                }
                                break;
                            case -222918935:    // SCAN_COMPLETED
                                // Scan completed: the camera is stopped and a dialog that cannot
                                // be dismissed reports success.
                                if (status.equals("SCAN_COMPLETED") && !Intrinsics.areEqual((Object)getScanState(), (Object)status)) {
                                    ArcScanNewActivity.this.setScanState(status);
                                    ((TextView)ArcScanNewActivity.this.findView(IdRes.tvProgress)).setText((CharSequence)ArcScanNewActivity.this.getString(StringRes.arc_process_completed));
                                    stopCamera();
                                    // One-shot guard, so a second tap on OK before the activity
                                    // closes cannot build and send the result twice.
                                    final Ref.BooleanRef handled = new Ref.BooleanRef();
                                    handled.element = false;
                                    final Ref.ObjectRef dialog = new Ref.ObjectRef();
                        
                                    dialog.element = (NoticeDialog)(new NoticeDialog(ArcScanNewActivity.this));
                                    ((NoticeDialog)dialog.element).setTitleText(ArcScanNewActivity.this.getString(StringRes.arc_process_completed)).setContentText(ArcScanNewActivity.this.getString(StringRes.arc_process_completed_scan)).setDismissable(false).setOkButton(ArcScanNewActivity.this.getString(StringRes.tools_ok), (View.OnClickListener)(new View.OnClickListener() {
                                        public final void onClick(View it) {
                                            if (!handled.element) {
                                                ((NoticeDialog)dialog.element).dismiss();
                                                handled.element = true;
                                                Intent intent = new Intent();
                                                intent.putExtra("dateOfExpiry", ArcScanNewActivity.this.getFrontInfo().getDateOfExpiry());
                                                intent.putExtra("dateOfIssue", ArcScanNewActivity.this.getFrontInfo().getDateOfIssue());
                                                // Front and back bitmaps are each written to a new
                                                // UUID-named file by saveBitmapToFile. Setting the
                                                // result to -1 is Activity.RESULT_OK.
                                                intent.putExtra("frontImage", ArcScanNewActivity.this.saveBitmapToFile(ArcScanNewActivity.this.getFrontInfo().getImage()));
                                                intent.putExtra("backImage", ArcScanNewActivity.this.saveBitmapToFile(ArcScanNewActivity.this.getBackInfo().getImage()));
                                                intent.putExtra("arc", ArcScanNewActivity.this.getBackInfo().getArc());
                                                intent.putExtra("serial", ArcScanNewActivity.this.getBackInfo().getSerial());
                                                ArcScanNewActivity.this.setResult(-1, intent);
                                                ArcScanNewActivity.this.finish();
                                                if (ArcScanNewActivity.this.isFromAccountChange()) {
                                                    ArcScanNewActivity.this.overridePendingTransition(0, AnimRes.slide_out_right);
                                                } else {
                                                    ArcScanNewActivity.this.overridePendingTransition(0, AnimRes.slide_out_bottom);
                                                }
                                            }

                                        }
                                    })).show();
                                }
                                break;
                            case 251718138:    // ARC_FRONT_SIDE
                                // Front side: the same steps as the back side, with yellow styling
                                // and the front sample and notice.
                                if (status.equals("ARC_FRONT_SIDE") && !Intrinsics.areEqual((Object)getScanState(), (Object)status)) {
                                    ArcScanNewActivity.this.setScanState(status);
                                    ((TextView)ArcScanNewActivity.this.findView(IdRes.tvProgress)).setText((CharSequence)ArcScanNewActivity.this.getString(StringRes.arc_process_front));
                                    ((TextView)ArcScanNewActivity.this.findView(IdRes.tvProgress)).setBackgroundColor(ColorUtil.getColor(ArcScanNewActivity.this, ColorRes.text_yellow_ffd21f));
                                    ((TextView)ArcScanNewActivity.this.findView(IdRes.tv_arc_scan_scanning)).setTextColor(ColorUtil.getColor(ArcScanNewActivity.this, ColorRes.text_yellow_ffd21f));
                                    ((ImageView)ArcScanNewActivity.this.findView(IdRes.iv_scan)).setImageResource(DrawableRes.ic_icon_can_box_yellow);
                                    ((ImageView)ArcScanNewActivity.this.findView(IdRes.iv_scan_arc_sample)).setImageResource(DrawableRes.icon_arc_front);
                                    TextView noticeView = (TextView)ArcScanNewActivity.this.findView(IdRes.tv_arc_scan_notice);
                                    Intrinsics.checkNotNullExpressionValue(noticeView, "tv_arc_scan_notice");
                                    noticeView.setVisibility(View.VISIBLE);
                                    ((TextView)ArcScanNewActivity.this.findView(IdRes.tv_arc_scan_notice)).setText((CharSequence)ArcScanNewActivity.this.getString(StringRes.arc_process_front_notice));
                                    ((TextView)ArcScanNewActivity.this.findView(IdRes.tv_arc_scan_notice)).setTextColor(ColorUtil.getColor(ArcScanNewActivity.this, ColorRes.text_yellow_ffd21f));
                                    AnimationUtil.startBlink((TextView)ArcScanNewActivity.this.findView(IdRes.tv_arc_scan_notice));
                                    (new Timer("FlickArcNotice", false)).schedule((TimerTask)(new TimerTask() {
                                        public void run() {
                                            ArcScanNewActivity.this.runOnUiThread(new Runnable() {
                                                public final void run() {
                                                    AnimationUtil.stopBlink((TextView)ArcScanNewActivity.this.findView(IdRes.tv_arc_scan_notice));
                                                }
                                            });
                                        }
                                    }), 1500L);
                                    ArcScanNewActivity.this.scheduleTimers();
                                    handler.post((Runnable)(ArcScanNewActivity.this.new ProgressRunnable()));

                                }
                                break;
                            case 1775178724:    // PREPARING
                                // Preparing only updates the label and scanState. It arms no
                                // timers and starts no progress loop.
                                if (status.equals("PREPARING")) {
                                    ((TextView)ArcScanNewActivity.this.findView(IdRes.tvProgress)).setText((CharSequence)ArcScanNewActivity.this.getString(StringRes.arc_process));
                                    ArcScanNewActivity.this.setScanState(status);
                                }
                        }
                    }

                }
            });
            // Handles a front-side result: stores it, stops the scan timers, saves the images and
            // finishes with RESULT_OK.
            viewModel.getFrontResult().observe(this , (Observer<ArcFrontSide>)(new Observer<ArcFrontSide>() {
                @Override
                public final void onChanged(ArcFrontSide arcFrontSide) {
                    Logger.logDebug("arcFrontSide");
                    if (arcFrontSide != null) {
                        // Must run before the Intent is built, because the date extras are read
                        // from frontInfo and not from arcFrontSide.
                        ArcScanNewActivity.this.buildFotoapparat(arcFrontSide);
                        ArcScanNewActivity.this.cancelTimers();

                        ArcScanNewActivity.this.setFrontInfoEmpty(arcFrontSide.getDateOfBirth().equals(""));
                        Bitmap image = arcFrontSide.getImage();
                        Integer size = image != null ? Integer.valueOf(image.getWidth()) :  null;
                        // A result without an image throws a NullPointerException here, before any
                        // file is written.
                        if (size == null) {
                            Intrinsics.throwNpe();
                        }

                        // JPEG quality drops to 50 when either side reaches 1024 px. For example,
                        // 1280x720 gives 50, and 800x600 gives 90.
                        boolean isHighRes = size >= 1024;
                        image = arcFrontSide.getImage();
                        size = image != null ? Integer.valueOf(image.getHeight()) : null;
                        if (size == null) {
                            Intrinsics.throwNpe();
                        }

                        isHighRes |= size >= 1024;
                        int quality = isHighRes ? 50 : 90;
                        FileUtil.saveBitmap(arcFrontSide.getImage(), Uri.fromFile(FileUtil.getPhotoFile(ArcScanNewActivity.this, "PHOTO_TYPE_FRONT")), quality);
                        if (arcFrontSide.getSecondImage() != null) {
                            // The second and third images are always saved at quality 50, and only
                            // when they are present.
                            FileUtil.saveBitmap(arcFrontSide.getSecondImage(), Uri.fromFile(FileUtil.getPhotoFile(ArcScanNewActivity.this, "PHOTO_TYPE_FRONT2")), 50);
                        }
            
                        if (arcFrontSide.getThirdImage() != null) {
                            FileUtil.saveBitmap(arcFrontSide.getThirdImage(), Uri.fromFile(FileUtil.getPhotoFile(ArcScanNewActivity.this, "PHOTO_TYPE_FRONT3")), 50);
                        }
            
                        if (arcFrontSide.getImage() != null) {
                            Intent intent = new Intent();
                            intent.putExtra("dateOfExpiry", frontInfo.getDateOfExpiry());
                            intent.putExtra("dateOfIssue", frontInfo.getDateOfIssue());
                            intent.putExtra("dateOfBirth", frontInfo.getDateOfBirth());
                            // All three photo URIs are added, and each is the fixed FileUtil path
                            // for its type, not the UUID files from saveBitmapToFile.
                            intent.putExtra("photoUrl", Uri.fromFile(FileUtil.getPhotoFile(ArcScanNewActivity.this, "PHOTO_TYPE_FRONT")));
                            intent.putExtra("photoUrl2", Uri.fromFile(FileUtil.getPhotoFile(ArcScanNewActivity.this, "PHOTO_TYPE_FRONT2")));
                            intent.putExtra("photoUrl3", Uri.fromFile(FileUtil.getPhotoFile(ArcScanNewActivity.this, "PHOTO_TYPE_FRONT3")));
                            ArcScanNewActivity.this.setResult(-1, intent);
                            ArcScanNewActivity.this.finish();
                            if (ArcScanNewActivity.this.isFromAccountChange()) {
                                ArcScanNewActivity.this.overridePendingTransition(0, AnimRes.slide_out_right);
                            } else {
                                ArcScanNewActivity.this.overridePendingTransition(0, AnimRes.slide_out_bottom);
                            }
            
                        }
                    }
        
                }
            }));

            // Handles a back-side result: it mirrors the front handler, with the back file types,
            // the arc and serial extras, and the same 50-or-90 quality rule.
            viewModel.getBackResult().observe((LifecycleOwner)this, new Observer<ArcBackSide>() {
                @Override
                public final void onChanged(ArcBackSide arcBackSide) {
                    Logger.logDebug("arcBackSide");
                    if (arcBackSide != null) {
                        // A null result keeps the previous backInfo; the checks below then run
                        // against that earlier value.
                        ArcScanNewActivity.this.setBackInfo(arcBackSide);
                    }

                    ArcScanNewActivity.this.setBackInfoEmpty(ArcScanNewActivity.this.getBackInfo().getArc().equals(""));
                    // A result is returned only when the stored back info carries an image;
                    // otherwise the scan keeps running.
                    if (ArcScanNewActivity.this.getBackInfo().getImage() != null) {
                        Bitmap image = arcBackSide.getImage();
                        Integer size = image != null ? image.getWidth() : null;
                        if (size == null) {
                            Intrinsics.throwNpe();
                        }

                        boolean isHighRes = size >= 1024;
                        image = arcBackSide.getImage();
                        size = image != null ? image.getHeight() : null;
                        if (size == null) {
                            Intrinsics.throwNpe();
                        }

                        isHighRes |= size >= 1024;
                        int quality = isHighRes ? 50 : 90;
                        FileUtil.saveBitmap(ArcScanNewActivity.this.getBackInfo().getImage(),
                                Uri.fromFile(FileUtil.getPhotoFile(ArcScanNewActivity.this, "PHOTO_TYPE_BACK")), quality);

                        if (ArcScanNewActivity.this.getBackInfo().getSecondImage() != null) {
                            FileUtil.saveBitmap(ArcScanNewActivity.this.getBackInfo().getSecondImage(), Uri.fromFile(FileUtil.getPhotoFile(ArcScanNewActivity.this, "PHOTO_TYPE_BACK2")), 50);
                        }

                        if (ArcScanNewActivity.this.getBackInfo().getThirdImage() != null) {
                            FileUtil.saveBitmap(ArcScanNewActivity.this.getBackInfo().getThirdImage(), Uri.fromFile(FileUtil.getPhotoFile(ArcScanNewActivity.this, "PHOTO_TYPE_BACK3")), 50);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("arc", ArcScanNewActivity.this.getBackInfo().getArc());
                        intent.putExtra("sequenceNum", ArcScanNewActivity.this.getBackInfo().getSerial());
                        intent.putExtra("photoUrl", Uri.fromFile(FileUtil.getPhotoFile(ArcScanNewActivity.this, "PHOTO_TYPE_BACK")));
                        intent.putExtra("photoUrl2", Uri.fromFile(FileUtil.getPhotoFile(ArcScanNewActivity.this, "PHOTO_TYPE_BACK2")));
                        intent.putExtra("photoUrl3", Uri.fromFile(FileUtil.getPhotoFile(ArcScanNewActivity.this, "PHOTO_TYPE_BACK3")));
                        ArcScanNewActivity.this.setResult(-1, intent);
                        ArcScanNewActivity.this.finish();
                        if (ArcScanNewActivity.this.isFromAccountChange()) {
                            ArcScanNewActivity.this.overridePendingTransition(0, AnimRes.slide_out_right);
                        } else {
                            ArcScanNewActivity.this.overridePendingTransition(0, AnimRes.slide_out_bottom);
                        }
                    }
        
                }
            });


        // Hands every camera preview frame to the view model, which does the detection; this
        // activity only reacts to its LiveData.
        setPreviewCallback((Function1<Frame, Unit>)(new Function1<Frame, Unit>() {
            @Override
            public Unit invoke(Frame it) {
                Intrinsics.checkNotNullParameter(it, "it");
                ArcScanNewActivity.access$getViewModel(ArcScanNewActivity.this).processFrame(it);
                return Unit.INSTANCE;
            }
        }));

           // The first open shows an intro dialog. Its cancel action finishes with RESULT_CANCELED
           // and switchToMain true, and its begin action resets the view model and starts on the
           // front side. The Show Cancel extra decides whether cancel is offered.
           if(isFirstOpen) {
                final Ref.ObjectRef dialog = new Ref.ObjectRef();
                dialog.element = new NoticeDialog(this);
                ((NoticeDialog)dialog.element).setTitleText(getString(StringRes.dialog_new_regist_arc)).setContentText(getString(StringRes.dialog_new_regist_arc_content)).setDismissable(false).setCancelListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        ((NoticeDialog)dialog.element).dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("switchToMain", true);
                        if (ArcScanNewActivity.this.isFromAccountChange()) {
                            ArcScanNewActivity.this.setResult(0, intent);
                            ArcScanNewActivity.this.finish();
                            ArcScanNewActivity.this.overridePendingTransition(0, AnimRes.slide_out_right);
                        } else {
                            ArcScanNewActivity.this.setResult(0, intent);
                            ArcScanNewActivity.this.finish();
                            ArcScanNewActivity.this.overridePendingTransition(0, AnimRes.slide_out_bottom);
                        }

                    }
                }).setShowCancel(showCancel).setOkButton(getString(StringRes.dialog_new_regist_arc_begin), (View.OnClickListener)(new View.OnClickListener() {
                    public final void onClick(View it) {
                        ((NoticeDialog)dialog.element).dismiss();
                        ArcScanNewActivity.access$getViewModel(ArcScanNewActivity.this).reset();
                        ArcScanNewActivity.access$getViewModel(ArcScanNewActivity.this).setState(ArcScanViewModel.ScanState.STATE_FRONT_SIDE);
                    }
                })).show();
            } else {
                // On later opens scanning starts right away on the side named by photoTakeType. An
                // unknown type leaves the view model in its current state.
                String type = this.photoTakeType;
                int hash = type.hashCode();
                if (hash != 474412255) {
                   if (hash == 1826090257 && type.equals("PHOTO_TYPE_FRONT")) {
                       ArcScanViewModel scanViewModel = this.viewModel;
                      if (scanViewModel == null) {
                          Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                      }
                      scanViewModel.setState(ArcScanViewModel.ScanState.STATE_FRONT_SIDE);
                   }
                } else if (type.equals("PHOTO_TYPE_BACK")) {
                    ArcScanViewModel scanViewModel = this.viewModel;
                    if (scanViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    }
                    scanViewModel.setState(ArcScanViewModel.ScanState.STATE_BACK_SIDE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Window window = this.getWindow();
        Intrinsics.checkNotNullExpressionValue(window, "window");
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.screenBrightness = (float)-1;
        Window currentWindow = this.getWindow();
        Intrinsics.checkNotNullExpressionValue(currentWindow, "window");
        currentWindow.setAttributes(attributes);
        Logger.logDebug("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Window window = this.getWindow();
        Intrinsics.checkNotNullExpressionValue(window, "window");
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.screenBrightness = (float)1;
        Window currentWindow = this.getWindow();
        Intrinsics.checkNotNullExpressionValue(currentWindow, "window");
        currentWindow.setAttributes(attributes);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ArcScanViewModel scanViewModel = this.viewModel;
        if (scanViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        scanViewModel.setState(ArcScanViewModel.ScanState.STATE_PENDING);
        this.cancelTimers();
        Logger.logDebug("onStop");
        this.handler.removeCallbacksAndMessages((Object)null);
    }

    /**
     * Process-wide holder of the most recently created scanner activity. It lets code without a
     * reference close the screen through finishActivity. It keeps the reference until the next
     * setActivity call.
     */
    public static final class ActivityHolder {
        public static final ActivityHolder INSTANCE = new ActivityHolder();

        /**
         * Finishes the held activity if one was registered; otherwise it does nothing.
         */
        public final void finishActivity() {
            Activity current = activity;
            if (current != null) {
                current.finish();
            }

        }

        public final void setActivity(ArcScanNewActivity target) {
            activity = target;
        }

        private ActivityHolder() {
        }

        private static ArcScanNewActivity activity;
    }

    /**
     * Reflective property references, indexed by getCameraView.
     */
    static final KProperty[] properties;

    static {
        // Describes the cameraView property together with its getter signature, for the Kotlin
        // reflection runtime.
        PropertyReference1Impl cameraViewProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ArcScanNewActivity.class), "cameraView", "getCameraView()Lio/fotoapparat/view/CameraRenderer;");
        Reflection.property1(cameraViewProperty);
        properties = new KProperty[]{cameraViewProperty};
    }

    /**
     * Cancels all three timers, discarding their pending tasks. A cancelled java.util.Timer cannot
     * accept new tasks, which is why scheduleTimers always builds new Timer instances.
     */
    private final void cancelTimers() {
        if (timeoutTimer != null) timeoutTimer.cancel();
        if (photoTakeTimer != null) photoTakeTimer.cancel();
        if (idleTimer != null) idleTimer.cancel();
    }

    /**
     * Fires once after timeoutMs, created anew on each scheduleTimers call.
     */
    private Timer timeoutTimer = new Timer();
    /**
     * Arms two one-shot timers for the current side. After photoTakeDelayMs (3 s) the view model
     * is asked to take a photo. After timeoutMs (8 s), the front side requests a capture and the
     * back side restarts the scan. Both tasks run on the UI thread and do nothing once the
     * activity is destroyed or the state is neither side.
     */
    private final void scheduleTimers() {
        timeoutTimer = new Timer();
        timeoutTimer.schedule((TimerTask)(new TimerTask() {
            public void run() {
                ArcScanNewActivity.this.runOnUiThread(new Runnable() {
                    public final void run() {
                        Activity findActivity = (Activity)ArcScanNewActivity.this;
                        // Guards against timer tasks that fire after onDestroy, since Timer
                        // threads outlive the activity unless cancelled.
                        if (findActivity != null && !findActivity.isDestroyed()) {
                            String state = ArcScanNewActivity.this.getScanState();
                            int hash = state.hashCode();
                            if (hash != -1665733662) {
                                if (hash == 251718138 && state.equals("ARC_FRONT_SIDE")) {
                                    ArcScanNewActivity.access$getViewModel(ArcScanNewActivity.this).requestCapture();
                                }

                            } else if (state.equals("ARC_BACK_SIDE")) {
                                ArcScanNewActivity.access$getViewModel(ArcScanNewActivity.this).startScan();
                            }
                        }

                    }
                });
            }

        }), (long)timeoutMs);
        photoTakeTimer = new Timer();
        photoTakeTimer.schedule((TimerTask)(new TimerTask() {
            public void run() {
                ArcScanNewActivity.this.runOnUiThread(new Runnable() {
                    public final void run() {
                        Logger.logDebug("timerPhotoTake3 times up");
                        Activity findActivity = (Activity)ArcScanNewActivity.this;
                        if (findActivity != null && !findActivity.isDestroyed()) {
                            String state = ArcScanNewActivity.this.getScanState();
                            int hash = state.hashCode();
                            // Matches either side state: a non-back hash must be the front hash
                            // and string, and a back hash must be the back string.
                            if (hash != -1665733662 ? hash == 251718138 && state.equals("ARC_FRONT_SIDE") : state.equals("ARC_BACK_SIDE")) {
                                ArcScanNewActivity.access$getViewModel(ArcScanNewActivity.this).requestTakePhoto();
                            }
                        }

                    }
                });
            }
        }), (long)photoTakeDelayMs);
    }

    /**
     * Fires once after photoTakeDelayMs, created anew on each scheduleTimers call.
     */
    private Timer photoTakeTimer = new Timer();

    /**
     * Advances the progress bar in a loop. Each run adds progressStep to progress and shows
     * progress as a percentage of progressMax, then reposts itself progressStep milliseconds later
     * unless leaving is set. With 10 and 7000, a value of 3500 shows 50%. After 700 ticks the
     * value equals 7000, and the next run wraps it to 10.
     */
    private final class ProgressRunnable implements Runnable {
        public void run() {
            // The wrap check uses equality, so it depends on progressMax being a whole multiple of
            // progressStep.
            if (progress == progressMax) {
                progress = 0;
            }
            progress += progressStep;
            ((ProgressBar)findView(IdRes.pb_scan_arc)).setProgress((int)((double)progress / (double)progressMax * 100.0));
            if (!leaving) {
                handler.postDelayed((Runnable)this, (long)progressStep);
            }
        }
    }

    /**
     * Sets the progress loop constants and builds the handler on the constructing thread.
     * progressStep serves both as the increment and as the repost delay in ms.
     */
    public ArcScanNewActivity() {
        leaving = false;
        handler = new Handler();
        progressMax = 7000;
        progressStep = 10;
    }

    /**
     * Static bridge to saveBitmapToFile for code outside this class.
     */
    public static final Uri access$saveBitmapToFile(ArcScanNewActivity $this, Bitmap bitmap) {
        return $this.saveBitmapToFile(bitmap);
    }

    public static final void access$cancelTimers(ArcScanNewActivity $this) {
        $this.cancelTimers();
    }

    /**
     * Static setter for progress; the leave dialog and ProgressRunnable share this counter.
     */
    public static final void access$setProgress$p(ArcScanNewActivity $this, int value) {
        $this.progress = value;
    }

    public static final int access$getProgress$p(ArcScanNewActivity $this) {
        return $this.progress;
    }

    public static final Handler access$getHandler$p(ArcScanNewActivity $this) {
        return $this.handler;
    }

    public static final int access$getProgressStep$p(ArcScanNewActivity $this) {
        return $this.progressStep;
    }

    public static final int access$getProgressMax$p(ArcScanNewActivity $this) {
        return $this.progressMax;
    }

    /**
     * Static view model getter that throws an uninitialized-property exception when called before
     * onCreate has assigned it, or when onCreate finished early on a failed check.
     */
    public static final ArcScanViewModel access$getViewModel(ArcScanNewActivity $this) {
        ArcScanViewModel scanViewModel = $this.viewModel;
        if (scanViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }
        return scanViewModel;
    }

    /**
     * Static bridge that arms both capture timers through scheduleTimers.
     */
    public static final void access$startTimers(ArcScanNewActivity $this) {
        $this.scheduleTimers();
    }
}
