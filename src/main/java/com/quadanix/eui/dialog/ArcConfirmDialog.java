/*
 * Shows a full-width dialog with a photo loaded from a file and two buttons, each labeled and
 * wired through the chained setters. The setters only store values. onCreate runs on the first
 * show(), inflates the layout and calls bindContent to push those values into the views, so they
 * must be set before showing. When a button has no listener, the dialog handles the click itself
 * and simply dismisses. It also inherits the loading and message helpers of MessageDialog.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;

import java.io.File;

public class ArcConfirmDialog extends MessageDialog implements android.view.View.OnClickListener {

    public Activity activity;
    public Button okButton;
    public Button retakeButton;

    public ImageView photoView;

    private String okText;
    private String retakeText;

    private File photoFile;

    private View.OnClickListener okListener;
    private View.OnClickListener retakeListener;

    public ArcConfirmDialog(Activity a) {
        super(a, R.style.MyDialog);
        this.activity = a;
    }

    public ArcConfirmDialog setPhotoFile(File f) {
        this.photoFile = f;
        return this;
    }

    public ArcConfirmDialog setRetake(String name, View.OnClickListener l) {
        this.retakeText = name;
        this.retakeListener = l;
        return this;
    }

    /**
     * Passing false stops both the back key and taps outside the window from closing the dialog.
     */
    public ArcConfirmDialog setDismissable(boolean d) {

        this.setCancelable(d);
        this.setCanceledOnTouchOutside(d);

        return this;

    }

    protected void bindContent() {

        this.okButton.setText(this.okText);
        this.retakeButton.setText(this.retakeText);

        // Both caches are bypassed so the image is decoded from the file on each load; if the same
        // file is overwritten, for example after a retake, the old picture is not served from
        // cache.
        RequestOptions requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(activity)
                .load(this.photoFile)
                .apply(requestOptions)
                .into(this.photoView);

        // A caller's listener replaces the default completely, so it must dismiss the dialog
        // itself if the dialog should close.
        if (this.okListener != null) {
            this.okButton.setOnClickListener(this.okListener);
        } else {
            this.okButton.setOnClickListener(this);
        }

        if (this.retakeListener != null) {
            this.retakeButton.setOnClickListener(this.retakeListener);
        } else {
            this.retakeButton.setOnClickListener(this);
        }

    }
    public ArcConfirmDialog setOk(String name, View.OnClickListener l) {
        this.okText = name;
        this.okListener = l;
        return this;
    }

    @Override
    public void dismiss() {
        // Returns quietly when already hidden, so a second dismiss from both a listener and
        // onClick has no effect.
        if (activity == null || !isShowing()) {
            return;
        }

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_arc_confirm_ok:
            case R.id.btn_dialog_arc_confirm_retake:
                this.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );

        // Overrides the window width from the theme with MATCH_PARENT so the dialog spans the full
        // width.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = width;
        this.getWindow().setAttributes(lp);

        this.setContentView(R.layout.dialog_arc_confirm);

        this.okButton = (Button) findViewById(R.id.btn_dialog_arc_confirm_ok);
        this.retakeButton = (Button) findViewById(R.id.btn_dialog_arc_confirm_retake);
        this.photoView = (ImageView) findViewById(R.id.iv_dialog_arc_confirm_photo);

        this.bindContent();
    }

    @Override
    public void show() {
        // Skips showing when the host activity is finishing or when this dialog is already
        // visible.
        if (activity == null || activity.isFinishing() || isShowing()) {
            return;
        }

        super.show();
        // On the first call super.show() runs onCreate, which sets the non-focusable flag;
        // clearing it only afterwards lets the window take focus and key input once it is on
        // screen.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
