/*
 * Shows the app's animated logo GIF as a loading indicator. MessageDialog.showLoading creates one
 * non-dismissable instance and reuses it. Views are built in onCreate on the first show(), and
 * show() does nothing when the host activity is finishing.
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

public class LoadingDialog extends Dialog implements android.view.View.OnClickListener {
	public Activity activity;
	private GifImageView gifView;
	private boolean slideRight = true;
	private boolean finishOnOk = false;

	public LoadingDialog(Activity a) {
		super(a, R.style.MyDialog);
		this.activity = a;
	}

	public LoadingDialog setDismissable(boolean d) {
		this.setCancelable(d);
		this.setCanceledOnTouchOutside(d);
		return this;
	}

	/**
	 * Called from onCreate after gifView is found; Glide decodes the raw resource as an animated
	 * GIF.
	 */
	protected void loadGif() {
		Glide.with(this.activity)
				.asGif()
				.load(R.raw.eui_logo_loadimg)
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
				// When finishOnOk holds, the host activity is also finished; slideRight picks
				// slide_out_right over slide_out_bottom as its exit animation.
				boolean finished = this.finishOnOk;
				this.dismiss();
				if (finished) {
					this.activity.finish();
					this.activity.overridePendingTransition(
							0,
							this.slideRight ? R.anim.slide_out_right : R.anim.slide_out_bottom
					);
				}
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
				this.activity.getWindow().getDecorView().getSystemUiVisibility()
				);
		this.setContentView(R.layout.dialog_loading);

		this.gifView = (GifImageView) findViewById(R.id.iv_dialog_loading);
		this.loadGif();
	}

	@Override
	public void show() {
		// Skips showing when the host is finishing, and also when the dialog is already visible.
		if (this.activity == null || this.activity.isFinishing() || isShowing()) {
			return;
		}

		super.show();
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

}
