/*
 * Shows a title, a scrollable message, an OK button and a cancel action that can be hidden, and
 * lets the caller choose the OK button's background drawable. The chained setters only store
 * values. populate, called at the end of onCreate when Dialog is first shown, pushes them into the
 * views, so every setter belongs before the first show. Each action dismisses the dialog unless
 * the caller gave it a listener, which then replaces that default.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quadanix.eui.R;

/**
 * 確認對話框
 */
public class ConfirmDialog extends MessageDialog implements View.OnClickListener {

    public Button okButton;
    public TextView contentView;
    public TextView titleView;
    public TextView cancelView;
    private String titleText;
    private String contentText;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private String okText;
    private String cancelText;
    private boolean hideCancel;
    public Activity activity;
    /**
     * Drawable resource for the OK button; it keeps the constructor's default until
     * setBackgroundRes replaces it.
     */
    private int backgroundRes;

    public ConfirmDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.hideCancel = false;
        this.activity = activity;
        backgroundRes = R.drawable.background_btn_red_18;
    }

    public ConfirmDialog setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        return this;
    }

    /**
     * Changes only the label and leaves the cancel listener as it is, whereas setCancelButton sets
     * both.
     */
    public ConfirmDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmDialog setCancelButton(String text, View.OnClickListener listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    /**
     * When true, populate sets the cancel view to GONE, so it takes no layout space; it still gets
     * a listener.
     */
    public ConfirmDialog setHideCancel(boolean hideCancel) {
        this.hideCancel = hideCancel;
        return this;
    }

    public ConfirmDialog setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public ConfirmDialog setOkButton(String text, View.OnClickListener listener) {
        this.okText = text;
        this.okListener = listener;
        return this;
    }

    public ConfirmDialog setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        return this;
    }

    public ConfirmDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    protected void populate() {
        okButton.setBackgroundResource(backgroundRes);
        titleView.setText(titleText);
        contentView.setText(contentText);
        okButton.setText(okText);
        cancelView.setText(cancelText);
        // A custom listener replaces the dismiss default, so it must close the dialog itself when
        // the dialog should close.
        if (okListener != null) {
            okButton.setOnClickListener(okListener);
        } else {
            okButton.setOnClickListener(this);
        }
        if (cancelListener != null) {
            cancelView.setOnClickListener(cancelListener);
        } else {
            cancelView.setOnClickListener(this);
        }
        cancelView.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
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
        // Reached only for actions without a caller listener; either of them just closes the
        // dialog.
        switch (v.getId()) {
            case R.id.btn_dialog_ok:
            case R.id.tv_dialog_cancle:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window starts non-focusable and copies the activity's system UI visibility flags;
        // show removes the flag once the window is up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        setContentView(R.layout.dialog_confirm);
        okButton = (Button) this.findViewById(R.id.btn_dialog_ok);
        cancelView = (TextView) this.findViewById(R.id.tv_dialog_cancle);
        titleView = (TextView) this.findViewById(R.id.tv_dialog_title);
        contentView = (TextView) this.findViewById(R.id.tv_dialog_content);
        // Lets the message scroll inside its own view when the text is longer than the view can
        // show.
        contentView.setMovementMethod(new ScrollingMovementMethod());
        // Runs after every view is found, because populate writes to all of them.
        this.populate();
    }


    @Override
    public void show() {
        // Does nothing if there is no activity, if the activity is finishing or if the dialog is
        // already showing. After showing, it clears the non-focusable flag so the window can take
        // input focus.
        if (activity != null && !activity.isFinishing() && !isShowing()) {
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
