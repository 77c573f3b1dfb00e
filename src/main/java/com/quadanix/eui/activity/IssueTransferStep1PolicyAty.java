/*
 * Shows terms in a WebView and collects a signature before the next upload step. onCreate sets the
 * state and configures the WebView, then loadPolicy deletes any leftover signature file and loads
 * either the terms page or a local error page. Tapping the signature area opens a signing screen
 * with request code 203, and onActivityResult stores the result on a SignatureUploadRequest,
 * previews it and sets hasSignature. Send uploads it as multipart only when hasSignature is set
 * and the file exists, and a status-1 reply opens ArcUploadAty with the returned temp ID. The
 * static activity reference lets other screens close this one, and onDestroy deletes the signature
 * file again.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.request.JsonRequestBuilder;
import com.quadanix.eui.request.SignatureUploadRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.LanguageUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.io.File;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 转证核对信息
 */
public class IssueTransferStep1PolicyAty extends BaseScreenActivity {

    /**
     * Set to this screen in resetState and not cleared anywhere here, so closeActivity finishes
     * whichever instance last ran resetState.
     */
    public static Activity activity = null;
    private WebView webView;
    private ImageView signatureView;
    private TextView signTitle;
    private TextView signHint;
    private Button sendButton;

    /**
     * Local HTML shown when there is no network or the terms page fails to load.
     */
    private String errorPage = "<html><body><h1>Page not find!</h1></body></html>";
    /**
     * Set in onActivityResult once a signature is received. Send requires it, together with the
     * signature file existing, before uploading.
     */
    private boolean hasSignature = false;
    /**
     * Set true in resetState. True selects SignatureOldAty and the file branch of
     * onActivityResult; false selects SignatureAty and a signature URL returned in the result.
     */
    private boolean useOldSignature = false;
    private String signatureUrl = "";

    private SignatureUploadRequest signRequest;

