/*
 * Shows the about page in a WebView, loading a URL chosen by the app language. JavaScript alerts
 * and confirms are answered with native dialogs. Navigations whose URL contains certain keywords
 * go to an external app through ACTION_VIEW, while all other navigations stay in the WebView.
 * Progress is shown when loading starts and dismissed in onPageFinished. A load error replaces the
 * content with an inline HTML page. Back walks the WebView history before leaving the screen.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class MemberAboutAty extends BaseScreenActivity {
	private Activity activity;
	private WebView webView;
	private CompleteDialog alertDialog5;
	private ConfirmDialog confirmDialog;
	/**
	 * Inline page that onReceivedError loads in place of the failed content.
	 */
	private String errorPageHtml = "<html><body><h1>Page not find!</h1></body></html>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_about);
		
		resetState();
		initWebView(savedInstanceState);
		loadPage();
	}

	protected void resetState() {
		activity = this;
	}

	protected void initWebView(Bundle savedInstanceState) {
		webView = (WebView) findViewById(R.id.wv_member_about);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		// Lets page scripts open windows without a user gesture.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(false);
		webView.setWebViewClient(new AboutWebClient());
		// Returning true consumes long presses, so the WebView's default long-press handling does
		// not run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
	        @Override
            public boolean onLongClick(View v) {
	                return true;
	        }
	    });
	    webView.setWebChromeClient(new WebChromeClient() {
	    	@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				alertDialog5 = new CompleteDialog(activity);
				alertDialog5.setTitleText(getString(R.string.tools_notice)).
				setContent(message).
				setButtonText(getString(R.string.tools_ok)).setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result.confirm();
						alertDialog5.dismiss();
					}
				}).setDismissable(false).show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				confirmDialog = new ConfirmDialog(activity);
				confirmDialog.setTitleText(getString(R.string.tools_notice))
						.setContentText(message)
						.setOkButton(getString(R.string.tools_ok), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								result.confirm();
								confirmDialog.dismiss();
							}
						})
						.setCancelButton(getString(R.string.alert_confirm_cancel), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								result.cancel();
								confirmDialog.dismiss();
							}
						}).setDismissible(false).show();
				return true;
			}
		});
	}

	protected void loadPage() {
		// Paired with dismissProgress in onPageFinished; the error page loaded by onReceivedError
		// also reaches onPageFinished.
		showProgress(activity);
		webView.loadUrl(AppConstants.getAboutUrl(AppUtils.getLanguageName(activity)));
	}

	public class AboutWebClient extends WebViewClient {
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
			// Loads the inline HTML as the WebView's content, replacing the failed page.
			view.loadData(errorPageHtml, "text/html", "UTF-8");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Both branches return true, so this client handles every navigation itself.
			// Non-external URLs are reloaded with view.loadUrl instead of being left to the
			// WebView.
			if (isExternalUrl(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}
	}

	public boolean isExternalUrl(String url) {
		// Each keyword is a plain substring test anywhere in the URL, tried in order, and the
		// first hit returns true. So a URL whose path contains "mail" matches just like a mailto:
		// link, and a tel: link matches on "tel".
		if (url.indexOf("fb") != -1) {
			return true;
		} else if (url.indexOf("facebook") != -1) {
			return true;
		} else if (url.indexOf("line") != -1) {
			return true;
		} else if (url.indexOf("tel") != -1) {
			return true;
		} else if (url.indexOf("maps") != -1) {
			return true;
		} else if (url.indexOf("mail") != -1) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Steps back through in-page history first; only at the first page does back leave with
		// slide_out_right.
		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
			overridePendingTransition(0, R.anim.slide_out_right);
		}
	}
	
	public void onClick(View view){
		Intent intent = new Intent();
		
		switch(view.getId()){
		
		case R.id.iv_member_about_back:
			onBackPressed();
			break;
		}
	}
}
