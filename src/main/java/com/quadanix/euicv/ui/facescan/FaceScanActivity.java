/*
 * Runs a front-camera face scan and returns its outcome to the calling activity as a result
 * Intent. onCreate gets the view model, passes it the "action" extra, observes its LiveData,
 * routes every preview frame to detectFace and shows a notice dialog whose OK button calls scan.
 * scan starts a looping progress bar and a 30-second timeout. Three consecutive in-area face
 * images, or a similarity above 80 once a face crop exists, end the scan with the saved full
 * image, while the timeout offers a retry or taking a photo instead. The scanning flag gates all
 * observers except the full-image one.
 */
package com.quadanix.euicv.ui.facescan;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.quadanix.euicv.R;
import app.face.frame.ArcInfoVerify;
import app.face.frame.FaceInfo;
import com.quadanix.euicv.ui.base.CameraActivity;
import app.image.util.ViewUtilsKt;
import app.face.dialog.FaceFailedDialog;
import app.face.dialog.FaceScanNoticeDialog;
import app.face.dialog.NoticeDialog;
import com.quadanix.euicv.widget.SquareImageView;
import com.quadanix.euicv.widget.SquareProgressBar;

import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.selector.LensPositionSelectorsKt;

import io.fotoapparat.view.CameraView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public final class FaceScanActivity extends CameraActivity {
    /**
     * Set once in onCreate. Every read checks it and throws the uninitialized-property exception
     * if it is still null, so no method that touches it may run before onCreate.
     */
    private FaceScanViewModel viewModel;
    /**
     * Shared by the observers: the face-image observer stores the latest in-area face crop as
     * faceImg, the full-image observer stores fullImg, and only fullImg is written to disk when
     * the scan succeeds.
     */
    private FaceInfo faceInfo;
    /**
     * Counts consecutive in-area face images. A null image with no face or an out-of-range face
     * resets it to 0, and reaching exactly 3 ends the scan; scan does not reset it. Example: face,
     * face, none, face gives 1, 2, 0, 1.
     */
    private int captureCount;
    private boolean scanning;
    /**
     * Delay in milliseconds before the timeout task in scan reports a failed validation; 30000 is
     * 30 seconds.
     */
    private int timeoutMillis;
    /**
     * Replaced with a fresh Timer on every scan call, because a java.util.Timer cannot schedule
     * new tasks once cancelled, and stopScan cancels it.
     */
    private Timer timer;

    static {
        new Companion(null);
    }

    public FaceScanActivity() {
        super();
        faceInfo = new FaceInfo(null, null, 2, null);
        scanning = false;
        timeoutMillis = 30000;
        timer = new Timer();
        // Created during construction, so it posts to the looper of the thread that builds the
        // activity; ProgressRunnable reschedules itself through it.
        handler = new Handler();
        // With a step of 50 the bar gains 1 percent every 50 milliseconds, so one sweep from 1 to
        // 100 percent takes 100 steps, about 5 seconds.
        progressMax = 5000;
        progressStep = 50;
    }

    public final int getCaptureCount() {
        return captureCount;
    }

    public final void setCaptureCount(int captureCount) {
        this.captureCount = captureCount;
    }



    public final FaceInfo getFaceInfo() {
        return faceInfo;
    }

    public final Timer getTimer() {
        return timer;
    }

    public final boolean isScanning() {
        return scanning;
    }

    public final void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    /** Hands the on-screen scan area and the screen height to the view model. */
    public final void updateScanLayout() {
        // Called on each face-image emission while scanning, so the view model's area follows the
        // current layout of the scan view. The two log lines only record its position and size.
        int[] location = ViewUtilsKt.getViewLocation((SquareProgressBar)findCachedView(R.id.iv_scan));
        timber.log.Timber.d("Scan View Position:" + location[0] + "," + location[1]);
        timber.log.Timber.d("Scan View Height:" + ((SquareProgressBar)findCachedView(R.id.iv_scan)).getHeight() + "," + ((SquareProgressBar)findCachedView(R.id.iv_scan)).getWidth());
        FaceScanViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw (RuntimeException)null;
        } else {
            // location holds left and top, and width and height give right and bottom. Example:
            // left 100, top 400 and a 600 by 600 view give Rect(100, 400, 700, 1000).
            model.setScanArea(new Rect(location[0], location[1], location[0] + ((SquareProgressBar)findCachedView(R.id.iv_scan)).getWidth(), location[1] + ((SquareProgressBar)findCachedView(R.id.iv_scan)).getHeight()));
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = this.getWindowManager();
            Intrinsics.checkExpressionValueIsNotNull(windowManager, "windowManager");
            windowManager.getDefaultDisplay().getMetrics(metrics);
            model = this.viewModel;
            if (model == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw (RuntimeException)null;
            } else {
                // Only the display height in pixels is passed, not the width.
                model.setScale(metrics.heightPixels);
            }
        }
    }

    public io.fotoapparat.view.CameraRenderer cameraView;

    /**
     * Looks each view up once and then reuses it from viewCache. A null lookup is stored too, but
     * get then returns null again, so a missing view is searched for on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected io.fotoapparat.Fotoapparat buildFotoapparat(Function1<? super Iterable<? extends LensPosition>, ? extends LensPosition> lensPosition) {
        // The caller's selector is checked for null but then ignored, so the camera always uses
        // the front lens.
        Intrinsics.checkParameterIsNotNull(lensPosition, "lensPosition");
        return super.buildFotoapparat(LensPositionSelectorsKt.front());
    }

    @Override
    public io.fotoapparat.view.CameraRenderer getCameraView() {
        // Throws the uninitialized-property exception if read before setCameraView, which onCreate
        // calls.
        io.fotoapparat.view.CameraRenderer view = cameraView;
        if(view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraView");
            throw (RuntimeException)null;
        }
        return view;
    }

    public void setCameraView(io.fotoapparat.view.CameraRenderer view) {
        Intrinsics.checkParameterIsNotNull(view, "<set-?>");
        cameraView = view;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_scan_n);

        // Scoped to this activity, so the same view model instance is returned across
        // configuration changes.
        ViewModelProvider viewModelProvider = ViewModelProviders.of(this);
        FaceScanViewModel faceScanViewModel = viewModelProvider.get(FaceScanViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(faceScanViewModel, "ViewModelProviders.of(th\u2026canViewModel::class.java]");
        viewModel = faceScanViewModel;
        // A missing "action" extra passes null to setArcInfo; an extra of any other type fails the
        // cast with a ClassCastException.
        viewModel.setArcInfo((ArcInfoVerify)getIntent().getSerializableExtra("action"));
        FaceScanViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw (RuntimeException)null;
        }

        // Similarity updates the status texts and can end the scan on a match; nothing happens
        // while scanning is false.
        model.getSimilarity().observe(this, new Observer<Double>() {
            @Override
            public final void onChanged(Double similarity) {
                if (!FaceScanActivity.this.isScanning()) {
                    return;
                }

                // Bands: above 80 is a match, 0 to 80 inclusive shows the red verifying state,
                // exactly -1 shows the failure texts, and any other negative value changes
                // nothing. Example: 85.3 matches, 80 and 42 stay red, -0.5 is ignored.
                if (similarity > 80.0D) {
                    ((SquareImageView)FaceScanActivity.this.findCachedView(R.id.iv_scan_circle)).setImageResource(R.drawable.progressbar_bg_success);
                    TextView textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_process");
                    textView.setVisibility(View.GONE);
                    textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process_notice);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_process_notice");
                    textView.setVisibility(View.GONE);
                    textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_doing");
                    textView.setVisibility(View.VISIBLE);
                    ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing)).setText(FaceScanActivity.this.getString(R.string.face_process_verify_success));
                    ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing)).setBackgroundResource(R.drawable.bg_round_green_5a873c_40_32);
                    // A match only finishes the scan once a face crop has been captured. Otherwise
                    // the green text shows and scanning continues until a crop exists and a later
                    // value above 80 arrives.
                    if (FaceScanActivity.this.getFaceInfo().getFaceImg() != null) {
                        // Cleared before the delayed finish, so similarity and face emissions
                        // during the 2-second wait return early.
                        FaceScanActivity.this.setScanning(false);
                        ((SquareImageView)FaceScanActivity.this.findCachedView(R.id.iv_scan_circle)).setImageResource(R.drawable.progressbar_bg_success);
                        textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process);
                        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_process");
                        textView.setVisibility(View.GONE);
                        textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process_notice);
                        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_process_notice");
                        textView.setVisibility(View.GONE);
                        textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing);
                        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_doing");
                        textView.setVisibility(View.VISIBLE);
                        ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing)).setText(FaceScanActivity.this.getString(R.string.face_process_verify_success));
                        ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing)).setBackgroundResource(R.drawable.bg_round_green_5a873c_40_32);
                        (new Timer("FlickArcNotice", false)).schedule(new TimerTask() {
                            // Runs after 2 seconds on the timer's own thread, so it switches to
                            // the UI thread before touching views or finishing.
                            public void run() {
                                FaceScanActivity.this.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        (new Runnable() {
                                            public final void run() {
                                                Intent intent = new Intent();
                                                FaceInfo faceInfo = FaceScanActivity.this.getFaceInfo();
                                                // Saves the full frame, not the face crop, and
                                                // returns its Uri. A missing full image is saved as
                                                // an empty file.
                                                intent.putExtra("faceImage",FaceScanActivity.saveBitmapFor(FaceScanActivity.this,faceInfo != null ? faceInfo.getFullImg() : null));
                                                intent.putExtra("useTakePhoto", false);
                                                // -1 equals Activity.RESULT_OK. It is returned on
                                                // both the scan path and the take-photo path, which
                                                // differ only in useTakePhoto and the faceImage
                                                // extra.
                                                FaceScanActivity.this.setResult(-1, intent);
                                                FaceScanActivity.this.finish();
                                                FaceScanActivity.this.overridePendingTransition(0, R.anim.slide_out_right);
                                            }
                                        }).run();
                                    }
                                });
                            }
                        }, 2000L);

                        // Runs immediately, before the delayed task. It cancels the timeout timer
                        // and the progress loop so the failure dialog cannot appear during the
                        // 2-second wait. The FlickArcNotice timer is separate and is not
                        // cancelled.
                        FaceScanActivity.this.stopScan();
                    }
                } else if (Double.compare((double)similarity, 0.0D) >= 0) {
                    // Any value from 0 to 80 lands here: the notice texts hide and the status
                    // turns red while scanning continues.
                    TextView textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_process");
                    textView.setVisibility(View.GONE);
                    textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process_notice);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_process_notice");
                    textView.setVisibility(View.GONE);
                    textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_doing");
                    textView.setVisibility(View.VISIBLE);
                    ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing)).setText(FaceScanActivity.this.getString(R.string.face_process_verifing));
                    ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing)).setBackgroundResource(R.drawable.bg_round_red_e02020_40_32);
                } else if (Intrinsics.areEqual(similarity, -1.0D)) {
                    // Exactly -1 shows the failure texts but leaves scanning, the progress bar and
                    // the timeout running.
                    TextView textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_similarity);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "tv_similarity");
                    textView.setText((CharSequence)"Validation Failed.");
                    ((SquareImageView)FaceScanActivity.this.findCachedView(R.id.iv_scan_circle)).setImageResource(R.drawable.progressbar_bg_faild);
                    textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_doing");
                    textView.setVisibility(View.GONE);
                    ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process)).setText(FaceScanActivity.this.getString(R.string.face_process_verify_faild));
                    textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process_notice);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_process_notice");
                    textView.setVisibility(View.GONE);
                }

            }
        });
        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw (RuntimeException)null;
        } else {
            // Called for each face-image result from detectFace. It refreshes the scan area first,
            // then shows the prompt texts that the branches below adjust.
            model.getFaceImage().observe(this, new Observer<Bitmap>() {
                @Override
                public final void onChanged(final Bitmap progressImage) {
                    if (!FaceScanActivity.this.isScanning()) {
                        return;
                    }

                    timber.log.Timber.d("progressImage.observe");
                    FaceScanActivity.this.updateScanLayout();
                    TextView promptView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process);
                    Intrinsics.checkExpressionValueIsNotNull(promptView, "tv_face_scan_process");
                    promptView.setVisibility(View.VISIBLE);
                    promptView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process_notice);
                    Intrinsics.checkExpressionValueIsNotNull(promptView, "tv_face_scan_process_notice");
                    promptView.setVisibility(View.VISIBLE);
                    TextView textView;
                    // A null image with no face shows the notice texts and resets the count; a
                    // face out of the scan area resets it too. Only a face inside the area is
                    // counted and becomes the face crop.
                    if (progressImage == null && !FaceScanActivity.getViewModel(FaceScanActivity.this).isOutOfRange()) {
                        ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process)).setText(FaceScanActivity.this.getString(R.string.face_process_verifing_notice_title));
                        ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process_notice)).setText(FaceScanActivity.this.getString(R.string.face_process_verifing_notice_content));
                        textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing);
                        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_doing");
                        textView.setVisibility(View.VISIBLE);
                        ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing)).setText(FaceScanActivity.this.getString(R.string.face_process_verifing));
                        FaceScanActivity.this.setCaptureCount(0);
                    } else {
                        // Out of range takes priority over an image: even a non-null crop is
                        // discarded and the count reset when isOutOfRange is true.
                        if (FaceScanActivity.getViewModel(FaceScanActivity.this).isOutOfRange()) {
                            ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process)).setText(FaceScanActivity.this.getString(R.string.face_process_unverify));
                            ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process_notice)).setText(FaceScanActivity.this.getString(R.string.face_process_unverify_notice));
                            TextView doingView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing);
                            Intrinsics.checkExpressionValueIsNotNull(doingView, "tv_face_scan_doing");
                            doingView.setVisibility(View.VISIBLE);
                            ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing)).setText(FaceScanActivity.this.getString(R.string.face_process_verifing));
                            ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing)).setBackgroundResource(R.drawable.bg_round_red_e02020_40_32);
                            FaceScanActivity.this.setCaptureCount(0);
                        } else {
                            // Reached only for a non-null image inside the area. The prompt texts
                            // hide again and the status stays red until the count reaches 3.
                            textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process);
                            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_process");
                            textView.setVisibility(View.GONE);
                            textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process_notice);
                            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_process_notice");
                            textView.setVisibility(View.GONE);
                            TextView doingView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing);
                            Intrinsics.checkExpressionValueIsNotNull(doingView, "tv_face_scan_doing");
                            doingView.setVisibility(View.VISIBLE);
                            ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing)).setText(FaceScanActivity.this.getString(R.string.face_process_verifing));
                            ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing)).setBackgroundResource(R.drawable.bg_round_red_e02020_40_32);
                            // Only this branch increments the count and keeps the crop, so faceImg
                            // holds the most recent in-area face.
                            FaceScanActivity.this.setCaptureCount(FaceScanActivity.this.getCaptureCount() + 1);
                            timber.log.Timber.d("拍到照片了:" + FaceScanActivity.this.getCaptureCount());
                            FaceScanActivity.this.getFaceInfo().setFaceImg(progressImage);
                        }
                    }

                    // Equality, not >=, is enough because scanning is cleared in the same step, so
                    // later emissions return early and the count stops at 3.
                    if (FaceScanActivity.this.getCaptureCount() == 3) {
                        if (FaceScanActivity.this.getTimer() != null) {
                            // Cancels the 30-second timeout so the failure dialog cannot follow a
                            // success.
                            FaceScanActivity.this.getTimer().cancel();
                        }

                        // Ends this run before the 1.5-second delay, so the notice is scheduled
                        // once per run.
                        FaceScanActivity.this.setScanning(false);
                        ((SquareImageView)FaceScanActivity.this.findCachedView(R.id.iv_scan_circle)).setImageResource(R.drawable.progressbar_bg_success);
                        ((SquareProgressBar)FaceScanActivity.this.findCachedView(R.id.iv_scan)).setVisibility(View.GONE);
                        textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process);
                        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_process");
                        textView.setVisibility(View.GONE);
                        textView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process_notice);
                        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_face_scan_process_notice");
                        textView.setVisibility(View.GONE);
                        TextView doingView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing);
                        Intrinsics.checkExpressionValueIsNotNull(doingView, "tv_face_scan_doing");
                        doingView.setVisibility(View.VISIBLE);
                        ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing)).setText(FaceScanActivity.this.getString(R.string.face_process_verify_success));
                        ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing)).setBackgroundResource(R.drawable.bg_round_green_5a873c_40_32);
                        (new Timer("FlickArcNotice", false)).schedule(new TimerTask() {
                            // After 1.5 seconds a non-dismissable notice appears, and the result
                            // is sent only when its OK button is pressed.
                            public void run() {
                                FaceScanActivity.this.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        (new Runnable() {
                                            public final void run() {
                                                (new NoticeDialog(FaceScanActivity.this))
                                                        .setTitleText(FaceScanActivity.this.getString(R.string.face_scan))
                                                        .setContentText(FaceScanActivity.this.getString(R.string.dialog_face_scan_success))
                                                        .setDismissable(false)
                                                        .setOkButton(FaceScanActivity.this.getString(R.string.tools_ok)
                                                                ,new View.OnClickListener() {
                                                            // Runs on the UI thread from the dialog button, so
                                                            // no thread switch is needed here.
                                                            public final void onClick(View it) {
                                                                Intent intent = new Intent();
                                                                FaceInfo faceInfo = FaceScanActivity.this.getFaceInfo();
                                                                // Same result as the similarity path: the saved full
                                                                // image under faceImage, with useTakePhoto false.
                                                                intent.putExtra("faceImage",FaceScanActivity.saveBitmapFor(FaceScanActivity.this,faceInfo != null ? faceInfo.getFullImg() : null));
                                                                intent.putExtra("useTakePhoto", false);
                                                                FaceScanActivity.this.setResult(-1, intent);
                                                                FaceScanActivity.this.finish();
                                                                FaceScanActivity.this.overridePendingTransition(0, R.anim.slide_out_right);
                                                            }
                                                        }).show();
                                            }
                                        }).run();
                                    }
                                });
                            }
                        }, 1500L);
                    }
                }
            });
            model = this.viewModel;
            if (model == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw (RuntimeException)null;
            } else {
                // Only updates the similarity label and resets the circle image; it neither ends
                // the scan nor changes the counter.
                model.getSuccess().observe(this, new Observer<Boolean>() {
                    @Override
                    public final void onChanged(Boolean isValidating) {
                        if (!FaceScanActivity.this.isScanning()) {
                            return;
                        }

                        Intrinsics.checkExpressionValueIsNotNull(isValidating, "isValidating");
                        if (isValidating) {
                            TextView similarityView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_similarity);
                            Intrinsics.checkExpressionValueIsNotNull(similarityView, "tv_similarity");
                            similarityView.setText((CharSequence)"Validating...");
                        } else {
                            TextView similarityView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_similarity);
                            Intrinsics.checkExpressionValueIsNotNull(similarityView, "tv_similarity");
                            similarityView.setText((CharSequence)"Validating...False");
                        }

                        ((SquareImageView)FaceScanActivity.this.findCachedView(R.id.iv_scan_circle)).setImageResource(R.drawable.progressbar_bg);
                    }
                });
                model = this.viewModel;
                if (model == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw (RuntimeException)null;
                } else {
                    // Not gated by scanning, so fullImg keeps following the latest full frame even
                    // after a scan ends. Whatever is stored when a result is built is what gets
                    // saved.
                    model.getFullImage().observe(this, new Observer<Bitmap>() {
                        @Override
                        public final void onChanged(Bitmap fullImage) {
                            timber.log.Timber.d("RETURN");
                            FaceInfo faceInfo = FaceScanActivity.this.getFaceInfo();
                            if(faceInfo != null) {
                                faceInfo.setFullImg(fullImage);
                            }
                        }
                    });
                    // The camera is built in onStart, so its view and frame callback are set
                    // here: every preview frame goes to detectFace on the view model, which feeds
                    // the LiveData observed above.
                    setCameraView((CameraView) findCachedView(R.id.cvSurface));
                    setPreviewCallback(new DetectFaceReference(model));
                    // The holder lets the click listener reach the dialog it belongs to. The
                    // progress and timeout start from this dialog's OK button.
                    Ref.ObjectRef dialogRef = new Ref.ObjectRef();
                    dialogRef.element = (new FaceScanNoticeDialog(this));
                    ((FaceScanNoticeDialog)dialogRef.element).setDismissable(false).setOkListener(FaceScanActivity.this.getString(R.string.camera_takephoto_arc_self_take), new View.OnClickListener() {
                        public final void onClick(View it) {
                            ((FaceScanNoticeDialog) dialogRef.element).dismiss();
                            FaceScanActivity.this.scan();
                        }
                    }).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress loop and the timeout so neither reaches the views of a destroyed
        // activity; cancelling a Timer again has no further effect.
        this.stopScan();
    }

    /** Starts face detection on the camera preview with a timeout that reports a failed validation. */
    public final void scan() {
        // Starts false so frames before OK are ignored; success and timeout clear it again, and
        // all observers ignore emissions while it is false.
        this.scanning = true;
        ((SquareProgressBar)findCachedView(R.id.iv_scan)).setVisibility(View.VISIBLE);
        ((SquareImageView)findCachedView(R.id.iv_scan_circle)).setImageResource(R.drawable.progressbar_bg);
        // The progress loop continues from the last progress value rather than from zero, because
        // nothing resets it between runs.
        handler.post(progressRunnable);
        this.timer = new Timer();
        long delay = (long)this.timeoutMillis;
        // Fires once after timeoutMillis on the timer thread, and the UI work is posted back with
        // runOnUiThread.
        this.timer.schedule((TimerTask)(new TimerTask() {
            public void run() {
                FaceScanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        (new Runnable() {
                            public final void run() {
                                timber.log.Timber.d("faceInfo.faceImg:" + (FaceScanActivity.this.getFaceInfo().getFaceImg() != null ? FaceScanActivity.this.getFaceInfo().getFaceImg().getHeight() : null));
                                timber.log.Timber.d("Validation - 2");
                                TextView similarityView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_similarity);
                                Intrinsics.checkExpressionValueIsNotNull(similarityView, "tv_similarity");
                                similarityView.setText((CharSequence)"Validation Failed.");
                                ((SquareImageView)FaceScanActivity.this.findCachedView(R.id.iv_scan_circle)).setImageResource(R.drawable.progressbar_bg_faild);
                                TextView doingView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_doing);
                                Intrinsics.checkExpressionValueIsNotNull(doingView, "tv_face_scan_doing");
                                doingView.setVisibility(View.GONE);
                                ((TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process)).setText(FaceScanActivity.this.getString(R.string.face_process_verify_faild));
                                TextView noticeView = (TextView)FaceScanActivity.this.findCachedView(R.id.tv_face_scan_process_notice);
                                Intrinsics.checkExpressionValueIsNotNull(noticeView, "tv_face_scan_process_notice");
                                noticeView.setVisibility(View.GONE);
                                // Cleared before the dialog, so later face and similarity
                                // emissions no longer change the screen.
                                setScanning(false);
                                ((SquareProgressBar)findCachedView(R.id.iv_scan)).setVisibility(View.GONE);
                                // OK dismisses the dialog and calls scan again, which creates a
                                // new timer. Cancel returns RESULT_OK with useTakePhoto true and
                                // no faceImage extra.
                                Ref.ObjectRef dialogRef = new Ref.ObjectRef();
                                dialogRef.element = (new FaceFailedDialog(FaceScanActivity.this));
                                ((FaceFailedDialog)dialogRef.element).setOkListener(new View.OnClickListener() {
                                    public final void onClick(View it) {
                                        ((FaceFailedDialog)dialogRef.element).dismiss();
                                        FaceScanActivity.this.scan();
                                    }
                                }).setCancelListener(new View.OnClickListener() {
                                    public final void onClick(View it) {
                                        ((FaceFailedDialog) dialogRef.element).dismiss();
                                        android.content.Intent intent = new android.content.Intent();
                                        intent.putExtra("useTakePhoto", true);
                                        FaceScanActivity.this.setResult(-1, intent);
                                        FaceScanActivity.this.finish();
                                        FaceScanActivity.this.overridePendingTransition(0, R.anim.dialog_fadeout);
                                    }
                                }).setDismissable(false).show();
                                // Runs inside the timer's own task. Timer.cancel lets the running
                                // task finish, so this only discards the spent timer and stops the
                                // progress loop.
                                FaceScanActivity.this.stopScan();
                            }
                        }).run();
                    }
                });
            }
        }), delay);
    }

    /**
     * Used on success, timeout and destruction. It hides the bar, drops any pending
     * ProgressRunnable post and cancels the current timer, which scan must replace before it can
     * schedule again.
     */
    public final void stopScan() {
        ((SquareProgressBar)findCachedView(R.id.iv_scan)).setVisibility(View.GONE);
        handler.removeCallbacks(progressRunnable);
        timer.cancel();
    }

    public final void onClick(View view) {
        // A null view, or an id other than the back and close buttons, does nothing. Back slides
        // out to the right; close slides out through the bottom.
        Integer id = view != null ? view.getId() : null;
        if (id != null && id == R.id.iv_scan_face_back) {
            finish();
            overridePendingTransition(0, R.anim.slide_out_right);
        } else {
            if (id != null) {
                if (id == R.id.iv_scan_face_close) {
                    finish();
                    overridePendingTransition(0, R.anim.slide_out_bottom);
                    return;
                }
            }
        }

    }

    /** Writes the bitmap as a JPEG into the app's private "images" directory. */
    private final Uri saveBitmap(Bitmap bitmap) {
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        // getDir creates the private "images" directory if needed, and a random UUID name gives
        // each save its own file.
        File file = contextWrapper.getDir("images",MODE_PRIVATE);
        file =new File(file,UUID.randomUUID()+".jpg");

        try{
            FileOutputStream stream = new FileOutputStream(file);
            // A null bitmap still leaves an empty file behind, and its Uri is returned like any
            // other.
            if(bitmap != null) {
                // Quality 100 is the highest JPEG quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream);
            }
            stream.flush();
            stream.close();

        }catch (IOException e) {
            e.printStackTrace();
        }
        // Parsing a bare absolute path gives a Uri with no scheme whose path is the file path.
        Uri savedImageURI = Uri.parse(file.getAbsolutePath());
        return savedImageURI;
    }

    /** Advances the scan progress bar in a loop and reschedules itself. */
    private final class ProgressRunnable implements Runnable {
        public void run() {
            // Wraps back to 0 on reaching the maximum. With step 50 and max 5000 the value lands
            // exactly on 5000, so the equality check matches.
            if (FaceScanActivity.this.progress == FaceScanActivity.this.progressMax) {
                FaceScanActivity.this.progress = 0;
            }

            // Example: progress 2450 becomes 2500, shown as 2500 / 5000 * 100 = 50 percent.
            FaceScanActivity.this.progress += FaceScanActivity.this.progressStep;
            ((SquareProgressBar)FaceScanActivity.this.findCachedView(R.id.iv_scan)).setProgress((int)((double)FaceScanActivity.this.progress / (double)FaceScanActivity.this.progressMax * (double) 100));
            // Reposts itself every progressStep milliseconds until stopScan removes it from the
            // handler.
            FaceScanActivity.this.handler.postDelayed((Runnable)this, (long)FaceScanActivity.this.progressStep);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
    /**
     * Maps view ids to views for findCachedView and is created on first use.
     */
    private HashMap viewCache;

    /**
     * The result-building tasks call the private saveBitmap through this method.
     */
    public static final Uri saveBitmapFor(FaceScanActivity $this,Bitmap bitmap){
        return $this.saveBitmap(bitmap);
    }
    public static final int getProgress(FaceScanActivity $this) {
        return $this.progress;
    }

    public static final void setProgress(FaceScanActivity $this,int progress) {
        $this.progress = progress;
    }

    public static final Handler getHandler(FaceScanActivity $this) {
        return $this.handler;
    }

    public static final int getProgressStep(FaceScanActivity $this) {
        return $this.progressStep;
    }

    public static final int getProgressMax(FaceScanActivity $this) {
        return $this.progressMax;
    }
    private int progress;
    private final Handler handler;
    /**
     * A single instance, so removeCallbacks in stopScan matches the object that scan posts.
     */
    private final ProgressRunnable progressRunnable = new ProgressRunnable();
    private int progressMax;
    private int progressStep;

    /**
     * Used by the face-image observer. Like every other viewModel read, it throws if onCreate has
     * not set the view model.
     */
    public static final FaceScanViewModel getViewModel(FaceScanActivity $this) {
        FaceScanViewModel viewModel = $this.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw (RuntimeException)null;
        }

        return viewModel;
    }

}
