/*
 * Shows a remittance terms page in a WebView, collects a signature image and submits the
 * remittance. onCreate runs resetState, initViews and loadPolicyPage in that order. loadPolicyPage
 * parses the detail JSON from the Intent into fields, builds the page URL and creates a random
 * order id. onClick opens the signature screen, and onActivityResult loads the returned image,
 * setting signatureData and the signed flag. The send button then calls submitRemit, which posts
 * those fields and, on success, opens step 4 and closes steps 1 to 3. onResume and onPause start
 * and stop location updates that store the first fix in preferences.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.quadanix.eui.R;
import com.quadanix.eui.basis.PermissionChecker;
import com.quadanix.eui.request.PaymentRequest;
import com.quadanix.eui.util.AnalyticsLogger;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.LanguageUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PermissionUtil;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.io.File;
import java.security.SecureRandom;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 匯款流程拍紙
 *
 */
public class RemitMoneyStep3PaperAty extends BaseScreenActivity {

	/**
	 * Static reference set in resetState; the instance methods use it as the Context for dialogs,
	 * permission checks and Glide.
	 */
	public static Activity activity;

	private static final SecureRandom RANDOM = new SecureRandom();

	private PermissionChecker accessChecker;
	private LocationManager locationManager;
	private LocationUpdater locationListener;

	private WebView webView;
	private Button sendButton;
	private ImageView signImageView;
	private TextView signTitleView;
	private TextView signHintView;

	private String userName;
	private String orderId;
	private String accountId;
	private String storeId;
	private String amount;
	private String foreignAmount;
	private String couponId;
	private String amountType;
	private String purposeCode;
	// 是不是使用舊版簽名(沒有觸碰螢幕)
    private boolean useOldSignature = false;

	private PaymentRequest remitRequest;
	/**
	 * Holds either a Base64 image (old signature path) or the string from the DATA_SIGNATURE_URL
	 * extra (new path), and is sent as the request's sign value.
	 */
	private String signatureData = "";
	private String paymentUrl;
	private String errorPageHtml = "<html><body><h1>Page not find!</h1></body></html>";
	/**
	 * Becomes true only when Glide finishes loading a signature into signImageView; the send
	 * button refuses to submit until then.
	 */
	private boolean signed = false;
	private String remitDetailData;

	protected void initViews(Bundle paramBundle)
	{
		this.accessChecker = new PermissionChecker(this);
		// "location" is the value of Context.LOCATION_SERVICE.
		this.locationManager = ((LocationManager)getSystemService("location"));
		this.locationListener = new LocationUpdater();

		this.sendButton = ((Button)findViewById(R.id.btn_remit_money_paper_send));
		this.signTitleView = ((TextView)findViewById(R.id.tv_remit_money_sign_title));
		this.signHintView = ((TextView)findViewById(R.id.tv_remit_money_paper_sign_hint));
		this.signImageView = ((ImageView)findViewById(R.id.iv_remit_money_paper_sign));
		this.webView = ((WebView)findViewById(R.id.wv_remit_money_paper));
		// On API 24 and above, the locale wrap is applied and the three labels are then re-read
		// from resources.
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			LanguageUtil.wrapContextWithLocale(getApplicationContext(),
					LanguageUtil.getCurrentLanguage(getApplicationContext()));
			this.signHintView.setText(getResources().getString(R.string.policy_signature_hint));
			this.signTitleView.setText(getResources().getString(R.string.issue_transfer_step1_sign));
			this.sendButton.setText(getResources().getString(R.string.tools_ok));
		}

