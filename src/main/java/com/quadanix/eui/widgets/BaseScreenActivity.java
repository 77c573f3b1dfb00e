/*
 * Base activity for the app's screens. It shows notice and alert dialogs plus two kinds of loading
 * indicator, wraps the base context in the saved language, and hides the soft keyboard when a tap
 * lands outside the focused EditText. It also watches the MediaStore image tables for screenshots.
 * onCreate forces the bundled font, runs app initialization, starts a background HandlerThread
 * that delivers change callbacks to two ContentObservers, and reads any Firebase dynamic link from
 * the launch intent; onDestroy unregisters both observers and quits that thread. Deep link query
 * parameters are copied into preferences for other screens to read.
 */
package com.quadanix.eui.widgets;

import androidx.fragment.app.FragmentActivity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.dialog.GrayLoadingDialog;
import com.quadanix.eui.dialog.LoadingDialog;
import com.quadanix.eui.util.AppInitializer;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.FontOverrider;
import com.quadanix.eui.util.LanguageUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.ScreenOrientationHelper;
import com.quadanix.eui.util.ToastUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class BaseScreenActivity extends FragmentActivity {
    /**
     * Most recent CompleteDialog built by any of the show helpers; each call replaces the
     * reference, so only the last dialog stays reachable here.
     */
    private CompleteDialog alertDialog;
    /**
     * Created lazily by showProgress and reused afterwards, so it stays bound to the activity
     * passed on the first successful call.
     */
    private LoadingDialog progressDialog;
    /**
     * Same lifecycle as progressDialog, but for the GrayLoadingDialog that showLoading and
     * dismissLoading manage.
     */
    private GrayLoadingDialog loadingDialog;

    /**
     * Returns true only when the decrypted "login_status" preference is exactly "1"; any other
     * stored text, such as "0" or an empty string, gives false.
     */
    public static boolean isLoggedIn(Activity activity) {
        String login_status = AppUtils.getDecryptedPreference(activity, "login_status");
        if (login_status.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the decrypted preference through this activity's context, whatever screen calls it.
     */
    public String getStoredValue(String key) {
        String value = AppUtils.getDecryptedPreference(this, key);
        return value;
    }

    public void showInternetError(Activity activity) {
        showNotice(activity, getResources().getString(R.string.tools_internet));
    }

    /**
     * Appends " (No Signal)" unless the exception message is exactly "timeout": a message of
     * "timeout" shows the plain text, and "connection reset" shows text plus " (No Signal)". A
     * null message makes equals throw, so the catch shows the "(Exception)" variant instead.
     */
    public void showNetworkError(Activity activity, Exception ex) {
        try {
            showNotice(activity, getResources().getString(R.string.tools_internet) + (ex.getMessage().equals("timeout") ? "" : " (No Signal)"));
        } catch (Exception ex2) {
            Logger.logError(ex2.toString());
            showNotice(activity, getResources().getString(R.string.tools_internet) + "(Exception)");
        }

        Logger.logDebug("showInternetError:" + ex.toString());

        // The user name and identifier are set before logException so the report carries them;
        // this runs whichever notice was shown.
        Crashlytics.setUserName(AppUtils.getDecryptedPreference(activity, "UserName"));
        Crashlytics.setUserIdentifier(AppUtils.getDecryptedPreference(activity, "ARC"));
        Crashlytics.logException(ex);
    }

    public void showDataError(Activity activity, String table_name) {
        // String.format fills the first placeholder of the tools_data_error string with
        // table_name.
        showNotice(activity, String.format(getString(R.string.tools_data_error), table_name));
    }

    /**
     * Skips finishing activities. The dialog is titled with the caller's title and passes false to
     * setDismissable. Any exception while building or showing it is logged and not rethrown.
     */
    public void showAlert(Activity activity, String title, String message) {
        if (!activity.isFinishing()) {

            if (activity != null) {
                if (!activity.isFinishing()) {
                    try {
                        alertDialog = new CompleteDialog(activity);
                        alertDialog.setTitleText(title).setContent(message)
                                .setButtonText(activity.getResources().getString(R.string.tools_ok))
                                .setDismissable(false)
                                .show();
                    } catch (Exception ex) {
                        Logger.logError(ex.toString());
                    }
                }
            }
        }
    }

    /**
     * Like showAlert, but ok and dismiss are forwarded unchanged to
     * CompleteDialog.setFinishOptions, which decides what they do when the button is pressed.
     */
    public void showAlertWithOptions(Activity activity, String title, String message, boolean ok, boolean dismiss) {
        if (!activity.isFinishing()) {

            if (activity != null) {
                if (!activity.isFinishing()) {
                    try {
                        alertDialog = new CompleteDialog(activity);
                        alertDialog.setTitleText(title).setContent(message)
                                .setButtonText(activity.getResources().getString(R.string.tools_ok))
                                .setFinishOptions(ok, dismiss)
                                .setDismissable(false)
                                .show();
                    } catch (Exception ex) {
                        Logger.logError(ex.toString());
                    }
                }
            }
        }
    }

    /**
     * Same text as showDataError, but routed through showNoticeWithOptions with ok set to true and
     * the caller's dismiss flag.
     */
    public void showDataErrorDialog(Activity activity, String table_name, boolean dismiss) {
        showNoticeWithOptions(activity, String.format(getString(R.string.tools_data_error), table_name), true, dismiss);
    }

    /**
     * Title is always the tools_notice string; only the message and the finish options vary by
     * caller.
     */
    public void showNoticeWithOptions(Activity activity, String message, boolean ok, boolean dismiss) {
        if (!activity.isFinishing()) {

            if (activity != null) {
                if (!activity.isFinishing()) {
                    try {
                        alertDialog = new CompleteDialog(activity);
                        alertDialog.setTitleText(activity.getResources().getString(R.string.tools_notice)).setContent(message)
                                .setButtonText(activity.getResources().getString(R.string.tools_ok))
                                .setFinishOptions(ok, dismiss)
                                .setDismissable(false)
                                .show();
                    } catch (Exception ex) {
                        Logger.logError(ex.toString());
                    }
                }
            }
        }
    }

    public void showInternetErrorDialog(Activity activity, boolean dismiss) {
        showNoticeWithOptions(activity, getResources().getString(R.string.tools_internet), true, dismiss);
    }

    /**
     * Message rule matches showNetworkError: " (No Signal)" unless the message is "timeout", and
     * "(Exception)" when the message cannot be compared. Crashlytics then receives the same user
     * fields and the exception.
     */
    public void showNetworkErrorDialog(Activity activity, boolean dismiss, Exception ex) {
        try {
            showNoticeWithOptions(activity, getResources().getString(R.string.tools_internet) + (ex.getMessage().equals("timeout") ? "" : " (No Signal)"), true, dismiss);
        } catch (Exception ex2) {
            showNoticeWithOptions(activity, getResources().getString(R.string.tools_internet) + "(Exception)", true, dismiss);
            Logger.logError(ex2.toString());
        }

        Logger.logDebug("showInternetError:" + ex.toString());

        Crashlytics.setUserName(AppUtils.getDecryptedPreference(activity, "UserName"));
        Crashlytics.setUserIdentifier(AppUtils.getDecryptedPreference(activity, "ARC"));
        Crashlytics.logException(ex);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping happens before super.attachBaseContext, so resources resolved through this
        // activity, including every getString in the helpers above, use the saved language.
        super.attachBaseContext(LanguageUtil.wrapContextWithLocale(base, LanguageUtil.getCurrentLanguage(base)));
    }

    /**
     * Dismisses only when the dialog is showing and its own activity is not finishing; the object
     * is kept, so the next showProgress reuses it.
     */
    public void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing() && !progressDialog.activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creation happens once per activity instance; later calls only show the existing dialog, so
     * repeated calls never stack indicators.
     */
    public void showProgress(Activity activity) {
        if (!activity.isFinishing()) {
            if (activity != null) {
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(activity);
                    progressDialog.setDismissable(false);
                }
            }
        }
        // This check sits outside the finishing test, so an already created dialog is still shown
        // even when the passed activity is finishing.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void showNotice(Activity activity, String message) {
        if (!activity.isFinishing()) {
            if (activity != null) {
                if (!activity.isFinishing()) {
                    try {
                        alertDialog = new CompleteDialog(activity);
                        alertDialog.setTitleText(activity.getResources().getString(R.string.tools_notice)).setContent(message)
                                .setButtonText(activity.getResources().getString(R.string.tools_ok))
                                .setDismissable(false)
                                .show();
                    } catch (Exception ex) {
                        Logger.logError(ex.toString());
                    }
                }
            }
        }
    }

    /**
     * Also requires the dialog's activity reference to be non-null before dismissing; the dialog
     * object is kept for reuse by showLoading.
     */
    public void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            if (loadingDialog.activity != null && !loadingDialog.activity.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Mirrors showProgress: one GrayLoadingDialog per activity instance, shown only when it is not
     * already visible.
     */
    public void showLoading(Activity activity) {
        if (!activity.isFinishing()) {
            if (activity != null) {
                if (loadingDialog == null) {
                    loadingDialog = new GrayLoadingDialog(activity);
                    loadingDialog.setDismissable(false);
                }
            }
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // If we tap outside the editText, hide the keyboard
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is inspected, so moves and releases never hide the keyboard. The
            // event is always passed on to super, so the tapped view still receives it.
            View v = getCurrentFocus();

            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logDebug("onConfigurationChanged");
        // Runs LanguageUtil again with the application context and the saved language; the context
        // it returns is not kept here.
        LanguageUtil.wrapContextWithLocale(getApplicationContext(), LanguageUtil.getCurrentLanguage(getApplicationContext()));
    }

    /**
     * Compares the touch point with the focused view's window position plus its size, using strict
     * bounds. Example: a field at (100,200) sized 300x80 spans x 100..400 and y 200..280, so a
     * touch at (150,250) returns false and one at (50,250) returns true. No focus, or focus on a
     * non-EditText, returns false.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {

        if (v != null && (v instanceof EditText)) {
            int scrcoords[] = {0, 0};
            v.getLocationInWindow(scrcoords);
            int left = scrcoords[0];
            int top = scrcoords[1];
            int bottom = v.getHeight() + top;
            int right = v.getWidth() + left;
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                Logger.logDebug("SOFT OPEN:" + getWindow().getAttributes().softInputMode);
                return false;
            } else {
                Logger.logDebug("SOFT CLOSE:" + getWindow().getAttributes().softInputMode);
                return true;
            }
        }
        return false;
    }

    private void hideKeyboard(IBinder windowToken) {
        // A null token means the focused view is not attached to a window, so there is nothing to
        // hide.
        if (null != windowToken) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checked on API 26 and above only, and done before super.onCreate so the orientation is
        // already unlocked when the framework creates the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ScreenOrientationHelper.isOrientationLocked(this)) {
            ScreenOrientationHelper.unlockOrientation(this);
            Logger.logDebug("api 26 全屏横竖屏切换 crash");
        }
        super.onCreate(savedInstanceState);

        //強制變字體
        FontOverrider.overrideFont(this, "DEFAULT", "fonts/notosans_regular.ttf");
        FontOverrider.overrideFont(this, "MONOSPACE", "fonts/notosans_regular.ttf");
        FontOverrider.overrideFont(this, "SERIF", "fonts/notosans_regular.ttf");
        FontOverrider.overrideFont(this, "SANS_SERIF", "fonts/notosans_regular.ttf");

        // Runs on every creation of every subclass screen, not once per process.
        AppInitializer.initialize(this);
        AppUtils.doNothing();

        observerThread = new HandlerThread("Screenshot_Observer");
        // The thread must be started before getLooper, which waits until the looper exists;
        // observer callbacks and their MediaStore queries then run off the main thread.
        observerThread.start();
        observerHandler = new Handler(observerThread.getLooper());
        internalObserver = new ScreenshotObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, observerHandler);
        externalObserver = new ScreenshotObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, observerHandler);
        // With notifyForDescendants set to false, the observer is not notified of changes to URIs
        // below the registered one.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, internalObserver);
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalObserver);
        // Covers the launch intent; onNewIntent handles intents delivered to an already running
        // instance.
        handleDynamicLink(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate: both observers registered there are removed, and quitting the thread
        // drops any callbacks still queued on its handler.
        super.onDestroy();
        getContentResolver().unregisterContentObserver(this.internalObserver);
        getContentResolver().unregisterContentObserver(this.externalObserver);
        observerThread.quit();
    }

    @Override
    protected void onNewIntent(Intent dynamicIntent) {
        super.onNewIntent(dynamicIntent);
        // getIntent still returns the original intent because setIntent is not called, so the new
        // intent is passed in directly.
        handleDynamicLink(dynamicIntent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.logDebug("onResume");
    }

    /** Screen hooks: subclasses override the ones they use and call them themselves. */
    protected void resetState() {
    }

    protected void bindViews(Bundle savedInstanceState) {
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void setupViews(Bundle savedInstanceState) {
    }

    protected void loadData() {
    }

    protected void setListeners() {
    }

    protected void initFlow() {
    }

    protected void startProcess() {
    }

    protected void setupScreen() {
    }

    protected void initData() {
    }

    protected void initExtra() {
    }

    protected void onSetupComplete() {
    }

    /** Target of android:onClick="onClick" in the layouts; screens with clickable views override it. */
    public void onClick(View v) {
    }

    /**
     * The lookup is asynchronous. Passing this activity to the listeners scopes them to it, so
     * they are removed when the activity stops. A success with null data means the intent carried
     * no dynamic link.
     */
    private void handleDynamicLink(Intent dynamicIntent) {


        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(dynamicIntent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Logger.logDebug("getDynamicLink:onSuccess");

                        // Get deep link from result (may be null if no link is found)
                        deepLinkUri = null;
                        if (pendingDynamicLinkData != null) {
                            deepLinkUri = pendingDynamicLinkData.getLink();
                            // processDeepLink runs before the logging and catches its own
                            // exceptions, so logging failures cannot undo the saved preferences.
                            processDeepLink(deepLinkUri);
                            try {
                                Logger.logDebug("deepLink:" + deepLinkUri.getHost());
                                // getQueryParameter returns null when "id" is absent, which is
                                // logged as the text "null".
                                Logger.logDebug("deepLink:" + deepLinkUri.getQueryParameter("id"));
                                Logger.logDebug("deepLink:" + deepLinkUri.getQuery());
                            } catch (Exception ex) {
                                Logger.logError(ex.toString());
                            }
                        }

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.logDebug("getDynamicLink:onFailure");
                    }
                });
    }

    /**
     * Cleared at the start of each successful lookup, so it holds the link from the latest intent
     * or null when none was found.
     */
    private Uri deepLinkUri = null;

    /**
     * Keeps its own URI because onChange(boolean) receives none, so each observer queries the same
     * image table that notified it.
     */
    private class ScreenshotObserver extends ContentObserver {
        private Uri uri;

        public ScreenshotObserver(Uri uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.logDebug(uri.toString());
            checkLatestScreenshot(uri);
        }
    }

    private HandlerThread observerThread;
    private Handler observerHandler;
    private ContentObserver internalObserver;
    private ContentObserver externalObserver;
    /**
     * Matched as substrings of the lowercased file path; the list covers each base word joined
     * directly, with an underscore, with a hyphen and with a space.
     */
    private static final String[] SCREENSHOT_KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };
    /**
     * DATA gives the file path used for keyword matching; DATE_TAKEN is read alongside it and
     * passed to the detection methods.
     */
    private static final String[] SCREENSHOT_PROJECTION = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};

    /**
     * Fetches the newest image row from the given table and hands its path and date to
     * onScreenshotDetected. On API 30 and above the sort order and limit go in query-argument
     * Bundle keys. Older releases append "limit 1" to the sort-order string instead. Errors are
     * printed and swallowed, and the finally block closes the cursor.
     */
    private void checkLatestScreenshot(Uri contentUri) {
        Cursor cursor = null;
        try {
            // The query is limited to one row, so at most one row is read: the most recently
            // added image by DATE_ADDED, not necessarily the one that fired the change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.Media.DATE_ADDED});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = getContentResolver().query(contentUri, SCREENSHOT_PROJECTION, queryArgs, null);
            } else {
                cursor = getContentResolver().query(contentUri, SCREENSHOT_PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " desc limit 1");
            }
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex returns -1 for a missing column; the read that follows would then
                // throw and end up in the catch below.
                int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int timeIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                String path = cursor.getString(pathIndex);
                long dateTaken = cursor.getLong(timeIndex);
                onScreenshotDetected(path, dateTaken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Decides on the path alone. Example:
     * "/storage/emulated/0/Pictures/Screenshots/Screenshot_01.png" lowercases to contain
     * "screenshot" and returns true, while "/DCIM/Camera/IMG_01.jpg" matches no keyword and
     * returns false.
     */
    private boolean isScreenshotPath(String path, long dateTaken) {
        Logger.logDebug("Check Screen Shot:" + path);
        path = path.toLowerCase();
        for (String keyword : SCREENSHOT_KEYWORDS) {
            if (path.contains(keyword)) return true;
        }
        return false;
    }

    private void onScreenshotDetected(String path, long dateTaken) {
        if (isScreenshotPath(path, dateTaken)) {
            Logger.logDebug("Screen Shot Happen");
            Logger.logDebug(path + " " + dateTaken);
            // Uses the application context for the toast, since this runs on the observer thread
            // rather than in a UI callback.
            ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_screenshot));
        } else {
            Logger.logDebug("Not screenshot event");
        }
    }

    /**
     * Stores deep link parameters in preferences according to the "action" query parameter. Three
     * flags are reset first so values from an earlier link do not linger. Chat fields are saved in
     * a separate try, so they are stored even when the action block throws.
     */
    private boolean processDeepLink(Uri deepLinkUri) {

        boolean isProcessDynamic = false;

        try {
            AppUtils.savePreference(getBaseContext(), "hasJoinEventAttend", "0");
            AppUtils.savePreference(getBaseContext(), "hasHelpGather", "0");
            AppUtils.savePreference(getBaseContext(), "isLastActionRegist", "");

            Logger.logDebug("deepLink isProcessDynamic " + deepLinkUri.getQueryParameter("action"));
            // A missing "action" parameter makes the switch on a null String throw
            // NullPointerException; the catch logs it, and only the resets above take effect. An
            // action matching no case also leaves just the resets.
            switch (deepLinkUri.getQueryParameter("action")) {
                case "interact":
                    AppUtils.savePreference(getBaseContext(), "interactID", deepLinkUri.getQueryParameter("interactID"));
                    // When a main screen instance is recorded, its resetState is called so it can
                    // pick up the newly stored interactID.
                    if(MainAty.currentActivity!=null){
                        ((MainAty)MainAty.currentActivity).resetState();
                    }
                    break;
                case "event_bind":

                    AppUtils.savePreference(getBaseContext(), "hasJoinEventID", deepLinkUri.getQueryParameter("id"));
                    AppUtils.savePreference(getBaseContext(), "hasJoinEventType", deepLinkUri.getQueryParameter("type"));
                    // "attended" overwrites the "0" written at the top of this method; when the
                    // parameter is absent, null is passed to savePreference.
                    AppUtils.savePreference(getBaseContext(), "hasJoinEventAttend", deepLinkUri.getQueryParameter("attended"));

                    break;
                case "gathering":
                    // Sets the help-gather flag to "1", replacing the "0" reset above, alongside
                    // the event ID and the "user" parameter.
                    AppUtils.savePreference(getBaseContext(), "hasHelpGather", "1");
                    AppUtils.savePreference(getBaseContext(), "hasJoinEventID", deepLinkUri.getQueryParameter("id"));
                    AppUtils.savePreference(getBaseContext(), "hasJoinEventCode", deepLinkUri.getQueryParameter("user"));

                    break;
            }
        } catch (Exception ex) {
            Logger.logError(ex.toString());
        }

        try {
            // getQueryParameter returns null for absent parameters, so links without chat fields
            // still pass null values to savePreference.
            AppUtils.savePreference(getBaseContext(), "chatID", deepLinkUri.getQueryParameter("chat_id"));
            AppUtils.savePreference(getBaseContext(), "chatType", deepLinkUri.getQueryParameter("chat_type"));
        } catch (Exception ex) {
            Logger.logError(ex.toString());
        }


        return isProcessDynamic;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // resetState runs on every focus gain and loss, including when dialogs open and close, so
        // overriding screens must tolerate repeated calls.
        super.onWindowFocusChanged(hasFocus);
        resetState();
    }

}
