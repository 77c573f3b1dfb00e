/*
 * Shows an invitation prompt with a title and a circle-cropped photo, using values given through
 * chained setters before the first show. onCreate inflates the layout and calls bindData, which
 * fills the views and wires both buttons. The OK button goes to the caller's listener when one was
 * set, otherwise to this dialog's onClick; cancel always goes to onClick and dismisses. The window
 * stays non-focusable until show has run.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;

public class InvitationConfirmDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public Button okButton;
    public TextView cancelView;
    public ImageView photoView;
    public TextView titleView;
    private String title;
    private View.OnClickListener clickListener;
    
    private String photoUrl;

	public InvitationConfirmDialog(Activity a) {
		super(a, R.style.MyDialog);
		this.activity = a;
		String okText = a.getResources().getString(R.string.tools_ok);
	}
	
	/**
	 * Only takes effect if set before the first show, because bindData attaches it once from
	 * onCreate. The dialog's own onClick is then bypassed for OK, so the listener must dismiss the
	 * dialog itself if needed.
	 */
	public InvitationConfirmDialog setOnOkClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		return this;
	}
	
	public InvitationConfirmDialog setTitle(String title) {
		this.title = title;
		return this;
	}
	
	public InvitationConfirmDialog setDismissible(boolean dismissible) {
		this.setCancelable(dismissible);
		this.setCanceledOnTouchOutside(dismissible);
		return this;
	}
	
    protected void bindData() {
		titleView.setText(title);
		
		// Glide shows the placeholder icon until the image loads, and circleCrop cuts the picture
		// to a circle.
		Glide.with(activity).load(photoUrl).apply(new RequestOptions().placeholder(R.drawable.icon_gender_n).circleCrop())
		.into(photoView);
		
		
		if (clickListener != null) {
			okButton.setOnClickListener(clickListener);
		} else {
			okButton.setOnClickListener(this);
		}
		
		// Cancel is always bound to this dialog, whatever listener the caller gave for OK.
		cancelView.setOnClickListener(this);
	}

	public InvitationConfirmDialog setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
		return this;
	}

	@Override
	public void dismiss() {
        // Ignores dismiss calls while the dialog is not showing.
        if (this.activity != null && this.isShowing()) {
            super.dismiss();
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
			case R.id.button_ok:
				break;
			case R.id.text_view_cancle:
				dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// A transparent window background lets the layout's own shape show instead of the theme's
		// background.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
		setContentView(R.layout.dialog_invitation_confirm);
		okButton = (Button)findViewById(R.id.button_ok);
		cancelView = (TextView) findViewById(R.id.text_view_cancle);
		photoView = (ImageView) findViewById(R.id.iv_dialog_invitation_photo);
		titleView = (TextView) findViewById(R.id.tv_dialog_invitation_name);
		
		bindData();
		
	}
	
	@Override
	public void show() {
        // onCreate runs inside the first super.show, so the views and Glide load are ready before
        // the window becomes focusable.
        if (this.activity != null && !this.isShowing()) {
	        super.show();
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
	}

}
