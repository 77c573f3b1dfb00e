/*
 * Shows a web page in an in-app WebView, either the FAQ or the transfer-info page depending on the
 * IS_FROM_FAQ extra, with a matching title. loadContent opens a progress dialog and loads the page
 * when the network is available; otherwise it shows an inline error page and a connection dialog.
 * FaqWebViewClient closes the progress dialog when a page finishes, replaces failed loads with the
 * same error page and keeps followed links inside the WebView.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class MemberFAQActivity extends BaseScreenActivity {

    private Activity activity;
    /**
     * Defaults to true when the extra is missing, so the FAQ page is the fallback.
     */
    private boolean fromFaq = true;

    private TextView titleText;
    private WebView webView;

    /**
     * Inline HTML shown both when a load fails and when there is no network.
     */
    private String errorPage = "<html><body><h1>Page not find!</h1></body></html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_faq);
        resetState();
        initViews(savedInstanceState);
        loadContent();
    }

    public class FaqWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Pairs with the showProgress call in loadContent.
            dismissProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Loading the inline page replaces the failed page in the same view.
            view.loadData(errorPage, "text/html", "UTF-8");
        }

        //重写不使用系统自带的浏览器
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loadUrl marks the navigation as handled here.
            view.loadUrl(url);//不使用系统内置浏览器
            return true;
        }
    }

    protected void resetState() {
        activity = this;
        fromFaq = getIntent().getBooleanExtra("IS_FROM_FAQ", true);
    }

    protected void initViews(Bundle savedInstanceState) {
        titleText = (TextView) findViewById(R.id.tv_member_faq_title);
        webView = (WebView) findViewById(R.id.wv_member_faq);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);

        webView.setWebViewClient(new FaqWebViewClient());
        // Returning true consumes the long press, so the WebView does not start its own long-press
        // handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            } // 禁用长按事件
        });
    }

    protected void loadContent() {
        showProgress(activity);
        // The language name is appended directly to the chosen base URL, and the same flag picks
        // the title below.
        String url = (fromFaq ? AppConstants.faqUrl : AppConstants.transferInfoUrl) + AppUtils.getLanguageName(activity);
        titleText.setText(getString(fromFaq ? R.string.member_faq : R.string.issue_transfer_info));
        if (AppUtils.isNetworkAvailable(activity)) {
            webView.loadUrl(url);
        } else {
            webView.loadData(errorPage, "text/html", "UTF-8");
            showInternetErrorDialog(activity, true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case (R.id.iv_member_faq_back):
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