    /**
     * Static so other screens can finish this one; does nothing if no instance has run resetState.
     */
    public static void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    protected void initViews(Bundle savedInstanceState) {
        webView = findViewById(R.id.wv_transfer_step1_policy);
        signatureView = findViewById(R.id.iv_transfer_step1_sign);
        signTitle = findViewById(R.id.tv_transfer_step1_sign_title);
        signHint = findViewById(R.id.tv_transfer_step1_sign_hint);
        sendButton = findViewById(R.id.btn_transfer_step1_send);

        // On API 24 and later, the locale is re-applied and the three labels are set again from
        // resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LanguageUtil.wrapContextWithLocale(getApplicationContext(), LanguageUtil.getCurrentLanguage(getApplicationContext()));
            signHint.setText(getResources().getString(R.string.policy_signature_hint));
            signTitle.setText(getResources().getString(R.string.issue_transfer_step1_sign));
            sendButton.setText(getResources().getString(R.string.tools_ok));
        }

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);

        // 网页打开客户端设置
        webView.setWebViewClient(new PolicyWebViewClient());

        // 关闭长按屏幕弹出菜单
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView shows no selection or
                // context menu.
                return true;
            }
        });
    }

    protected void resetState() {
        activity = this;
        useOldSignature = true;
    }

    /**
     * //发送数据
     */
    private void submitSignature() {
        // Progress is dismissed in both callbacks. The request is created here if no signature
        // result has created it yet.
        showProgress(activity);
        if (signRequest == null) {
            signRequest = new SignatureUploadRequest(activity);
        }

        HttpApi.postMultipart(
                signRequest.getUrl(),
                signRequest.getFile(),
                signRequest.getPartName(),
                signRequest.getContentType(),
                JsonRequestBuilder.build(signRequest.getParams()),
                new ApiCallback.StringCallback() {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        dismissProgress();
                        showNetworkError(activity, e);
                    }

                    @Override
                    public void onSuccess(String data) {
                        dismissProgress();
                        try {
                            JSONObject res = new JSONObject(data);
                            int status = res.getInt("status");
                            // Status 0 shows the server's alert. Status 1 reads
                            // data.tempMigrateID, passes it to ArcUploadAty as DATA_UPLOAD_TEMP_ID
                            // with the issue upload type, and finishes this screen. Any other
                            // status only dismisses progress.
                            switch (status) {
                                case 0:
                                    showAlert(activity, res.getString("alertTitle"), res.getString("alertMsg"));
                                    break;
                                case 1:
                                    try {
                                        JSONObject returnData = res.getJSONObject("data");
                                        Intent intent = new Intent();
                                        intent.setClass(activity, ArcUploadAty.class);
                                        intent.putExtra("ARC_UPLOAD_TYPE", "UPLOAD_TYPE_ISSUE");
                                        intent.putExtra("DATA_UPLOAD_TEMP_ID", returnData.getString("tempMigrateID"));
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                                        finish();
                                    } catch (Exception e) {
                                        // Code 001 means the status was 1 but data or
                                        // tempMigrateID could not be read; code 002 below covers a
                                        // reply that is not JSON or has no status.
                                        showDataErrorDialog(activity, "001", true);
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            Logger.logError(e.toString());
                            showDataErrorDialog(activity, "002", true);
                        }
                    }
                });
    }

    /**
     * 加载条款网页
     */
    protected void loadPolicy() {
        // The progress shown here is dismissed by PolicyWebViewClient.onPageFinished.
        showProgress(activity);
        // A signature file left from an earlier visit is deleted, so send cannot upload it unless
        // the user signs again.
        File signatureFile = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_SIGN");
        if (signatureFile.exists()) {
            signatureFile.delete();
        }

        if (AppUtils.isNetworkAvailable(activity)) {
            // The language name from AppUtils is appended to POLICY_URL to choose the page.
            webView.loadUrl(AppConstants.POLICY_URL + AppUtils.getLanguageName(activity));
        } else {
            webView.loadData(errorPage, "text/html", "UTF-8");
            showInternetErrorDialog(activity, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for code 203, the code onClick uses for the signing screen, is
        // handled.
        if (resultCode == RESULT_OK) {
            if (requestCode == 203) {
                if (null == signRequest) {
                    signRequest = new SignatureUploadRequest(activity);
                }
                if (useOldSignature) {
                    File file = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_SIGN");
                    if (file.exists()) {
                        // 保存签名文件以便提交
                        signRequest.setFile(file);
                        hasSignature = true;
                        // The preview is scaled with override(800) and bypasses both Glide caches,
                        // so signing again shows the file's current contents rather than a cached
                        // image.
                        Glide.with(activity)
                                .asBitmap()
                                .load(file)
                                .apply(new RequestOptions()
                                        .override(
                                                800)
                                        .diskCacheStrategy(
                                                DiskCacheStrategy.NONE)
                                        .skipMemoryCache(
                                                true)).into(
                                signatureView);
                        signHint.setVisibility(View.GONE);
                    }
                } else {
                    // In this branch the signature arrives as the DATA_SIGNATURE_URL extra; a null
                    // or empty value leaves hasSignature and the preview unchanged.
                    signatureUrl = data.getStringExtra("DATA_SIGNATURE_URL");
                    if (null != signatureUrl && !signatureUrl.equals("")) {
                        signRequest.setUnused(signatureUrl);
                        hasSignature = true;
                        Glide.with(activity)
                                .asBitmap()
                                .load(signatureUrl)
                                .apply(new RequestOptions()
                                        .override(
                                                800)
                                        .diskCacheStrategy(
                                                DiskCacheStrategy.NONE)
                                        .skipMemoryCache(
                                                true)).into(
                                signatureView);
                        signHint.setVisibility(View.GONE);
                    }
                }
                // The locale is applied again after returning from the signing screen, as it is in
                // onResume.
                LanguageUtil.wrapContextWithLocale(getApplicationContext(), LanguageUtil.getCurrentLanguage(getApplicationContext()));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after super.onBackPressed has finished the screen.
        this.overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_transfer_step1_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.btn_transfer_step1_send:
                File file = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_SIGN");
                // Both checks are needed because loadPolicy and onDestroy delete the file, so the
                // flag alone does not allow an upload.
                if (hasSignature && file.exists()) {
                    submitSignature();
                } else {
                    showNotice(activity, getResources().getString(R.string.policy_signature_null));
                }
                break;
            case R.id.iv_transfer_step1_sign:
            case R.id.iv_transfer_step1_sign_edit:
                bundle.putString("tvTitle", getResources().getString(R.string.policy_signature));
                if (useOldSignature) {
                    intent.setClass(activity, SignatureOldAty.class);
                } else {
                    intent.setClass(activity, SignatureAty.class);
                }
                intent.putExtras(bundle);
                // 203 is the request code that onActivityResult checks for.
                startActivityForResult(intent, 203);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_issue_transfer_step1_policy);
        resetState();
        initViews(savedInstanceState);
        loadPolicy();
    }

    @Override
    public void onDestroy() {
        // The signature file is deleted before the screen is destroyed, so it does not outlive
        // this screen.
        File signatureFile = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_SIGN");
        if (signatureFile.exists()) {
            signatureFile.delete();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        LanguageUtil.wrapContextWithLocale(getApplicationContext(), LanguageUtil.getCurrentLanguage(getApplicationContext()));
    }

    public class PolicyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // An exception from dismissProgress is logged here rather than thrown out of the
            // WebView callback.
            try {
                dismissProgress();
            } catch (Exception e) {
                Logger.logError(e.toString());
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failed page is replaced with the local error HTML.
            view.loadData(errorPage, "text/html", "UTF-8");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true tells the WebView the
            // link has been handled, so it does not open another app.
            view.loadUrl(url);
            return true;
        }
    }
}