		// 設定預設文字編碼
		this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 設定支援Javascript指令
		this.webView.getSettings().setJavaScriptEnabled(true);
		// 如果網頁內部視窗開啟需設定這個
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// webview 縮放至螢幕大小
		this.webView.getSettings().setLoadWithOverviewMode(true);
		// 不使用 wide viewport
		this.webView.getSettings().setUseWideViewPort(false);
		// 設定web元件
		this.webView.setWebViewClient(new RemitMoneyStep3PaperAty.PaperWebViewClient());
		// Returning true marks the long press as handled, so the WebView's own long-press
		// behaviour does not run.
		this.webView.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View paramAnonymousView)
			{
				return true;
			}
		});
	}

    /**
     * Must run before loadPolicyPage, which reads activity and remitDetailData. useOldSignature is
     * set to true here, so onClick opens SignatureOldAty and onActivityResult reads the signature
     * file.
     */
    protected void resetState()
    {
    	activity = this;
        this.remitDetailData = getIntent().getStringExtra("DATA_REMIT_DETAIL");
        this.useOldSignature = true;
    }

    /**
     * 讀取匯款條約頁面
     */
    protected void loadPolicyPage()
    {
		// JSONException from getString on a missing key and NumberFormatException from a
		// non-numeric amount both land in the catch, which shows data error 001.
		try
		{
            // The progress dialog is closed in PaperWebViewClient.onPageFinished.
            showProgress(activity);
			if (AppUtils.isNetworkAvailable(this.activity))
			{
				// 交易時間戳記
				String timestamp = Long.valueOf(System.currentTimeMillis() / 1000L).toString();
				// 交易編號
				this.orderId = randomString(16);
				JSONObject remitJsonObj = new JSONObject(this.remitDetailData);
				// 儲值帳號編號
				this.accountId = remitJsonObj.getString("accountID");
				// 優惠券編號
				this.couponId = remitJsonObj.optString("couponID");
				// 發卡行代碼
				this.storeId = remitJsonObj.getString("store");
				// 台幣轉帳金額
				this.amount = remitJsonObj.getString("amount");
				// 外幣轉帳金額
				this.foreignAmount = remitJsonObj.optString("foreignAmount");
				this.userName = remitJsonObj.getString("userName");
				this.amountType = remitJsonObj.optString("amountType");
				this.purposeCode = remitJsonObj.optString("purposeCode");

                // A builder with only query parameters renders as "?remitter=...&amount=..." with
                // percent-encoded values, which is appended to the base URL below.
                Uri.Builder queryUrl = new Uri.Builder();
                // 匯款人
                queryUrl.appendQueryParameter("remitter", remitJsonObj.getString("userName"));
                // 匯款金額(格式化)
                queryUrl.appendQueryParameter("amount",
                        AppUtils.formatAmount(Double.parseDouble(this.amount), false));
                // 匯款人國家
                queryUrl.appendQueryParameter("country", getStoredValue("UserCountry"));
                // 匯款人居留證號碼
                queryUrl.appendQueryParameter("resudeNum", remitJsonObj.getString("resudeNum"));
                // 匯款人電話
                queryUrl.appendQueryParameter("cellphone",
                        remitJsonObj.getString("userCountryCode") + remitJsonObj.getString("userCellphone"));
                // 居留證到期日
                queryUrl.appendQueryParameter("arcExpireDate", getStoredValue("arcExpireDate"));
                // 收款人
                queryUrl.appendQueryParameter("payeeName", remitJsonObj.getString("payeeAccountName"));
                // 收款人電話
                queryUrl.appendQueryParameter("payeeCellphone",
                        remitJsonObj.getString("payeeCountryCode") + remitJsonObj.getString("payeeCellphone"));
                // 收款銀行
                queryUrl.appendQueryParameter("bankName", remitJsonObj.getString("bankName"));
                // 收款帳號
                queryUrl.appendQueryParameter("accountNumber", remitJsonObj.getString("payeeAccountNumber"));
                // 交易代碼;傳完整的orderId
                queryUrl.appendQueryParameter("orderID", this.orderId);
                // Kept in a field, but only used for this loadUrl call.
                this.paymentUrl = AppConstants.REMIT_POLICY_URL + queryUrl.toString();
                Logger.logInfo(AppConstants.REMIT_POLICY_URL);
                this.webView.loadUrl(this.paymentUrl);
                showNotice(this.activity,
                        String.format(getResources().getString(R.string.remit_money_policy_confirm),
                        this.userName));
			}
			else
			{
				// Loading the inline error page also fires onPageFinished, which closes the
				// progress dialog.
				this.webView.loadData(this.errorPageHtml, "text/html", "UTF-8");
				showInternetErrorDialog(this.activity, true);
			}
		}
		catch (Exception localException)
		{
			Logger.logError(localException.toString());
			showDataErrorDialog(this.activity, "001", true);
		}
	}

	/**
	 * 送出匯款
	 */
	private void submitRemit()
	{
		// Assumes loadPolicyPage has filled the order fields. amountType comes from optString, so
		// it is an empty string rather than null when absent.
		showProgress(this.activity);
		this.remitRequest = new PaymentRequest(this.activity);
		this.remitRequest.setSign(this.signatureData);
		this.remitRequest.setOrderId(this.orderId);
		this.remitRequest.setAccountId(this.accountId);
		this.remitRequest.setCouponId(this.couponId);
		this.remitRequest.setStore(this.storeId);
		// Example: amountType "IDR" sends foreignAmount, while any other value, including "",
		// sends the amount parsed for the page.
		this.remitRequest.setAmount(this.amountType.equals("IDR") ? this.foreignAmount : this.amount);
		this.remitRequest.setAmountType(this.amountType);
		this.remitRequest.setPurposeCode(this.purposeCode);
		HttpApi.post(this.remitRequest.getApiPath(), this.remitRequest.toJsonString(),
				new ApiCallback.StringCallback()
				{
					@Override
					public void onFailure(Call paramAnonymousCall, Exception paramAnonymousException)
					{
						RemitMoneyStep3PaperAty.this.dismissProgress();
						RemitMoneyStep3PaperAty.this.showNetworkError(RemitMoneyStep3PaperAty.this.activity, paramAnonymousException);
					}

					@Override
					public void onSuccess(String paramAnonymousString)
					{
						RemitMoneyStep3PaperAty.this.dismissProgress();
						try
						{
							JSONObject remitObj = new JSONObject(paramAnonymousString);
							// status 0 shows the server's alert text, and 1 proceeds to payment.
							// Any other status only closes the progress dialog.
							switch (remitObj.getInt("status"))
							{
								case 0:
									RemitMoneyStep3PaperAty.this.showAlert(RemitMoneyStep3PaperAty.this.activity,
											remitObj.getString("alertTitle"), remitObj.getString("alertMsg"));
									break;
								case 1:
									AnalyticsLogger.initFirebaseAnalytics(activity)
											.logEvent("checkout_progress", null);
									AnalyticsLogger.initFacebookLogger(activity).logEvent("fb_mobile_initiated_checkout");
									Intent remitIntent = new Intent();
									// The server's data field is passed on unparsed for
									// RemitMoneyStep4PaymentAty.
									remitIntent.putExtra("paymentData", remitObj.getString("data"));
									remitIntent.putExtra("isNewPayment", true);
									remitIntent.setClass(RemitMoneyStep3PaperAty.this.activity, RemitMoneyStep4PaymentAty.class);
									RemitMoneyStep3PaperAty.this.startActivity(remitIntent);
									RemitMoneyStep3PaperAty.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
									// Closes this screen and the earlier fill-in and detail steps,
									// so going back from step 4 does not return into the flow.
									RemitMoneyStep3PaperAty.this.finish();
									RemitMoneyStep1FillinAty.finishActivity();
									RemitMoneyStep2DetailAty.finishCurrentActivity();
									break;
							}
						}catch (Exception jsonError)
						{
							Logger.logError(jsonError.toString());
							// Reached when the body is not JSON or a required key is missing. The
							// data error code is 002.
							RemitMoneyStep3PaperAty.this.showDataError(RemitMoneyStep3PaperAty.this.activity, "002");
						}
					}
				});
	}

	/**
	 * 取得隨機碼
	 * 
	 * @param paramInt
	 * @return
	 */
	public static String randomString(int paramInt)
	{
		// Each of the paramInt characters is taken from strData at an index drawn by SecureRandom
		// from 0 to 62. For example, paramInt 16 gives a 16-character id.
		StringBuffer localStringBuffer = new StringBuffer();
		String strData = "0123456789abcdefghijklmnopqrstuvwxyzABCDEEFGHIJKLMNOPQRSTUVWXYZ";
		for (int i = 0; i < paramInt; i++)
		{
			int num = 63;
			localStringBuffer.append(strData.charAt(RANDOM.nextInt(num)));
		}
		return localStringBuffer.toString();
	}

	/**
	 * 關閉定位服務
	 */
	private void stopLocationUpdates()
	{
		try
		{
			// Below API 23, permissions are granted at install time. The value 0 is
			// PackageManager.PERMISSION_GRANTED, and either fine or coarse access allows
			// removeUpdates.
			if ((Build.VERSION.SDK_INT < 23) || (ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION") == 0) || (ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_COARSE_LOCATION") == 0))
			{
				this.locationManager.removeUpdates(this.locationListener);
			}
			return;
		}
		catch (Exception localException)
		{
			Logger.logError(localException.toString());
		}
	}

	/**
	 * 訪問按鈕
	 * 
	 * @param paramView
	 */
	public void onClick(View paramView)
	{
		// The Intent and Bundle are only used by the signature case.
		Intent localIntent = new Intent();
		Bundle localBundle = new Bundle();
		switch (paramView.getId())
		{
			case R.id.btn_remit_money_paper_send:
				// signed is set only by a successful signature image load in onActivityResult.
				if (this.signed)
				{
					submitRemit();
				}
				else
				{
					showNotice(this.activity, getResources().getString(R.string.policy_signature_null));
				}
				return;
			case R.id.iv_remit_money_paper_back:
				finish();
				overridePendingTransition(0, R.anim.slide_out_right);
				return;
			case R.id.iv_remit_money_paper_sign_edit:
			case R.id.iv_remit_money_paper_sign:
				localBundle.putString("tvTitle", getResources().getString(R.string.remit_money_policy));

				if (this.useOldSignature) {
					// 舊頁面
					localIntent.setClass(activity, SignatureOldAty.class);
				} else {
					//客製化頁面
					localIntent.setClass(activity, SignatureAty.class);
				}

				localIntent.putExtras(localBundle);
				// Request code 203 is the one onActivityResult checks before loading the
				// signature.
				startActivityForResult(localIntent, 203);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
				return;
		}

	}

	/**
	 * 實作頁面
	 * 
	 * 
	 */
	public class PaperWebViewClient extends WebViewClient
	{
		/**
		 * Inner (non-static) class, so it can reach the activity's dialogs and errorPageHtml.
		 */
		public PaperWebViewClient()
		{
		}

		public void onPageFinished(WebView paramWebView, String paramString)
		{
			RemitMoneyStep3PaperAty.this.dismissProgress();
			super.onPageFinished(paramWebView, paramString);
		}

		public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
		{
			super.onPageStarted(paramWebView, paramString, paramBitmap);
		}

		/**
		 * This older callback signature reports failures of the page load; the page is replaced by
		 * errorPageHtml, and an internet error dialog is shown.
		 */
		public void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2)
		{
			super.onReceivedError(paramWebView, paramInt, paramString1, paramString2);
			Logger.logDebug("onReceivedError:" + paramInt + ",description:" + paramString1);
			paramWebView.loadData(RemitMoneyStep3PaperAty.this.errorPageHtml, "text/html", "UTF-8");
			RemitMoneyStep3PaperAty.this.showInternetErrorDialog(RemitMoneyStep3PaperAty.this.activity, true);
		}

		/**
		 * Every navigation stays inside this WebView instead of going to an external browser.
		 */
		public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
		{
			paramWebView.loadUrl(paramString);
			return true;
		}
	}

	/**
	 * 定位服務
	 * 
	 * 
	 */
	private class LocationUpdater
			implements LocationListener
	{
		public void onLocationChanged(Location paramLocation)
		{
			// A non-null fix has both coordinates saved as strings under data_Latitude and
			// data_Longitude. Updates are then removed, so listening ends once a fix is stored.
			if (paramLocation != null)
			{
				if ((!String.valueOf(paramLocation.getLatitude()).equals("")) || (!String.valueOf(paramLocation.getLongitude()).equals("")))
				{
					AppUtils.savePreference(RemitMoneyStep3PaperAty.this.activity, "data_Latitude", String.valueOf(paramLocation.getLatitude()));
					AppUtils.savePreference(RemitMoneyStep3PaperAty.this.activity, "data_Longitude", String.valueOf(paramLocation.getLongitude()));
					RemitMoneyStep3PaperAty.this.stopLocationUpdates();
				}
			}
		}

		/**
		 * Provider and status changes are ignored; only fixes matter here.
		 */
		public void onProviderDisabled(String paramString)
		{
		}

		public void onProviderEnabled(String paramString)
		{
		}

		public void onStatusChanged(String paramString, int paramInt, Bundle paramBundle)
		{
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent responseIntent)
	{
		super.onActivityResult(requestCode, resultCode, responseIntent);
		// A result code of 1 for request 999 closes this screen. Otherwise only a RESULT_OK reply
		// to the signature request is handled.
		if ((requestCode == 999) && (resultCode == 1))
		{
			finish();
		}
		else
		{
			if ((resultCode == Activity.RESULT_OK) && (requestCode == 203))
			{
				RequestBuilder<Bitmap> bitmapRequest;
				RequestListener<Bitmap> bitmapRequestListener;
				if (this.useOldSignature) {
					// Old path: the signature screen leaves its image in the PHOTO_TYPE_SIGN file.
					// If the file is missing, nothing is loaded and signed stays false.
					File photoFile = ImageFileUtil.getPhotoFileByType(this.activity, "PHOTO_TYPE_SIGN");
					if (photoFile.exists()) {
						// Memory and disk caches are skipped so a re-signed image saved to the
						// same file is not served from cache. override(800) bounds the decoded
						// size.
						bitmapRequest = Glide.with(this).asBitmap().load(photoFile).apply(new RequestOptions().override(800).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE));
						bitmapRequestListener = new RequestListener<Bitmap>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
								RemitMoneyStep3PaperAty.this.signed = true;
								RemitMoneyStep3PaperAty.this.signHintView.setVisibility(View.GONE);
								// The decoded bitmap, rather than the file, is turned into Base64
								// for the request.
								RemitMoneyStep3PaperAty.this.signatureData = AppUtils.bitmapToBase64(resource);
								return false;
							}
						};
						bitmapRequest.addListener(bitmapRequestListener).into(this.signImageView);
					}
				} else {
					// New path: the extra's string is both sent as the signature and loaded by
					// Glide. A null or empty value leaves signed unchanged.
					this.signatureData = responseIntent.getStringExtra("DATA_SIGNATURE_URL");
					if ((this.signatureData != null) && (!this.signatureData.equals(""))) {
						bitmapRequest = Glide.with(this).asBitmap().load(this.signatureData).apply(new RequestOptions().override(800));
						bitmapRequestListener = new RequestListener<Bitmap>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
								RemitMoneyStep3PaperAty.this.signed = true;
								RemitMoneyStep3PaperAty.this.signHintView.setVisibility(View.GONE);
								return false;
							}
						};
						bitmapRequest.addListener(bitmapRequestListener).into(this.signImageView);
					}
				}
				LanguageUtil.wrapContextWithLocale(getApplicationContext(),
						LanguageUtil.getCurrentLanguage(getApplicationContext()));
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_remit_money_policy);
		resetState();
		initViews(paramBundle);
		loadPolicyPage();
	}

	public void onDestroy()
	{
		// Deletes the stored signature image so a later session cannot show or send an earlier
		// signature.
		File localFile = ImageFileUtil.getPhotoFileByType(this.activity, "PHOTO_TYPE_SIGN");
		if (localFile.exists()) {
			localFile.delete();
		}
		// true also deletes the WebView's disk cache files, not only its in-memory cache.
		this.webView.clearCache(true);
		super.onDestroy();
	}

	protected void onPause()
	{
		// Stops location updates while the screen is not visible; onResume requests them again.
		stopLocationUpdates();
		super.onPause();
	}

	public void onResume()
	{
		super.onResume();
		// If any required permission is denied, all of them are requested and location updates are
		// not started this time.
		if (this.accessChecker.isPermissionDenied(AppConstants.REQUIRED_PERMISSIONS))
		{
			PermissionUtil.requestPermissionsAll(this, AppConstants.REQUIRED_PERMISSIONS);
		}
		else
		{
			try
			{
				if ((Build.VERSION.SDK_INT < 23) || (ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION") == 0) || (ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_COARSE_LOCATION") == 0))
				{
					// Both GPS and network providers report at most every 1000 ms and 1 m of
					// movement, and the first fix stops both through stopLocationUpdates.
					this.locationManager.requestLocationUpdates("gps", 1000L, 1.0F, this.locationListener);
					this.locationManager.requestLocationUpdates("network", 1000L, 1.0F, this.locationListener);
				}
				return;
			}
			catch (Exception localException)
			{
				Logger.logError(localException.toString());
			}
		}
	}
}
