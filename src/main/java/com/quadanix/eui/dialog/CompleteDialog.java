/*
 * Shows a notice with a title, scrollable text and one OK button, configured by chained setters
 * and bound to the views in onCreate on the first show(). Without a custom listener, the OK tap
 * takes one of several exit paths chosen by flags: return to login, open the update page, switch a
 * tab on the main screen, or close with an optional finish of the host activity. MessageDialog
 * builds most instances through its show helpers.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.LoginAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.MemberSafetyAty;
import com.quadanix.eui.util.AppConstants;

public class CompleteDialog extends MessageDialog implements android.view.View.OnClickListener {
	public Activity activity;
	public Button okButton;
	public TextView titleView;
	public TextView contentView;

	private String title;
	private String content;
	private String buttonText;
	/**
	 * Drawable resource id for the OK button; the constructor starts it at background_btn_red_18.
	 */
	private int buttonBackground;

	private boolean goLogin = false;
	private boolean slideRight = true;
	private boolean finishOnOk = false;
	private boolean goMain = false;
	private boolean openUpdate =false;

	private MainAty mainActivity;

	private View.OnClickListener okListener;

	public CompleteDialog(Activity a) {
		super(a, R.style.MyDialog);
		this.activity = a;
		this.buttonBackground = R.drawable.background_btn_red_18;
	}

	public CompleteDialog setButtonBackground(int b) {
		this.buttonBackground = b;
		return this;
	}

	public CompleteDialog setOkListener(View.OnClickListener o) {
		this.okListener = o;
		return this;
	}
	
	/**
	 * When b is true, a must be non-null, because the OK tap then sets its isRemitable flag and
	 * selects its tab 1.
	 */
	public CompleteDialog setMainTarget(MainAty a, boolean b) {
		this.mainActivity = a;
		this.goMain = b;
		return this;
	}
	
	public CompleteDialog setButtonText(String s) {
		this.buttonText = s;
		return this;
	}

	public CompleteDialog setDismissable(boolean d) {
		this.setCancelable(d);
		this.setCanceledOnTouchOutside(d);
		return this;
	}

	/**
	 * b makes OK finish the host activity; s picks the exit animation, slide_out_right when true
	 * and slide_out_bottom when false.
	 */
	public CompleteDialog setFinishOptions(boolean b, boolean s) {
		this.finishOnOk = b;
		this.slideRight = s;
		return this;
	}

	public CompleteDialog setGoLogin(boolean b) {
		this.goLogin = b;
		return this;
	}

	protected void bindContent() {
		this.titleView.setText(this.title);
		this.contentView.setText(this.content);
		this.okButton.setText(this.buttonText);
		this.okButton.setBackgroundResource(this.buttonBackground);
		// A custom listener replaces all of the flag-driven handling in onClick, including the
		// dismiss.
		if (this.okListener != null) {
			this.okButton.setOnClickListener(this.okListener);
		} else {
			this.okButton.setOnClickListener(this);
		}
	}

	public CompleteDialog setContent(String c) {
		this.content = c;
		return this;
	}

	public CompleteDialog setTitleText(String t) {
		this.title = t;
		return this;
	}
	public CompleteDialog setOpenUpdate(boolean b) {
		this.openUpdate  = b;
		return this;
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
			// Flags are checked in a fixed order: goLogin, then openUpdate, then goMain, then
			// finishOnOk; for example, with goLogin and goMain both true, only the login path
			// runs.
			if (this.goLogin)	 {
				AppConstants.clearLoginState(this.activity);
				this.dismiss();
				Intent intent = new Intent();
				intent.setClass(this.activity, LoginAty.class);
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);

				MemberSafetyAty.finishActivity();
				MainAty.finishCurrent();

			}  else if(this.openUpdate==true){
				this.dismiss();
				String url = activity.getResources().getString(R.string.update_url);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
			}else {
				if(this.goMain){
					this.dismiss();
					this.mainActivity.isRemitable = true;
					this.mainActivity.selectTab(1);
					return ;
				}
				boolean finished = this.finishOnOk;
				this.dismiss();
				// Without finishOnOk the tap only dismisses the dialog and the host activity stays
				// open.
				if (finished) {
					this.activity.finish();
					this.activity.overridePendingTransition(
							0,
							this.slideRight ? R.anim.slide_out_right : R.anim.slide_out_bottom
							);
				}
				return;
			}
			// Reached only from the login and update branches, because the last branch always
			// returns first.
			this.activity.finish();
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

		// Copies the host's system UI visibility flags to the dialog window so showing it keeps
		// the same bars state instead of resetting it.
		this.getWindow().getDecorView().setSystemUiVisibility(
				this.activity.getWindow().getDecorView().getSystemUiVisibility()
				);
		this.setContentView(R.layout.dialog_complete);
		this.okButton = (Button) findViewById(R.id.btn_dialog_ok);

		this.titleView = (TextView) findViewById(R.id.tv_dialog_title);
		this.contentView = (TextView) findViewById(R.id.tv_dialog_content);
		// Lets long content scroll inside the text view.
		this.contentView.setMovementMethod(new ScrollingMovementMethod());

		// bindContent below may replace this with the custom listener.
		this.okButton.setOnClickListener(this);

		this.bindContent();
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
