/*
 * Shows a one-button notice before a face scan, with its title and message fixed by the layout.
 * The only configurable parts are the OK listener and whether the dialog can be dismissed, both
 * stored before creation and applied in onCreate through updateViews. show() and dismiss() are
 * guarded by the activity and the showing state, and the window is non-focusable until after
 * show().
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

public class FaceScanNoticeDialog extends Dialog implements View.OnClickListener {

    public Button okButton;


    private View.OnClickListener okListener;


    public Activity activity;

    public FaceScanNoticeDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;
    }


    /**
     * Stores the listener, which onCreate binds to the OK button, so it must be set before the
     * first show().
     */
    public FaceScanNoticeDialog setOkListener(String text, View.OnClickListener listener) {
        this.okListener = listener;
        return this;
    }


    public FaceScanNoticeDialog setDismissable(boolean dismissAble) {
        setCancelable(dismissAble);
        setCanceledOnTouchOutside(dismissAble);
        return this;
    }


    protected void updateViews() {
        // With no listener the dialog handles the click itself, and its onClick does nothing.
        okButton.setOnClickListener(okListener == null ? this : okListener);
    }

    @Override
    public void dismiss() {
        // Dismisses only while showing, so extra calls do nothing.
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
        // The window stays non-focusable while it inherits the activity's system UI flags; show()
        // removes the flag after the window appears.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        setContentView(R.layout.dialog_face_scan_notice);
        okButton = findViewById(R.id.btn_dialog_face_scan_ok);
        TextView titleView = findViewById(R.id.tv_dialog_face_scan_title);
        TextView contentView = findViewById(R.id.tv_dialog_face_scan_content);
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
