/*
 * Shows a title and message with an OK button and a second text action. Each of the two actions
 * closes the dialog unless the caller supplies its own listener for it. The setters only store
 * values; onCreate runs when Dialog is first shown and hands them to the views through populate,
 * so call the setters before then. Both action labels come from string resources loaded in the
 * constructor.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quadanix.eui.R;

/**
 * 收藏活動提示對話框
 */
public class CollectEventDialog extends Dialog implements View.OnClickListener {

    private String contentText;
    private String titleText;
    public TextView titleView;
    public TextView contentView;
    private View.OnClickListener okListener;
    public Button okButton;
    public TextView myView;
    private View.OnClickListener myListener;
    private String okText;
    private String myText;
    public Activity activity;

    public CollectEventDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
        okText = activity.getString(R.string.tools_ok);
        myText = activity.getString(R.string.dialog_event_collect_my);
    }


    public CollectEventDialog setMyListener(View.OnClickListener myListener) {
        this.myListener = myListener;
        return this;
    }

    public CollectEventDialog setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public CollectEventDialog setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        return this;
    }

    protected void populate() {
        titleView.setText(titleText);
        contentView.setText(contentText);
        okButton.setText(okText);
        myView.setText(myText);
        // A caller listener replaces the default dismiss handler, so that listener has to dismiss
        // the dialog itself if the dialog should close.
        okButton.setOnClickListener(okListener==null? this:okListener);
        myView.setOnClickListener(myListener==null? this:myListener);
    }

    public CollectEventDialog setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
        return this;
    }

    public CollectEventDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    @Override
    public void dismiss() {
        // Guarded, so a second dismiss, or a dismiss before show, does nothing.
        if (activity != null && isShowing()) {
            super.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // These ids reach this method only when no custom listener was set, and both of them just
        // close the dialog.
        switch (v.getId()) {
            case R.id.tv_dialog_collect_event_my:
            case R.id.btn_dialog_collect_event_ok:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window starts non-focusable and copies the activity's system UI visibility flags
        // before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());        setContentView(R.layout.dialog_collect_event);
        titleView = (TextView) findViewById(R.id.tv_dialog_collect_event_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_collect_event_content);
        okButton = (Button) findViewById(R.id.btn_dialog_collect_event_ok);
        myView = (TextView) findViewById(R.id.tv_dialog_collect_event_my);
        // Runs after every view is found, because populate writes to all four of them.
        this.populate();
    }


    @Override
    public void show() {
        // Shows the dialog only if it is not already showing, then clears the non-focusable flag
        // so the window can take input focus.
        if (activity!=null && !isShowing()) {
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }


}
