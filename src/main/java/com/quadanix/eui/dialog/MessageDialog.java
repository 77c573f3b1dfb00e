/*
 * Base dialog that gives its subclasses helpers for a reusable loading indicator and for
 * one-button notices built as CompleteDialog instances. Each notice helper creates a fresh
 * CompleteDialog, stores it in completeDialog and shows it non-dismissable, so only its OK button
 * closes it. The error helpers build their text from string resources and go through these notice
 * helpers.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.quadanix.eui.R;
import com.quadanix.eui.util.Logger;

public class MessageDialog extends Dialog {
	/**
	 * Created lazily on the first showLoading and tied to that call's activity; later calls reuse
	 * it, even with a different activity.
	 */
	private LoadingDialog loadingDialog;
	private CompleteDialog completeDialog;

	public MessageDialog(Context context, int theme) {
		super(context, theme);
	}

	public void dismissLoading() {
		if (
				this.loadingDialog != null &&
				this.loadingDialog.isShowing()
		) {
			this.loadingDialog.dismiss();
		}
	}

	public void showLoading(Activity activity) {
		if (this.loadingDialog == null) {
			this.loadingDialog = new LoadingDialog(activity);
			this.loadingDialog.setDismissable(false);
		}

		// A second show is skipped, so nested showLoading calls leave a single indicator that one
		// dismissLoading hides.
		if (!this.loadingDialog.isShowing()) {
			this.loadingDialog.show();
		}
	}

	public void showNetworkError(Activity activity, Exception e) {
		String msg = activity.getResources().getString(R.string.tools_internet);
		// The suffix is added for any message other than "timeout", including a null message;
		// "timeout" gives the plain resource text.
		msg += "timeout".equals(e.getMessage()) ? "" : " (No Signal)";

		this.showMessage(activity, msg);
	}

	public void showDataError(Activity activity, String code) {
		if (activity == null) {
			return;
		}

		String msg = activity.getResources().getString(R.string.tools_data_error);
		// The resource text is used as a format string that receives code, for example "004" from
		// the parse-failure path in RatingDialog.
		msg = String.format(msg, code);
		this.showMessage(activity, msg);
	}

	public void showTitledMessage(Activity activity, String title, String content) {
		if (activity == null) {
			return;
		}

		try {
			this.completeDialog = new CompleteDialog(activity);
			this.completeDialog.setTitleText(title).setContent(content)
			.setButtonText(activity.getResources().getString(R.string.tools_ok))
			.setDismissable(false).show();
		} catch (Exception e) {
			// Failures while building or showing are logged and dropped, so the caller continues
			// without a notice.
			Logger.logError(e.toString());
		}
	}

	public void showTitledMessageWithOptions(Activity activity, String title, String content,
			boolean finishOnOk, boolean slideRight) {
		if (activity == null) {
			return;
		}

		try {
			this.completeDialog = new CompleteDialog(activity);
			this.completeDialog.setTitleText(title).setContent(content)
			.setButtonText(activity.getResources().getString(R.string.tools_ok))
			.setFinishOptions(finishOnOk, slideRight)
			.setDismissable(false).show();
		} catch (Exception e) {
			Logger.logError(e.toString());
		}
	}

	public void showNoticeWithOptions(Activity activity, String content, boolean finishOnOk,
			boolean slideRight) {
		if (activity == null) {
			return;
		}

		try {
			this.completeDialog = new CompleteDialog(activity);
			this.completeDialog.setTitleText(
					activity.getResources().getString(R.string.tools_notice))
			.setContent(content)
			.setButtonText(activity.getResources().getString(R.string.tools_ok))
			.setFinishOptions(finishOnOk, slideRight)
			.setDismissable(false).show();
		} catch (Exception e) {
			Logger.logError(e.toString());
		}
	}

	/**
	 * Passes finishOnOk as true, so tapping OK also finishes the activity.
	 */
	public void showInternetError(Activity activity, boolean slideRight) {
		this.showNoticeWithOptions(
				activity,
				activity.getResources().getString(R.string.tools_internet),
				true, slideRight
				);
	}

	public void showInternetErrorWithCause(Activity activity, boolean slideRight, Exception e) {
		String msg = activity.getResources().getString(R.string.tools_internet);
		msg += "timeout".equals(e.getMessage()) ? "" : " (No Signal)";
		this.showNoticeWithOptions(
				activity,
				msg,
				true, slideRight
				);
	}

	public void showMessage(Activity activity, String content) {
		if (activity == null) {
			return;
		}

		try {
			this.completeDialog = new CompleteDialog(activity);
			this.completeDialog.setTitleText(
					activity.getResources().getString(R.string.tools_notice))
			.setContent(content)
			.setButtonText(activity.getResources().getString(R.string.tools_ok))
			.setDismissable(false).show();
		} catch (Exception e) {
			Logger.logError(e.toString());
		}
	}


}
