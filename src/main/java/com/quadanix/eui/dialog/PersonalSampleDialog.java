/*
 * Shows a full-width, content-height, centered dialog with a sample layout that is closed by its
 * close image. onCreate sizes the window, inflates the layout, then binds the close listener. show
 * refuses to display while the activity is finishing or the dialog is already visible, and makes
 * the window focusable afterwards.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quadanix.eui.R;
import com.quadanix.euicv.widget.ClickImageView;

public class PersonalSampleDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    private ClickImageView closeView;

	public PersonalSampleDialog(Activity a) {
		super(a, R.style.MyDialog);
		this.activity = a;
	}

	public PersonalSampleDialog setDismissible(boolean dismissible) {
		this.setCancelable(dismissible);
		this.setCanceledOnTouchOutside(dismissible);
		return this;
	}
	
    /**
     * Called from onCreate after findViewById, since closeView is null until the layout is
     * inflated.
     */
    protected void bindListeners() {
		closeView.setOnClickListener(this);
	}

	@Override
	public void dismiss() {
        if (this.activity != null && this.isShowing()) {
            super.dismiss();
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
			case R.id.iv_dialog_regist_personal_sample_close:
				dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
		// The window's attribute object is changed and written back with setAttributes so the
		// width, height and gravity take effect.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		setContentView(R.layout.dialog_regist_step4_personal_sample);
		closeView = (ClickImageView) findViewById(R.id.iv_dialog_regist_personal_sample_close);
		bindListeners();
		
	}
	
	@Override
	public void show() {
       // Unlike the sibling dialogs, this one also skips showing while the activity is finishing.
       if (activity != null && !activity.isFinishing() && !this.isShowing()) {
	        super.show();
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
       }
	}

}
