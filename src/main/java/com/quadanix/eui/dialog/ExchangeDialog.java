/*
 * Shows one message with an OK button and a cancel text. OK runs the caller's listener if one was
 * set, and otherwise both controls just dismiss the dialog. The chained setters only store values,
 * which onCreate reads once through bindViews, so they must be called before the first show.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quadanix.eui.R;

public class ExchangeDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    private Button okButton;
    private TextView cancelView;
    private View.OnClickListener okListener;
    /**
     * Starts empty, so the content view gets an empty string, not null, when setMessage is never
     * called.
     */
    private String message = "";
    private TextView contentView;

    public ExchangeDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
    }

    public ExchangeDialog setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
        return this;
    }

    public ExchangeDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ExchangeDialog setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        return this;
    }

    /**
     * Runs only from onCreate, so setter calls made after the first show never reach the views. A
     * custom OK listener fully replaces the default dismiss, so it must close the dialog itself.
     */
    protected void bindViews() {
        contentView.setText(message);
        if (okListener != null) {
            okButton.setOnClickListener(okListener);
        } else {
            okButton.setOnClickListener(this);
        }
        cancelView.setOnClickListener(this);
    }

    @Override
    public void show() {
        // Skipping an already showing dialog stops a second show call from re-running the
        // focus-flag change.
        if (activity != null && !isShowing()) {
            super.show();
            //恢复可获取焦点
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }


    @Override
    public void dismiss() {
        // Dismissing only while showing makes repeated dismiss calls harmless.
        if (activity != null && isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both IDs fall through to dismiss; the OK case is reached only when no custom
            // listener was bound.
            case R.id.button_ok:
            case R.id.text_view_cancle:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);


        // 设置窗口颜色透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Copies the host activity's system UI visibility flags to the dialog window, and needs a
        // non-null activity.
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        setContentView(R.layout.dialog_exchange);
        this.contentView = this.findViewById(R.id.text_view_content);
        this.okButton = this.findViewById(R.id.button_ok);
        this.cancelView = this.findViewById(R.id.text_view_cancle);
        this.bindViews();
    }
}
