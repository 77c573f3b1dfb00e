/*
 * Shows a general notice with a title, a message, an OK button and an optional cancel view.
 * Setters store texts, listeners and the showCancel flag in fields, and onCreate applies them once
 * through updateViews after looking up the views. The cancel view appears only when a cancel
 * listener exists and showCancel is still true. Visibility and focus handling in show(), dismiss()
 * and onCreate match the other dialogs in this package.
 */
package app.face.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.face.scan.R;

public class NoticeDialog extends Dialog implements View.OnClickListener {

    public Button okButton;
    public TextView titleView;
    public TextView contentView;
    public TextView cancelView;

    private View.OnClickListener cancelListener = null;
    private View.OnClickListener okListener;


    private String titleText;
    private String contentText;
    private String okText;
    private boolean showCancel = true;

    public Activity activity;

    /**
     * Title and message default to the scan-failure strings, while the OK label starts empty, so
     * the button stays blank until setOkButton sets a label.
     */
    public NoticeDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        titleText = activity.getResources().getString(R.string.dialog_face_scan_faild);
        contentText = activity.getResources().getString(R.string.dialog_face_scan_faild_content);
        okText = "";

    }

    public NoticeDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }


    public NoticeDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public NoticeDialog setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }


    protected void updateViews() {
        titleView.setText(titleText);
        contentView.setText(contentText);

        okButton.setText(okText);
        okButton.setOnClickListener(okListener == null ? this : okListener);

        // Both conditions must hold; for example, setCancelListener(l) followed by
        // setShowCancel(false) leaves the cancel view GONE, and showCancel alone without a
        // listener also hides it.
        cancelView.setVisibility(cancelListener != null && showCancel ? View.VISIBLE : View.GONE);
        // When the view is hidden it still gets a listener, so the fallback to this dialog only
        // matters if visibility is changed elsewhere.
        cancelView.setOnClickListener(cancelListener == null ? this : cancelListener);

    }


    /**
     * Label and listener are set together and take effect only if called before the dialog is
     * created.
     */
    public NoticeDialog setOkButton(String okText, View.OnClickListener listener) {
        this.okText = okText;
        this.okListener = listener;
        return this;
    }

    public NoticeDialog setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
        return this;
    }

    public NoticeDialog setDismissable(boolean dismissAble) {
        setCancelable(dismissAble);
        setCanceledOnTouchOutside(dismissAble);
        return this;
    }

    @Override
    public void dismiss() {
        // Calling this when not showing, or without an activity, does nothing.
        if (activity != null && isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Non-focusable during creation so the copied system UI visibility holds while the window
        // is added; show() clears the flag afterwards.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        setContentView(R.layout.dialog_notice);
        okButton = findViewById(R.id.btn_dialog_ok);
        titleView = findViewById(R.id.tv_dialog_title);
        contentView = findViewById(R.id.tv_dialog_content);
        cancelView = findViewById(R.id.tv_dialog_cancel);
        updateViews();
    }

    @Override
    public void show() {
        if (activity != null && !isShowing()) {
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
