/*
 * Shows a fixed notice layout with one OK button. Its click goes to the listener from setOkAction,
 * or to this dialog when no listener is given. Like the other dialogs it is built on the first
 * show(): it copies the host's system UI flags and stays non-focusable until show() clears the
 * flag. Unlike most of them, it extends Dialog directly and uses the Dialog style.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quadanix.eui.R;

public class FaceScanNoticeDialog extends Dialog implements android.view.View.OnClickListener {

	public Activity activity;
	public Button okButton;
	private View.OnClickListener okListener;

	public FaceScanNoticeDialog(Activity a) {
		super(a, R.style.Dialog);
		this.activity = a;
	}

	public FaceScanNoticeDialog setOkAction(String name, View.OnClickListener l) {
		this.okListener = l;
		return this;
	}

	/**
	 * With false, neither the back key nor a tap outside the window can close the notice; only
	 * code can.
	 */
	public FaceScanNoticeDialog setDismissable(boolean d) {
		this.setCancelable(d);
		this.setCanceledOnTouchOutside(d);
		return this;
	}

	protected void bindButton() {
		// Bound in onCreate, so setOkAction takes effect only when called before the first show().
		this.okButton.setOnClickListener(
				this.okListener == null ? this : this.okListener
		);
	}

	@Override
	public void dismiss() {
		if (activity == null || !isShowing()) {
			return;
		}

		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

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

		this.getWindow().getDecorView().setSystemUiVisibility(
				this.activity.getWindow().getDecorView().getSystemUiVisibility()
				);
		this.setContentView(R.layout.dialog_face_scan_notice);
		this.okButton = (Button) findViewById(R.id.btn_dialog_face_scan_ok);

		TextView titleView = (TextView) findViewById(R.id.tv_dialog_face_scan_title);
		TextView contentView = (TextView) findViewById(R.id.tv_dialog_face_scan_content);

		this.bindButton();
	}

	@Override
	public void show() {
		if (activity == null || isShowing()) {
			return;
		}

		super.show();
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

}
