/*
 * Shows a verification web form in one WebView and its code image in a second one, fills the form
 * through injected JavaScript and reads the outcome back through a JavaScript interface named
 * HTMLOUT. onCreate sets the layout, binds both views and configures them. The form page's address
 * comes from a decrypted preference, and the first finished page load then starts the code image
 * load through the shared CustomWebViewClient. fillFormAndSubmit, run from the click handler, arms
 * autoFillPending so the next finished page load hands the result label text and image source to
 * HtmlResultBridge. The bridge either accepts the result or reloads the code image and shows a
 * notice.
 */
package com.quadanix.eui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class webViewTest extends BaseScreenActivity{
    /**
     * Set to this in resetState; used as the context for the preference read and for the notices.
     */
    private Activity activity;
    private WebView webView;
    private WebView codeWebView;
    /**
     * resultMessage and captchaImageUrl are written by processHTML and read in the Runnable it
     * posts to the main thread.
     */
    private String resultMessage;
    private String captchaImageUrl;

    //頁面撈取錯誤時的暫存html
    private String errorPageHtml = "<html><body><h1>Page not find!</h1></body></html>";
    private String captchaCodeUrl = "https://icinfo.immigration.gov.tw/NIL_WEB/ValidateCode.ashx";
    /**
     * Turns the page body white; run against the code view from the bb click, and after a submit
     * on KitKat and later.
     */
    private String hideBackgroundScript = "javascript:(function() {document.getElementsByTagName(\"body\")[0].style.background = \"#FFF\";})()";
    /**
     * True until the first onPageFinished from either view, which starts the code image load once
     * and then clears it.
     */
    private boolean loadCodePending = true;
    /**
     * Set just before the submit click; the next onPageFinished on either view reads the result
     * and clears it.
     */
    private boolean autoFillPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webtest);
        // resetState must run before setupWebViews, which reads activity for the preference
        // lookup.
        resetState();
        bindViews(savedInstanceState);
        //設定WebView
        setupWebViews();

    }

    protected void bindViews(Bundle savedInstanceState) {
        webView = (WebView)findViewById(R.id.wv_transfer_step2_web);
        codeWebView = (WebView)findViewById(R.id.wv_transfer_step2_code);
    }

    protected void resetState() {
        activity = this;
    }
    protected void setupWebViews() {
        //  webView(填入資料)
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // JavaScript has to be on for both the injected form script and the calls into the HTMLOUT
        // bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        // With the cache off, every load, including the code view's reload after a failed check,
        // is fetched from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new CustomWebViewClient());
        // Exposes HtmlResultBridge to page scripts as window.HTMLOUT; from API 17, only methods
        // marked @JavascriptInterface, here processHTML, can be called.
        webView.addJavascriptInterface(new HtmlResultBridge(), "HTMLOUT");
        //開始載入
        webView.loadUrl(AppUtils.getDecryptedPreference(activity, "verificationUrl"));

        //  codeWebView(顯示驗證碼)
        codeWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        codeWebView.getSettings().setJavaScriptEnabled(true);
        codeWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        codeWebView.getSettings().setLoadWithOverviewMode(true);
        codeWebView.getSettings().setUseWideViewPort(false);
        codeWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        codeWebView.setBackgroundColor(Color.TRANSPARENT);
        // Each view gets its own client instance, but both read and clear the same pending flags
        // of this activity.
        codeWebView.setWebViewClient(new CustomWebViewClient());
        codeWebView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // R.id.aa submits the form; R.id.bb only reruns the background script on the code
            // view.
            case R.id.aa:
                fillFormAndSubmit();
                break;
            case R.id.bb:
                // evaluateJavascript exists from KitKat; older versions run the same javascript:
                // URL through loadUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // In KitKat+ you should use the evaluateJavascript method
                    codeWebView.evaluateJavascript(hideBackgroundScript, null);
                } else {
                    // For older versions we call:
                    codeWebView.loadUrl(hideBackgroundScript);
                }

                break;
            default:
                break;
        }

    }

    private void fillFormAndSubmit() {
        Logger.logDebug("funcVerWeb");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:document.getElementById('IDNO').value = '1123asd';" +
                            "document.getElementById('APPROVE_DATE').value='2017/11/11';" +
                            "document.getElementById('END_STAY_PERIOD').value='2017/11/11';" +
                            "document.getElementById('BARCODE_NO').value='11231asdad';" +
                            "document.getElementById('TextBox1').value='44';"
                    , null);

            // Armed before the click, so the page load caused by the submit finds it set in
            // onPageFinished.
            autoFillPending = true;
            webView.evaluateJavascript("javascript:(function(){document.getElementById('ReNext').click();})()", null);
            // Only the KitKat branch reruns the background script on the code view after
            // submitting.
            codeWebView.evaluateJavascript(hideBackgroundScript, null);
        } else {
            webView.loadUrl("javascript:document.getElementById('IDNO').value = '1123asd';" +
                    "document.getElementById('APPROVE_DATE').value='2017/11/11';" +
                    "document.getElementById('END_STAY_PERIOD').value='2017/11/11';" +
                    "document.getElementById('BARCODE_NO').value='11231asdad';" +
                    "document.getElementById('TextBox1').value='44';");

            autoFillPending = true;
            webView.loadUrl("javascript:(function(){document.getElementById('ReNext').click();})()");
        }
    }

    /**
     * Called from page JavaScript with the result label's text and the result image's src.
     */
    private class HtmlResultBridge {
        @JavascriptInterface
        public void processHTML(final String result, String imgUrl) {
            Logger.logInfo("-----------------------");
            resultMessage = result;
            captchaImageUrl = imgUrl;
            Logger.logInfo(resultMessage);
            // Only the two exact messages are told apart; any other text is treated as a data
            // mismatch.
            // The page calls in on the WebView's own thread; the screen is changed on the main one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (resultMessage) {
                        case "資料相符":
                            Logger.logDebug("資料相符");
                            int length = captchaImageUrl.length();
                            captchaImageUrl = captchaImageUrl.substring(23, length);

                            break;
                        case "驗證碼錯誤":
                            // The reload is posted to the code view's own queue and, with the
                            // cache off, brings a new code image.
                            codeWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    //Reload 驗證碼
                                    codeWebView.reload();
                                }

                            });
                            showNotice(activity, getResources().getString(R.string.arc_verification_web_code_error));
                            break;
                        default:
                            codeWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    //Reload 驗證碼
                                    codeWebView.reload();
                                }

                            });
                            showNotice(activity, getResources().getString(R.string.arc_verification_data_error));
                            break;

                    }
                }
            });

        }
    }

    public class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String urlNewString) {
            // Every navigation is loaded in the view that started it and true is returned, so
            // links never leave this screen for another app.
            Logger.logError("-MyWebViewClient->shouldOverrideUrlLoading()--");
            webView.loadUrl(urlNewString);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logError("-MyWebViewClient->onPageStarted()--");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.logError("-MyWebViewClient->onPageFinished()--");
            if (loadCodePending) {
                Logger.logDebug("LOADCODE");
                // The code image is requested only after a page has finished, so it loads after
                // the form page rather than alongside it.
                codeWebView.loadUrl(captchaCodeUrl);
                loadCodePending = false;
            }

            if (autoFillPending) {
                // Hands the lblResult text and the Image1 src of the page that just finished to
                // the bridge; if either element is missing, the script throws in the page and
                // processHTML is never called, yet the flag below is still cleared.
                view.loadUrl("javascript:window.HTMLOUT.processHTML(" +
                        "document.getElementById('lblResult').innerText" +
                        ",document.getElementById('Image1').src" +
                        ");");

                autoFillPending = false;
            }
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // On API 23 and above the request-based overload handles main-frame failures.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
            super.onReceivedError(webView, errorCode, description, failingUrl);
            Logger.logError("-MyWebViewClient->onReceivedError()--" +
                    "\n errorCode=" + errorCode +
                    " \ndescription=" + description +
                    " \nfailingUrl=" + failingUrl);
            // Replaces the failed page with the fixed error HTML; the :004 suffix marks this
            // pre-API-23 path and :005 the newer one.
            webView.loadData(errorPageHtml, "text/html", "UTF-8");
            showNoticeWithOptions(activity, getResources().getString(R.string.tools_internet) + ":004", true, false);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest resourceRequest, WebResourceError resourceError) {
            super.onReceivedError(webView, resourceRequest, resourceError);
            // Only main-frame failures replace the page; a failed subresource, such as an image,
            // leaves the page as it is.
            if (resourceRequest.isForMainFrame()) {
                webView.loadData(errorPageHtml, "text/html", "UTF-8");
                showNoticeWithOptions(activity, getResources().getString(R.string.tools_internet) + ":005", true, false);
            }
        }
    }
}
