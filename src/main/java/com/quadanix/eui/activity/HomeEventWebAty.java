package com.quadanix.eui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.widgets.BaseScreenActivity;

/**
 * Shows an event or internal link page. The page address comes in the "WEB_URL" extra; the title
 * bar shows the page's own title. Back steps back through the page history before leaving.
 */
public class HomeEventWebAty extends BaseScreenActivity {
    private WebView webView;
    private TextView titleView;
    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_event_web);
        webView = findViewById(R.id.wv_home_event_web);
        titleView = findViewById(R.id.tv_home_event_web_title);
        loadingBar = findViewById(R.id.pb_home_event_web);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Links inside the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                loadingBar.setProgress(newProgress);
                loadingBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });

        String url = getIntent().getStringExtra("WEB_URL");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home_event_web_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
