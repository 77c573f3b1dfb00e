/*
 * Shows a remittance notice with a title, text, image and two buttons, then sends the user to a
 * follow-up screen chosen by a reason code. Values come from chained setters and are copied into
 * the views by bindData when onCreate inflates the layout. On OK, onClick maps the reason to a
 * target activity and extras. The payee case picks its screen and payee country from the stored
 * user country and slides in from the right; the other cases slide in from the bottom. On cancel,
 * only NO_PAYEE also finishes the activity.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.ArcUploadAty;
import com.quadanix.eui.activity.RegistFbStep4DataAty;
import com.quadanix.eui.activity.RemitPayeeAddAty_ID;
import com.quadanix.eui.activity.RemitPayeeAddAty_PH;
import com.quadanix.eui.util.AppUtils;

public class RemitDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public Button okButton;
    public TextView contentView;
    public TextView titleView;
    public Button cancelButton;
    
    private String titleText;
    private String contentText;
    /**
     * Drawable resource id that bindData decodes into a bitmap; it stays 0 if never set.
     */
    private int imageResId;
    private String okText;
    private String cancelText;
    private String reason;
	/**
	 * Passed on as the addFrom extra, only on the payee path.
	 */
	private String addFrom;

	public RemitDialog(Activity a) {
		super(a, R.style.MyDialog);
		this.activity = a;
	}

	public RemitDialog setImageResId(int imageResId) {
		this.imageResId = imageResId;
		return this;
	}
	
	public RemitDialog setFrom(String from) {
		this.addFrom = from;
		return this;
	}

	public RemitDialog setDismissible(boolean dismissible) {
		this.setCancelable(dismissible);
		this.setCanceledOnTouchOutside(dismissible);
		return this;
	}
	
    /**
     * Runs once from onCreate, so setters called after the first show do not change the views.
     */
    protected void bindData() {
		titleView.setText(titleText);
		contentView.setText(contentText);
		okButton.setText(okText);
		cancelButton.setText(cancelText);
		imageView.setImageBitmap(AppUtils.decodeResourceBitmap(activity, imageResId));
	}
    
    public RemitDialog setCancelText(String cancelText) {
		this.cancelText = cancelText;
		return this;
	}

	public ImageView imageView;

	// Has no effect; only returns this for chaining.
	public RemitDialog setCancelableNoOp(boolean cancelable) {
		return this;
	}
    public RemitDialog setOkText(String text) {
		this.okText = text;
		return this;
	}

	public RemitDialog setContentText(String text) {
		this.contentText = text;
		return this;
	}

	@Override
	public void dismiss() {
        if (this.activity != null && this.isShowing()) {
            super.dismiss();
        }
	}

	public RemitDialog setReason(String reason) {
		this.reason = reason;
		return this;
	}

	public RemitDialog setTitleText(String titleText2) {
		this.titleText = titleText2;
		return this;
	}

	@Override
	public void onClick(View v) {
		// One intent serves every branch, so extras added while picking the target stay on it when
		// it is started.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.btn_dialog_ok:
				
				Class cls = null;
				// reason must be set before a click. An unlisted reason returns at once, leaving
				// the dialog open and starting nothing.
				switch (reason) {
					case "NO_PAYEE":
						cls = RemitPayeeAddAty_ID.class;
						break;
					// INCOMPLETE_DATA and ARC_OVERDUE both open the upload screen in resend mode,
					// while ARC_REUPLOAD uses return mode.
					case "INCOMPLETE_DATA":
						cls = ArcUploadAty.class;
						intent.putExtra("ARC_UPLOAD_TYPE", "UPLOAD_TYPE_RESEND");
						break;
					case "INCOMPLETE_USER_INFO":
						cls = RegistFbStep4DataAty.class;
						break;
					case "ARC_REUPLOAD":
						cls = ArcUploadAty.class;
						intent.putExtra("ARC_UPLOAD_TYPE", "UPLOAD_TYPE_RETURN");
						break;
					case "ARC_OVERDUE":
						cls = ArcUploadAty.class;
						intent.putExtra("ARC_UPLOAD_TYPE", "UPLOAD_TYPE_RESEND");
						break;
					
					default:
						return;
				}

				if (cls != null) {
					// Compares the classes by their string form. This is true only for NO_PAYEE,
					// since no other case selects this class.
					if (cls.toString().equals(RemitPayeeAddAty_ID.class.toString())) {
						intent.putExtra("payeeCount", 1);
						intent.putExtra("addFrom", addFrom);
						// Only PH leads to the PH screen; every other value, including an unlisted
						// one, uses the ID screen. VN and TH pass their own code as payeeCountry,
						// while TW and the default pass ID. Example: UserCountry TH starts
						// RemitPayeeAddAty_ID with payeeCountry TH.
						switch (AppUtils.getDecryptedPreference((Context) activity, "UserCountry")) {
							case "ID":
								intent.putExtra("payeeCountry", "ID");
								cls = RemitPayeeAddAty_ID.class;
								break;
							case "PH":
								intent.putExtra("payeeCountry", "PH");
								cls = RemitPayeeAddAty_PH.class;
								break;
							case "VN":
								intent.putExtra("payeeCountry", "VN");
								cls = RemitPayeeAddAty_ID.class;
								break;
							case "TH":
								intent.putExtra("payeeCountry", "TH");
								cls = RemitPayeeAddAty_ID.class;
								break;
							case "TW":
								intent.putExtra("payeeCountry", "ID");
								cls = RemitPayeeAddAty_ID.class;
								break;

							default:
								intent.putExtra("payeeCountry", "ID");
								cls = RemitPayeeAddAty_ID.class;
								break;
						}
						intent.setClass(activity, cls);
						activity.startActivity(intent);
						// The payee screen slides in from the right. The dialog is dismissed at
						// the end of the OK branch in both paths.
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
					} else {
						intent.setClass(activity, cls);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
					}
				}
				dismiss();
				break;
				
			case R.id.btn_dialog_cancle:
				// -1 means only dismiss. 0, set only for NO_PAYEE, also finishes the activity with
				// a slide-out to the right.
				int code = -1;
				switch (reason) {
					case "NO_PAYEE":
						code = 0;
						break;
						
					default:
						break;
				}
				// The dialog is dismissed before the switch on the code, so it is gone before the
				// activity finishes.
				dismiss();
				switch (code) {
					case 0:
						activity.finish();
						activity.overridePendingTransition(0, R.anim.slide_out_right);
						break;

					default:
						break;
				}
				break;
		}
	
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window is non-focusable until show clears the flag after super.show.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
		setContentView(R.layout.dialog_remit);
		titleView = (TextView) findViewById(R.id.tv_dialog_title);
		contentView = (TextView) findViewById(R.id.tv_dialog_content);
		imageView = (ImageView) findViewById(R.id.iv_dialog_img);
		okButton = (Button) findViewById(R.id.btn_dialog_ok);
		cancelButton = (Button) findViewById(R.id.btn_dialog_cancle);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		bindData();
		
	}
	
	@Override
	public void show() {
        // onCreate runs inside the first super.show, so bindData has filled the views before the
        // window takes focus.
        if (this.activity != null && !this.isShowing()) {
	        super.show();
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
	}

}
