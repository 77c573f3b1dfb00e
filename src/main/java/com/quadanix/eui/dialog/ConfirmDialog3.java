/*
 * Builds a confirmation dialog whose texts and flags are set through chained setters before the
 * first show. bindViews copies them into the views once onCreate has inflated the layout. The OK
 * and cancel clicks go through onClick, which picks one branch from the flags. The camera flags
 * either resume recording or move a temporary video to its final file. The result flags finish the
 * activity with an ifConfirm extra and an exit animation. The window starts non-focusable and only
 * becomes focusable after super.show, with its system UI visibility copied from the activity.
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
import com.quadanix.eui.camera.CameraVideoAty;
import com.quadanix.eui.util.ImageFileUtil;

import java.io.File;

public class ConfirmDialog3 extends Dialog implements View.OnClickListener {
    public Activity activity;
    public Button okButton;
    public TextView contentView;
    public TextView titleView;
    public TextView cancelView;

    private String titleText;
    private String contentText;

    private String okText;
    private String cancelText;

    private boolean finishOnOk = false;
    private boolean highlightOk = false;

	private boolean resultOnCancel = false;
	private boolean slideRightAnim = true;

	private boolean closeCameraOnOk = false;
	private boolean videoMode = false;
	private CameraVideoAty camera;

	public ConfirmDialog3(Activity a) {
		super(a, R.style.MyDialog);
		this.activity = a;
	}

	/**
	 * Turns on video mode: OK renames the temporary video file to the final one and finishes the
	 * activity with RESULT_OK, and cancel resumes recording. The camera field is shared with
	 * setPhotoCamera, so whichever of the two setters runs last decides the camera.
	 */
	public ConfirmDialog3 setVideoCamera(CameraVideoAty cameraVideoAty) {
		this.videoMode = true;
		this.camera = cameraVideoAty;
		return this;
	}

	public ConfirmDialog3 setCancelText(String cancelText) {
		this.cancelText = cancelText;
		return this;
	}

	public ConfirmDialog3 setHighlightOk(boolean highlightOk) {
		this.highlightOk = highlightOk;
		return this;

	}

	/**
	 * resultOnCancel makes cancel finish the activity with ifConfirm false instead of only
	 * dismissing. slideRightAnim picks slide_out_right over slide_out_bottom for the exit, both on
	 * that path and on the finishOnOk path.
	 */
	public ConfirmDialog3 setResultFlags(boolean resultOnCancel, boolean slideRightAnim) {
		this.resultOnCancel = resultOnCancel;
		this.slideRightAnim = slideRightAnim;
		return this;
	}

	/**
	 * Runs only from onCreate, so texts set after the first show do not reach the views. A null
	 * text shows as empty.
	 */
	protected void bindViews() {
		titleView.setText(titleText);
		contentView.setText(contentText);
		okButton.setText(okText);
		cancelView.setText(cancelText);
		if (highlightOk) {
			okButton.setBackgroundResource(R.drawable.background_btn_yellow_18);
		}
	}

	/**
	 * closeCameraOnOk is checked before videoMode in onClick, so if both camera setters were
	 * called, OK takes this branch: it dismisses and resumes recording.
	 */
	public ConfirmDialog3 setPhotoCamera(CameraVideoAty cameraVideoAty) {
		this.closeCameraOnOk = true;
		this.camera = cameraVideoAty;
		return this;
	}

	public ConfirmDialog3 setOkText(String text) {
		this.okText = text;
		return this;
	}

	public ConfirmDialog3 setDismissible(boolean dismissible) {
		this.setCancelable(dismissible);
		this.setCanceledOnTouchOutside(dismissible);
		return this;
	}

	public ConfirmDialog3 setContentText(String text) {
		this.contentText = text;
		return this;
	}

	public ConfirmDialog3 setTitleText(String titleText2) {
		this.titleText = titleText2;
		return this;
	}

	@Override
	public void dismiss() {
        // Skips the call when the dialog is not showing, so a second dismiss from another click
        // path has no effect.
        if (this.activity != null && this.isShowing()) {
            super.dismiss();
        }
	}

	@Override
	public void onClick(View v) {
		// Branch order sets priority on OK: closeCameraOnOk, then videoMode, then finishOnOk. With
		// none of them set, OK only dismisses.
		switch (v.getId()) {
			case R.id.btn_dialog_ok:
				if (closeCameraOnOk) {
					dismiss();
					camera.startRecording();
					
				} else if (videoMode) {
					File tempFile = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_VIDEO_TEMP");
					File finalFile = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_VIDEO");
					// Moves the recording from its temporary path to the final video path before
					// the confirmation is reported to the caller.
					tempFile.renameTo(finalFile);
					dismiss();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("ifConfirm", true);
					intent.putExtras(bundle);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
					// The transition override is called right after finish so that the closing
					// activity leaves with slide_out_right.
					activity.overridePendingTransition(0, R.anim.slide_out_right);
				} else if (finishOnOk) {
					dismiss();
					activity.finish();
					if (slideRightAnim) {
						activity.overridePendingTransition(0, R.anim.slide_out_right);
					} else {
						activity.overridePendingTransition(0, R.anim.slide_out_bottom);
					}
				} else {
					dismiss();
				}
				break;
				
			case R.id.tv_dialog_cancle:
				// In video mode, cancel keeps recording on the camera instead of returning a
				// result, and the temporary file is left where it is.
				if (videoMode) {
					dismiss();
					camera.startRecording();
				} else if (resultOnCancel) {
					Intent intent = new Intent();
					Bundle bundle=new Bundle();
					bundle.putBoolean("ifConfirm", false);
					intent.putExtras(bundle);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
					if (slideRightAnim) {
						activity.overridePendingTransition(0, R.anim.slide_out_right);
					} else {
						activity.overridePendingTransition(0, R.anim.slide_out_bottom);
					}
				} else {
					dismiss();
				}
				break;
		}
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window is created non-focusable; show clears the flag only after super.show has put
		// the window up with the activity's system UI visibility copied below.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
		setContentView(R.layout.dialog_confirm);
		okButton = (Button)findViewById(R.id.btn_dialog_ok);
		cancelView= (TextView) findViewById(R.id.tv_dialog_cancle);
		titleView = (TextView) findViewById(R.id.tv_dialog_title);
		contentView = (TextView) findViewById(R.id.tv_dialog_content);

		cancelView.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		bindViews();
				
	}
	
	@Override
	public void show() {
        // The first show runs onCreate inside super.show, so the views exist before the focus flag
        // is cleared. A second show while visible is ignored.
        if (this.activity != null && !this.isShowing()) {
	        super.show();
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
	}

}
