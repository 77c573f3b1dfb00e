/*
 * Shows a photo loaded from a file, with an OK button and a retake action, and builds on
 * MessageDialog. Chained setters store the texts, listeners and file. populate applies them at the
 * end of onCreate, which Dialog runs on the first show, so values set later do not reach the
 * views. Without a caller listener, each action only dismisses the dialog.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;

import java.io.File;

/**
 * 確認ARC對話框
 */
public class ConfirmArcDialog extends MessageDialog implements View.OnClickListener {

    public Button okButton;
    public TextView retakeView;
    public ImageView photoView;
    private View.OnClickListener okListener;
    private String okText;
    private View.OnClickListener retakeListener;
    private String retakeText;
    /**
     * Loaded into photoView by populate.
     */
    private File photoFile;

    public Activity activity;

    public ConfirmArcDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
    }

    public ConfirmArcDialog setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
        return this;
    }

    public ConfirmArcDialog setRetakeButton(String text, View.OnClickListener listener) {
        this.retakeText = text;
        this.retakeListener = listener;
        return this;
    }

    public ConfirmArcDialog setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        return this;
    }

    public ConfirmArcDialog setOkButton(String text, View.OnClickListener listener) {
        this.okText = text;
        this.okListener = listener;
        return this;
    }

    protected void populate() {
        okButton.setText(okText);
        retakeView.setText(retakeText);
        // Skips both the memory cache and the disk cache, so the image is read from the file on
        // every load. A photo rewritten at the same path therefore never comes from a cached copy.
        Glide.with(activity).load(photoFile).apply(new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
        ).into(photoView);
        // A caller listener takes over the click completely, so it must also dismiss the dialog if
        // the dialog should close.
        if (okListener != null) {
            okButton.setOnClickListener(okListener);
        } else {
            okButton.setOnClickListener(this);
        }
        if (retakeListener != null) {
            retakeView.setOnClickListener(retakeListener);
        } else {
            retakeView.setOnClickListener(this);
        }
    }

    @Override
    public void dismiss() {
        // Guarded, so a repeated dismiss, or a dismiss before show, does nothing.
        if (activity != null && isShowing()) {
            super.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // Reached only for actions that have no caller listener; either action just closes the
        // dialog.
        switch (v.getId()) {
            case R.id.btn_dialog_confirm_arc_ok:
            case R.id.tv_dialog_confirm_arc_retake:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window starts non-focusable and copies the activity's system UI visibility flags;
        // show clears the flag later.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        setContentView(R.layout.dialog_confirm_arc);
        okButton = (Button) findViewById(R.id.btn_dialog_confirm_arc_ok);
        retakeView = (TextView) findViewById(R.id.tv_dialog_confirm_arc_retake);
        photoView=findViewById(R.id.iv_dialog_confirm_arc_photo);
        this.populate();
    }


    @Override
    public void show() {
        // Does nothing if there is no activity, if the activity is finishing or if the dialog is
        // already showing. Otherwise it removes the non-focusable flag after showing, so the
        // window can take input focus.
        if (activity != null && !activity.isFinishing() && !isShowing()) {
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
