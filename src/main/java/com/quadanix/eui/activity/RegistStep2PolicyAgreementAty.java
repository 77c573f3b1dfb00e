/*
 * Shows the registration policy in a WebView and lets the user agree only after scrolling to its
 * end. The page URL is built from a base address plus the current language, and a scroll listener
 * keeps the hasScrolledToEnd flag, the scroll hint button and the agree button colour in step with
 * the scroll position. Agreeing either returns IS_AGREE_POLICY to the caller as RESULT_OK or, when
 * the intent marks a re-agreement, posts the policy ID to the server and closes on a reply that
 * holds an alertMsg. The system back key is ignored, so the close icon and the agree button are
 * the ways out.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.quadanix.eui.R;
import com.quadanix.eui.request.AgreementRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.LanguageUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.ToastUtils;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.eui.widgets.ScrollChangeWebView;

import okhttp3.Call;

import org.json.JSONObject;

public class RegistStep2PolicyAgreementAty extends BaseScreenActivity {
    private ScrollChangeWebView policyWebView;
    private Button unreadButton;
    private Button agreeButton;

    /**
     * Loaded into the WebView in place of the page whenever a load error is reported.
     */
    private String errorHtml = "<html><body><h1>Internet Error</h1></body></html>";
    /**
     * Overwritten in resetState by the AGREE_POLICY_ID extra, which gives null if the extra is
     * absent.
     */
    private String policyId = "";
    /**
     * Gates the agree button; set by the scroll listener and the unread button, and cleared again
     * when the user scrolls back up.
     */
    private boolean hasScrolledToEnd = false;
    private boolean isReAgree = false;
    private AgreementRequest agreementRequest;
    public Activity activity;

    /**
     * The reply's status is not read: any body with an alertMsg shows it as a toast and closes the
     * screen, while a body without one shows data error "002" and stays.
     */
    private void submitAgreement() {
        showProgress(activity);

        agreementRequest = new AgreementRequest(activity);
        agreementRequest.setAgreementID(policyId);
        HttpApi.post(
                agreementRequest.getEndpoint(),
                agreementRequest.toJsonString(),
                new ApiCallback.StringCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            dismissProgress();
                            JSONObject dataJson = new JSONObject(body);
                            ToastUtils.showToast(activity, dataJson.getString("alertMsg"));
                            finish();
                            overridePendingTransition(0, R.anim.slide_out_bottom);
                        } catch (Exception e) {
                            Logger.logError(e.toString());
                            showDataError(activity, "002");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        dismissProgress();
                        showInternetError(activity);
                    }
                });
    }

    protected void initViews(Bundle savedInstanceState) {
        policyWebView = findViewById(R.id.wv_regist_step2_agreement_content);
        unreadButton = findViewById(R.id.btn_regist_step2_agreement_unread);
        agreeButton = findViewById(R.id.btn_regist_step2_agreement_agree);

        // On Android N and later the button labels are set again from resources after the locale
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LanguageUtil.wrapContextWithLocale(
                    getApplicationContext(),
                    LanguageUtil.getCurrentLanguage(getApplicationContext()));
            agreeButton.setText(getResources().getString(R.string.regist_step2_agreement_agree));
            unreadButton.setText(getString(R.string.regist_step2_agreement_scroll));
        }

        policyWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        policyWebView.getSettings().setJavaScriptEnabled(true);
        policyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        policyWebView.getSettings().setLoadWithOverviewMode(true);
        policyWebView.getSettings().setUseWideViewPort(false);
        policyWebView.setWebViewClient(new AgreementWebViewClient());
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        policyWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        policyWebView.setOnCustomScrollChangeListener(new ScrollChangeWebView.OnCustomScrollChangeListener() {
            @Override
            public void onCustomScrollChanged(int l, int t, int oldl, int oldt) {
                // Content height is in CSS pixels and is scaled to screen pixels before comparing
                // with the visible bottom edge. For example, content height 1000 at scale 2.0
                // gives 2000; a view 800 high scrolled to 1190 reaches 1990, a difference of 10,
                // so the policy counts as read.
                float contentHeight = policyWebView.getContentHeight() * policyWebView.getScale();
                float currentHeight = policyWebView.getHeight() + policyWebView.getScrollY();
                float difference = contentHeight - currentHeight;

                // The policy counts as read once scrolled to within 20px of its end.
                if (difference < 20) {
                    hasScrolledToEnd = true;
                    unreadButton.setVisibility(View.GONE);
                    agreeButton.setBackgroundResource(R.color.bg_red_d30000);
                } else {
                    hasScrolledToEnd = false;
                    unreadButton.setVisibility(View.VISIBLE);
                    agreeButton.setBackgroundResource(R.color.bg_gray_d8d8d8);
                }
            }
        });
    }

    protected void resetState() {
        activity = this;

        getIntent().getStringExtra("DATA_UPLOAD_TEMP_ID");
        // Defaults to false, so without this extra agreeing only returns a result to the caller.
        isReAgree = getIntent().getBooleanExtra("IS_RE_AGREE_POLICY", false);
        policyId = getIntent().getStringExtra("AGREE_POLICY_ID");
    }

    /**
     * The progress indicator shown here is dismissed by the WebView client's onPageFinished.
     */
    protected void loadPolicyPage() {
        showProgress(activity);
        String policyUrl = AppConstants.baseUrl + AppUtils.getLanguageName(activity);
        policyWebView.loadUrl(policyUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_step2_agreement);

        resetState();
        initViews(savedInstanceState);
        loadPolicyPage();
    }

    /**
     * Left empty so the back key does nothing while the policy is shown.
     */
    @Override
    public void onBackPressed() {

    }

    public void onClick(View view) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.iv_regist_step2_agreement_close:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
            case R.id.btn_regist_step2_agreement_unread:
                // This scrolls to the end. A page that fits the view fires no scroll event, so the
                // read state is set here when the page cannot scroll further down.
                policyWebView.scrollTo(0, (int)(policyWebView.getContentHeight() * policyWebView.getScale()));
                if (!policyWebView.canScrollVertically(1)) {
                    hasScrolledToEnd = true;
                    unreadButton.setVisibility(View.GONE);
                    agreeButton.setBackgroundResource(R.color.bg_red_d30000);
                }
                break;
            case R.id.btn_regist_step2_agreement_agree:
                // Agreement is refused with a hint toast until the end has been reached, by
                // scrolling or through the unread button.
                if (!hasScrolledToEnd) {
                    ToastUtils.showToast(activity,
                            getString(R.string.regist_step2_agreement_scroll));
                    return;
                }

                if (isReAgree) {
                    submitAgreement();
                } else {
                    // On this path the agreement is only reported back in the result intent;
                    // nothing is sent to the server from here.
                    intent.putExtra("IS_AGREE_POLICY", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(0, R.anim.slide_out_bottom);
                }
                break;
        }
    }

    /**
     * Keeps navigation inside the policy WebView and ties the progress indicator and error
     * handling to page loads.
     */
    public class AgreementWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps links from opening outside
            // this screen.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failed content is replaced by the static error page, and an internet error
            // dialog is shown on top.
            view.loadData(errorHtml, "text/html", "UTF-8");
            RegistStep2PolicyAgreementAty.this.showInternetErrorDialog(
                    RegistStep2PolicyAgreementAty.this.activity,
                    false);
        }
    }
}
