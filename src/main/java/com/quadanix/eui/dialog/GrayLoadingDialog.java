/*
 * Shows an animated GIF loading indicator from a raw resource. It follows the same pattern as the
 * other dialogs: created non-focusable with the host's system UI flags copied, and the flag
 * cleared on show. Callers close it with dismiss(), which ignores repeat calls.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.quadanix.eui.R;
import com.quadanix.eui.widgets.GifImageView;

public class GrayLoadingDialog extends Dialog implements android.view.View.OnClickListener {
	public Activity activity;
	private GifImageView gifView;

	public GrayLoadingDialog(Activity a) {
		super(a, R.style.MyDialog);
		this.activity = a;
	}

	public GrayLoadingDialog setDismissable(boolean d) {
		this.setCancelable(d);
		this.setCanceledOnTouchOutside(d);
		return this;
	}

	
	/**
	 * Glide decodes the raw resource as an animated GIF and plays it in the view; this must run
	 * after onCreate has set gifView through findViewById.
	 */
	protected void loadGif() {
		Glide.with(this.activity)
				.asGif()
				.load(R.raw.loading_gray)
				.into(gifView);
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
		case R.id.btn_dialog_ok:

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
		
		this.getWindow().getDecorView().setSystemUiVisibility(
				activity.getWindow().getDecorView().getSystemUiVisibility()
				);

		this.setContentView(R.layout.dialog_loading_lonetime);
		this.gifView = (GifImageView) findViewById(R.id.iv_dialog_loading);
		this.loadGif();
	}
	@Override
	public void show() {
		// Repeat calls while the dialog is visible are ignored.
		if (this.activity == null || this.isShowing()) {
			return;
		}

		super.show();
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

}
