/*
 * Collects a handwritten signature through a web page in a WebView and hands the resulting image
 * URL back to the caller. loadData opens the sign page built from the stored token, and the OK and
 * clear buttons click elements A and B inside that page by injected JavaScript. The page answers
 * through console messages holding JSON; a status of 1 carries an image URL that Glide preloads,
 * saves to the sign photo file and returns under DATA_SIGNATURE_URL. A progress dialog is shown
 * when a page starts or OK is pressed, and dismissed when the page finishes, a console reply,
 * alert or confirm arrives, or the image load ends.
 */
package com.quadanix.eui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.LanguageUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.UrlBuilder;
import com.quadanix.eui.widgets.BaseScreenActivity;

import org.json.JSONObject;

/**
 * 提交签名
 */
public class SignatureAty extends BaseScreenActivity {

    //标题容器
    private TextView titleView;//标题

    private ImageView signBg;
    /**
     * Shared by bindViews, loadData, onClick and SignatureWebViewClient; network images stay
     * blocked until onPageFinished lifts the block.
     */
    private WebView webView;

    //更新标题
    private String title;

    /**
     * Kept as a field so the confirm dialog's own button listeners can dismiss it.
     */
    private ConfirmDialog dialog;

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_signature);

        resetState();
        bindViews(savedInstanceState);
        loadData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void bindViews(Bundle savedInstanceState) {
        signBg = (ImageView) findViewById(R.id.iv_sign_bg);
        titleView = (TextView) findViewById(R.id.tv_sign_title);
        webView = (WebView) findViewById(R.id.wv_sign);

        // 解决中文乱码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // 启用JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // 允许JS自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true); // 自适应放大
        webView.getSettings().setUseWideViewPort(true);// 自适应
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // 优先加载可视页面，然后在下载其它网络图片
        webView.getSettings().setBlockNetworkImage(true);

        // 不使用系统自带浏览器，本页跳转
        webView.setWebViewClient(new SignatureWebViewClient());
        // 获取js之中的console信息
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every console message is logged first, including messages that are not JSON.
                Logger.logDebug("onConsole:" + consoleMessage.message());
                try {
                    String jsonStr = String.valueOf(consoleMessage.message());
                    // A message that is not valid JSON throws here and ends in the catch below,
                    // which only logs and dismisses progress.
                    final JSONObject json = new JSONObject(jsonStr);
                    switch (json.optString("status")) {
                        case "1":
                            // preload() fetches the image without a view target; the listener does
                            // the saving and returning, and returning false from either callback
                            // leaves Glide's normal handling in place.
                            Glide.with(activity).asBitmap().load(json.optString("data")).addListener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    dismissProgress();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    dismissProgress();
                                    // Writes the bitmap to the PHOTO_TYPE_SIGN file before
                                    // finishing, alongside the URL placed in the result.
                                    AppUtils.saveBitmap(resource, Uri.fromFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_SIGN")));
                                    Intent data = new Intent();
                                    data.putExtra("DATA_SIGNATURE_URL", json.optString("data"));
                                    setResult(RESULT_OK, data);
                                    finish();
                                    overridePendingTransition(0, R.anim.dialog_fadeout);
                                    return false;
                                }
                            }).preload();
                            break;
                        case "0":
                            //加载失败
                            dismissProgress();
                            // Status 0 shows a generic load-failure notice, then falls through to
                            // the default branch, which dismisses progress again.
                            showNoticeWithOptions(activity, getString(R.string.tools_data_faild), true, true);
                            // fall through
                        default:
                            dismissProgress();
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    dismissProgress();
                }

                // Returning true marks every console message as handled, whether or not it parsed.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                dismissProgress();
                Logger.logDebug("onJsAlert");
                showAlert(activity, getString(R.string.tools_notice), message);
                // Confirms at once so page script after alert() is not left waiting on the user.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                dismissProgress();
                // Not dismissible, so the page's confirm() gets its answer only when one of the
                // two buttons resolves the JsResult.
                dialog = new ConfirmDialog(activity);
                dialog.setTitleText(getString(R.string.tools_notice))
                        .setContentText(message)
                        .setCancelButton(getString(R.string.tools_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                result.cancel();
                            }
                        })
                        .setOkButton(getString(R.string.tools_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                result.confirm();
                            }
                        })
                        .setDismissible(false)
                        .show();
                return true;
            }
        });
    }

    @Override
    protected void resetState() {
        activity = this;
        // getExtras() must not be null, so the launching intent has to carry extras; a missing
        // tvTitle gives an empty title.
        title = getIntent().getExtras().getString("tvTitle", "");
    }

    @Override
    protected void loadData() {
        //标题
        titleView.setText(title);

        //背景
        Glide.with(activity).load(R.drawable.background_signature).apply(new RequestOptions().centerCrop()).into(signBg);

        // The stored token goes into UrlBuilder to build the sign page address, and the WebView
        // client keeps any later navigation inside this view.
        webView.loadUrl(UrlBuilder.buildSignUrl(getStoredValue("token")));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Portrait is restored on both exits, here and on the leave button.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_sign_clean:
                //清楚重置
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // evaluateJavascript exists from KITKAT on; older versions run the same script
                    // through a javascript: URL.
                    webView.evaluateJavascript("javascript:(function(){document.getElementById('B').click();})()", null);
                } else {
                    webView.loadUrl("javascript:(function(){document.getElementById('B').click();})()");
                }
                break;
            //点击确定的话,会将输入的文字返回上个页面
            case R.id.btn_sign_ok:
                showProgress(activity);
                // Any reply the page sends through console output is handled by onConsoleMessage,
                // which clears the progress shown above.
                webView.loadUrl("javascript:(function(){document.getElementById('A').click();})()");
                break;
            case R.id.tv_sign_leave:
                //点击离开的话,只是关闭该页面
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Leave finishes without setResult, so the caller gets RESULT_CANCELED.
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
            default:
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);//只写这一句就可以啦,不要去修改什么屏幕横竖屏的;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
        }
    }


    public class SignatureWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView and returns true so no external browser is
            // opened.
            view.loadUrl(url);
            Logger.logDebug("shouldOverrideUrlLoading URL:" + url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.logDebug(" onPageStarted URL:" + url);
            // Each page start, including the in-view loads above, shows progress that
            // onPageFinished clears.
            showProgress(activity);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.logDebug(" onReceivedError URL:");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.logDebug(" onPageFinished URL:" + url);
            // 优先加载可视页面，然后在下载其它网络图片
            webView.getSettings().setBlockNetworkImage(false);
            dismissProgress();
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved app language on each resume so strings shown afterwards follow it.
        LanguageUtil.applyLocale(getApplicationContext(), LanguageUtil.getCurrentLanguage(getApplicationContext()));
    }
}
