/*
 * Shows a modal notice after a failed face scan, with a title, a message, an OK button and a
 * cancel text view. The constructor loads default texts from string resources, and the chainable
 * setters only store new texts and listeners in fields. onCreate inflates the layout, looks up the
 * four views and calls updateViews to copy the stored values onto them. Because that copy happens
 * only at creation, setters must run before the first show() for their values to appear. show()
 * and dismiss() only act when the activity is set and the showing state matches.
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

public class FaceFailedDialog extends Dialog implements View.OnClickListener {

    public Button okButton;
    public TextView cancelView;

    public TextView titleView;
    public TextView contentView;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    private String titleText;
    private String contentText;
    private String okText;
    private String cancelText;

    public Activity activity;

    /**
     * Reads all four default strings through the activity's resources, so the activity must not be
     * null.
     */
    public FaceFailedDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        titleText = activity.getResources().getString(R.string.dialog_face_scan_faild);
        contentText = activity.getResources().getString(R.string.dialog_face_scan_faild_content);
        okText = activity.getResources().getString(R.string.dialog_face_scan_faild_retry);
        cancelText = activity.getResources().getString(R.string.dialog_face_scan_faild_photo);

    }

    public FaceFailedDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public FaceFailedDialog setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
        return this;
    }

    public FaceFailedDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public FaceFailedDialog setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }


    /**
     * Runs only from onCreate, so later setter calls never reach the views; a null listener falls
     * back to this dialog, whose onClick does nothing, so that view's click neither acts nor
     * closes the dialog.
     */
    protected void updateViews() {
        titleView.setText(titleText);
        contentView.setText(contentText);

        okButton.setText(okText);
        cancelView.setText(cancelText);


        okButton.setOnClickListener(okListener == null ? this : okListener);
        cancelView.setOnClickListener(cancelListener == null ? this : cancelListener);
    }


    public FaceFailedDialog setOkButton(String okText, View.OnClickListener listener) {
        this.okListener = listener;
        this.okText = okText;
        return this;
    }

    public FaceFailedDialog setCancelButton(String cancelText, View.OnClickListener listener) {
        this.cancelListener = listener;
        this.cancelText = cancelText;
        return this;
    }


    /**
     * One flag drives both the back key and outside taps, so neither can close the dialog on its
     * own.
     */
    public FaceFailedDialog setDismissable(boolean dismissAble) {
        setCancelable(dismissAble);
        setCanceledOnTouchOutside(dismissAble);
        return this;
    }

    @Override
    public void dismiss() {
        // Skipping the super call when not showing makes repeated or early dismiss() calls
        // harmless.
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
        // The window starts non-focusable so it can be added without taking key focus while it
        // copies the activity's system UI visibility; show() clears the flag afterwards.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        setContentView(R.layout.dialog_face_faild);
        okButton = findViewById(R.id.btn_dialog_ok);
        cancelView = findViewById(R.id.tv_dialog_cancle);
        titleView = findViewById(R.id.tv_dialog_title);
        contentView = findViewById(R.id.tv_dialog_content);
        updateViews();
    }

    @Override
    public void show() {
        if (activity != null && !isShowing()) {
            super.show();
            // Cleared only after super.show(), so from then on the dialog can take key input such
            // as the back key.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
