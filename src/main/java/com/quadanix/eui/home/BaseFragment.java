/*
 * Fragment base that gives subclasses ready-made user feedback: a login check read from a
 * decrypted preference, plain alerts for connectivity and data errors, a reusable loading spinner,
 * and titled message or notice dialogs built on CompleteDialog. Most helpers first do nothing when
 * the given activity is null or finishing, so they can be called from late callbacks. One lazily
 * created loading dialog is shared by showLoading and dismissLoading, while messageDialog is
 * replaced on every message or notice call.
 */
package com.quadanix.eui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.dialog.LoadingDialog;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;

/**
 * Base fragment with built-in dialogs and alerts.
 */
public class BaseFragment extends Fragment{

    /**
     * Created on the first showLoading call and reused afterwards, so repeated calls never stack
     * spinners.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds only the most recent message or notice dialog; each new call overwrites it.
     */
    private CompleteDialog messageDialog;

    public static boolean isLoggedIn(Activity activity){
        // Only the exact stored string "1" counts as logged in; any other value returns false.
        if (AppUtils.getDecryptedPreference(activity, "login_status").equals("1")){
            return true;
        }else {
            return false;
        }
    }

    //InternetError
    public void showInternetError(Activity activity){
        showAlert(activity, getResources().getString(R.string.tools_internet));
    }
    
    //NetworkError
    public void showNetworkError(Activity activity, Exception e){
        StringBuilder errorString = new StringBuilder();
        errorString.append(activity.getResources().getString(R.string.tools_internet));
        // The suffix is added unless the exception message is exactly "timeout"; a null message
        // also gets the suffix, because equals is called on the literal.
        errorString.append(("timeout".equals(e.getMessage())) ? "" : " (No Signal)");
        showAlert(activity, errorString.toString());
    }

    //DataError
    public void showDataError(Activity activity, String path){
        if (activity != null && activity.isFinishing() != true) {
            // The path is substituted into the resource format string, so the alert names the data
            // that failed.
            showAlert(activity,
                    String.format(getString(R.string.tools_data_error), path));
        }
    }
    
    //MessageDialog
    public void showMessageDialog(Activity activity, String title, String content){
        if(activity!=null && !activity.isFinishing()){
            // Dialog errors are logged instead of thrown, so a failed dialog does not crash the
            // caller.
            try{
                messageDialog=new CompleteDialog(activity);
                messageDialog.setTitleText(title)
                        .setContent(content)
                        .setButtonText(activity.getResources().getString(R.string.tools_ok))
                        .setDismissable(false)
                        .show();
            }catch (Exception e){
                Logger.logError(e.toString());
            }

        }

    }

    //DataError
    public void showDataErrorWithOptions(Activity activity, String path, boolean exit){
        if(activity!=null && !activity.isFinishing()){
            // finish is always true here; only the exit flag comes from the caller.
            showNoticeDialog(activity,
                    String.format(this.getString(R.string.tools_data_error), path),
                    true,
                    exit);
        }
    }

    //NoticeDialog
    public void showNoticeDialog(Activity activity,
                                    String content,
                                    boolean finish,
                                    boolean exit){
        if(activity!=null && !activity.isFinishing()){
            try{
                messageDialog=new CompleteDialog(activity);
                messageDialog.setTitleText(activity
                        .getResources()
                        .getString(R.string.tools_notice))
                        .setContent(content)
                        .setButtonText(activity.getResources().getString(R.string.tools_ok))
                        .setFinishOptions(finish, exit)
                        .setDismissable(false).show();
            }catch (Exception e){
                Logger.logError(e.toString());
            }

        }
    }

    //dismiss LoadingDialog
    public void dismissLoading(){
        // Safe to call when nothing was shown: a null or hidden spinner is left alone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //LoadingDialog
    public void showLoading(Activity activity){
        if (activity != null && activity.isFinishing() != true) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.setDismissable(false);
            }
            // Skipping show on a visible dialog lets this be called repeatedly during overlapping
            // loads.
            if (loadingDialog.isShowing() != true) {
                loadingDialog.show();
            }
        }
    }
    
    //AlertDialog
    public void showAlert(Activity activity, String message) {  
		  // The alert can only be closed with the OK button, since back press and outside touches
		  // are disabled on both the builder and the created dialog.
		  AlertDialog.Builder builder = new AlertDialog.Builder(activity); 
		    builder.setMessage(message)
		    .setCancelable(false)
		    .setPositiveButton(R.string.tools_ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	 dialog.dismiss();
		        }
		    });
		    AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.show();
	}

}
