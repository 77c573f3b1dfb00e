/*
 * Shows one remittance payment: it parses a JSON payment record, fills in the amounts and payee
 * details, and renders store payment barcodes or a QR code according to the trading status.
 * onCreate sets the screenshot flag, stores the intent data, binds views and calls
 * loadPaymentData, which picks one of four status renderers and starts a countdown. The countdown,
 * onResume, the update button and trackPurchaseEvent all call updatePaymentStatus, which posts a
 * detail request and feeds the reply back into loadPaymentData, so data and UI are refreshed in a
 * loop. Views and several status fields are static and are reached through currentActivity, which
 * lets static callers update the screen that is showing. On resume the screen checks the device
 * location settings and starts a GPS upload for the transfer.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.dialog.RatingDialog;
import com.quadanix.eui.request.RemitDetailRequest;
import com.quadanix.eui.util.AnalyticsLogger;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.LocationReporter;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.util.QrCodeUtil;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.zxing.BarcodeFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONObject;

public class RemitMoneyStep4PaymentAty
  extends BaseScreenActivity
{
  /**
   * Static view references point at the views of whichever instance last ran bindViews, so the
   * static renderers below draw on that instance through currentActivity.
   */
  private static ImageView barcodeExpiredImage;
  private static ImageView bankImage;
  private static LinearLayout qrCodeLayout;
  private static RelativeLayout barcodeLayout;
  private static ProgressBar progressBar;
  private static Button updateButton;
  /**
   * Read from the intent extra. While true, loadPaymentData ignores the server status and renders
   * the unpaid layout. It is set to false by every server refresh and by trackPurchaseEvent.
   */
  private static boolean isNewPayment;
  private static String storeCode;
  /**
   * Decides which status renderer runs, whether the countdown starts, and whether
   * updatePaymentStatus sends a request.
   */
  private static String tradingStatus;
  /**
   * The three barcode values default to "" when their keys are missing. For 7-11, an empty value
   * switches the display to the payment-number QR code.
   */
  private static String firstBarcode;
  private static String secondBarcode;
  private static String thirdBarcode;
  private static String paymentNo;
  /**
   * Set to this in resetState. trackPurchaseEvent and showProcessingStatus do nothing while it is
   * null.
   */
  public static Activity currentActivity;
  private static TextView pbStoreText;
  private static TextView pbStatusText;
  private static TextView deadlineTitleText;
  private static TextView deadlineText;
  private static TextView payeeNameLabelText;
  private static TextView arcNoText;
  private static TextView statusText;
  private static TextView remitIdText;
  private static TextView payeeNameText;
  private static TextView payeePhoneText;
  private static TextView storeText;
  private static TextView bankText;
  private static TextView accountText;
  private static TextView amountText;
  private static TextView feeText;
  private static TextView discountText;
  private static TextView totalAmountText;
  private static TextView exchangeText;
  private static TextView unitText;
  private static TextView rateText;
  private static TextView barcode1Text;
  private static TextView barcode2Text;
  private static TextView barcode3Text;
  private static TextView paymentNoText;
  private static ImageView pbStoreImage;
  private static ImageView timerImage;
  private static ImageView pbEndImage;
  private static ImageView statusCoinImage;
  private static ImageView barcodeImage1;
  private static ImageView barcodeImage2;
  private static ImageView barcodeImage3;
  private static ImageView qrCodeImage;
  /**
   * Bound to the main looper, so code posted from any thread runs where the views may be changed.
   */
  public static Handler mainHandler = new Handler(Looper.getMainLooper());

  private String userName;
  private String reserveNum;
  private String remitNo;
  private String payeeAccountName;
  private String payeeNickName;
  private String payeeCellphone;
  private String bankName;
  private String payeeAccountNumber;
  private String isoCode;
  private String country;
  private String bank;
  /**
   * These hold the values parsed in loadPaymentData; totalAmount is computed there rather than
   * read from the JSON.
   */
  private double amount;
  private double fee;
  private double minusFee;
  private double totalAmount;
  private double foreignAmount;
  private double rate;
  private Integer storeIconId;
  private RemitDetailRequest paymentRequest;
  private ConfirmDialog2 gpsDialog;
  private RatingDialog ratingDialog;
  private CountDownTimer countDownTimer;
  private TextView rateReferenceText;
  private LinearLayout purposeLayout;
  private TextView purposeText;
  private String transferId;
  /**
   * JSON text of the payment, taken first from the intent and replaced by the response's data
   * field when a refresh returns status 1.
   */
  private String paymentData;
  private String storeName;
  private String barcodeDateRange;
  /**
   * Starts true so that the onResume call right after onCreate, which has already loaded the
   * intent data, does not send a request. The first updatePaymentStatus call only clears it.
   */
  private boolean skipNextUpdate = true;
  /**
   * Blocks overlapping refresh requests. loadPaymentData clears it first, and every response and
   * failure path ends in loadPaymentData.
   */
  private boolean isUpdating = false;
  /**
   * Zero means the barcode end time is unknown or could not be parsed, and the countdown then
   * skips the expiry check.
   */
  private long barcodeEndMillis = 0L;
  /**
   * True while the system location-settings dialog or its follow-up notice is open, so onResume
   * does not start a second check.
   */
  private boolean locationResolutionPending = false;

  public static void postToMainThread(Runnable  code) {
    mainHandler.post(code);
  }

  /**
   * Entry point for payment-status pushes from outside this screen. On the main thread it turns
   * off the new-payment override, asks the showing instance to refresh, and logs purchase events
   * to Firebase Analytics and the Facebook logger only for PROCESSING or TRANSFERRED. Other
   * statuses only refresh.
   */
  public static void trackPurchaseEvent(final String strPayStatus, boolean isNofityCallBack, String paymentData) {
    try {
      postToMainThread(new Runnable()
      {
        @Override
        public void run() {
          if (currentActivity != null) {
            // Cleared before the refresh so the reload shows the server's status instead of the
            // forced unpaid view.
            isNewPayment = false;
            ((RemitMoneyStep4PaymentAty)currentActivity).updatePaymentStatus();

            switch (strPayStatus) {
              case "PROCESSING":
              case "TRANSFERRED":
                AnalyticsLogger.initFirebaseAnalytics(currentActivity).logEvent("ecommerce_purchase", null);
                AnalyticsLogger.initFacebookLogger(currentActivity).logEvent("fb_mobile_purchase");
            }
          }

        }
      });
    } catch (Exception ex) {
      Logger.logDebug(ex.toString());
    }
  }

  // Screenshots are blocked unless the payment is already processing, transferred or expired.
  private void applyScreenFlags(String paymentDataJson) {
    try {
      Logger.logDebug("strPaymentData:" + paymentDataJson);

      // optString returns "" for a missing key, so a record without tradingStatus falls to the
      // default branch and becomes secure. Invalid JSON is logged and leaves the flags unchanged.
      String strPayStatus = new JSONObject(paymentDataJson).optString("tradingStatus");

      switch (strPayStatus) {
        case "PROCESSING":
        case "TRANSFERRED":
        case "EXPIRED": {
          getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
          break;
        }
        default: {
          getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE);
          break;
        }
      }
    } catch (Exception ex) {
      Logger.logError(ex.toString());
    }
  }

  /**
   * Asks Play services whether the device settings allow a high-accuracy location request with a
   * 30 s interval and a 5 s fastest interval. If they do, the GPS upload for transferId starts. A
   * resolvable failure opens the system dialog under request code 2, which onActivityResult
   * handles, and any other failure shows a network-error toast.
   */
  private void requestLocationSettings() {
    final LocationRequest locationRequest = LocationRequest.create();
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    locationRequest.setInterval(30000);
    locationRequest.setFastestInterval(5000);

    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
    builder.setAlwaysShow(true);

    SettingsClient settingsClient = LocationServices.getSettingsClient(currentActivity);
    settingsClient.checkLocationSettings(builder.build()).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>()
    {
      @Override
      public void onComplete(Task<LocationSettingsResponse> task) {
        Logger.logDebug("addOnCompleteListener");
        try {
          Logger.logDebug("addOnCompleteListener= try");
          // Rethrows the task's ApiException, so a settings failure reaches the catch block
          // instead of starting the upload.
          task.getResult(ApiException.class);
          Logger.logDebug("addOnCompleteListener= try2");

          LocationReporter.startGpsUpload(currentActivity, transferId, true);
        } catch (ApiException exception) {
          Logger.logDebug("addOnCompleteListener= catch-" + exception.getStatusCode());

          // 6: the settings can be fixed by asking the user
          if (exception.getStatusCode() != 6) {
            AppUtils.showShortToast(currentActivity,getString( R.string.tools_internet_error));
          } else {
            try {
              ResolvableApiException resolvable = (ResolvableApiException)exception;
              resolvable.startResolutionForResult(currentActivity, 2);
              // Set only after the dialog has been launched, so the onResume that follows its
              // closing skips another settings check.
              locationResolutionPending = true;
            } catch (IntentSender.SendIntentException sendEx) {
              Logger.logDebug(sendEx.getMessage());
            } catch (ClassCastException e) {
              // A status-6 exception that is not a ResolvableApiException is only logged, and no
              // dialog or upload follows.
              Logger.logDebug(e.getMessage());
            }
          }

        }
      }
    });
  }

  /**
   * Renders a final expired state: gray clock, full progress bar and screenshots allowed. For the
   * four known store codes the barcodes are replaced by the expired image; any other code leaves
   * the barcode views as they are.
   */
  private void showExpiredStatus() {
    currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

    timerImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_exchang_clock_gray));
    pbEndImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_progress_moneyprocessing));
    pbStatusText.setText(getResources().getString(R.string.remit_money_payment_seal_expired));
    statusText.setTextColor(getResources().getColor(R.color.text_regist_hint));
    statusCoinImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_complested_off));
    statusText.setText(getResources().getString(R.string.remit_money_payment_seal_expired));
    statusText.setTextColor(getResources().getColor(R.color.text_regist_input));
    deadlineTitleText.setBackgroundResource(R.color.background_remit_payment_deadline_experied);
    deadlineText.setTextColor(getResources().getColor(R.color.text_regist_hint));
    progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_payment_processbar_expired));
    progressBar.setProgress(100);
    deadlineTitleText.setText(getString(R.string.remit_money_payment_deadline));
    updateButton.setVisibility(View.GONE);

    switch (storeCode) {
      case "7-11":
      case "family":
      case "Hi-Life":
      case "OK":
        barcodeLayout.setVisibility(View.GONE);
        barcodeExpiredImage.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Static so it can run on the showing instance without a reference to it. It sets the bar to 50
   * and, like the expired view, hides the store barcodes.
   */
  public static void showProcessingStatus() {
    if (currentActivity == null) return;

    currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    timerImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_exchang_clock_o));
    pbEndImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_progress_moneyprocessing));
    pbStatusText.setText(currentActivity.getResources().getString(R.string.remit_money_payment_status_processing));
    statusText.setTextColor(currentActivity.getResources().getColor(R.color.red));
    statusCoinImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_not_completed));
    statusText.setText(currentActivity.getResources().getString(R.string.remit_money_payment_seal_processing));
    statusText.setTextColor(currentActivity.getResources().getColor(R.color.text_regist_hint));
    progressBar.setProgressDrawable(currentActivity.getResources().getDrawable(R.drawable.bg_payment_processbar_processing));
    progressBar.setProgress(50);
    deadlineTitleText.setText(currentActivity.getString(R.string.remit_money_payment_deadline));
    updateButton.setVisibility(View.GONE);

    switch (storeCode) {
      case "7-11":
      case "family":
      case "Hi-Life":
      case "OK":
        barcodeLayout.setVisibility(View.GONE);
        barcodeExpiredImage.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Final transferred state: yellow status text, full progress bar and screenshots allowed. Unlike
   * showProcessingStatus it has no null check on currentActivity.
   */
  public static void showCompleteStatus() {
    currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    timerImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_exchang_clock_gray));
    pbEndImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_progress_money));
    pbStatusText.setText(currentActivity.getResources().getString(R.string.remit_money_payment_status_complete));
    statusText.setTextColor(currentActivity.getResources().getColor(R.color.yellow));
    statusCoinImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_completed));
    statusText.setText(currentActivity.getResources().getString(R.string.remit_money_payment_seal_remited));
    statusText.setTextColor(currentActivity.getResources().getColor(R.color.yellow));
    progressBar.setProgressDrawable(currentActivity.getResources().getDrawable(R.drawable.bg_payment_processbar_complete));
    progressBar.setProgress(100);
    deadlineTitleText.setText(currentActivity.getString(R.string.remit_money_payment_deadline));
    updateButton.setVisibility(View.GONE);

    switch (storeCode) {
      case "7-11":
      case "family":
      case "Hi-Life":
      case "OK":
        barcodeLayout.setVisibility(View.GONE);
        barcodeExpiredImage.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * The only renderer that shows codes to pay with, so it adds FLAG_SECURE while they are visible.
   * The progress bar is set to 5.
   */
  private void showUnpaidStatus() {
    currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    timerImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_exchang_clock_o));
    pbEndImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_progress_moneyprocessing));
    pbStatusText.setText(getResources().getString(R.string.remit_money_payment_status_unpay));
    statusText.setTextColor(getResources().getColor(R.color.red));
    statusCoinImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_not_completed));
    statusText.setText(getResources().getString(R.string.remit_money_payment_seal_off));
    statusText.setTextColor(getResources().getColor(R.color.text_regist_hint));
    progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_payment_processbar_unpay));
    progressBar.setProgress(5);
    deadlineTitleText.setText(getString(R.string.remit_money_payment_deadline));
    updateButton.setVisibility(View.GONE);

    switch (storeCode) {
      case "7-11":
        // Three barcodes when available, otherwise a QR code of the payment number
        try {
          // Missing keys were stored as "", so a single absent barcode is enough to switch to the
          // QR fallback. When paymentNo is empty too, nothing can be shown and the error dialog
          // opens.
          if(firstBarcode.equals("")|| secondBarcode.equals("") || thirdBarcode.equals("")){
            if(paymentNo.equals("")){
              showDataErrorDialog(currentActivity, "003 Wrong Code", true);
            }else{
              qrCodeLayout.setVisibility(View.VISIBLE);
              qrCodeImage.setImageBitmap(
                QrCodeUtil.generateQrCode(
                        paymentNo,
                        600,
                        AppUtils.decodeResourceBitmap(currentActivity, R.drawable.remit_service)
                )
              );
              paymentNoText.setText(paymentNo);
            }

          }else {
            barcodeLayout.setVisibility(View.VISIBLE);
            // All three values are drawn as CODE_39 bitmaps, with the raw text shown under each
            // one.
            barcodeImage1.setImageBitmap(AppUtils.createQrCode(firstBarcode, BarcodeFormat.CODE_39));
            barcodeImage2.setImageBitmap(AppUtils.createQrCode(secondBarcode, BarcodeFormat.CODE_39));
            barcodeImage3.setImageBitmap(AppUtils.createQrCode(thirdBarcode, BarcodeFormat.CODE_39));
            barcode1Text.setText(firstBarcode);
            barcode2Text.setText(secondBarcode);
            barcode3Text.setText(thirdBarcode);
          }
        } catch (Exception ex) {
          Logger.logError(ex.toString());
          // Any exception while drawing the codes is logged and shown as data error 003.
          showDataErrorDialog(currentActivity, "003", true);
        }
        break;

      // These stores have no QR fallback; the three barcodes are always drawn, and failures are
      // reported as error 004.
      case "family":
      case "Hi-Life":
      case "OK":
        try {
          barcodeLayout.setVisibility(View.VISIBLE);
          barcodeImage1.setImageBitmap(AppUtils.createQrCode(firstBarcode, BarcodeFormat.CODE_39));
          barcodeImage2.setImageBitmap(AppUtils.createQrCode(secondBarcode, BarcodeFormat.CODE_39));
          barcodeImage3.setImageBitmap(AppUtils.createQrCode(thirdBarcode, BarcodeFormat.CODE_39));
          barcode1Text.setText(firstBarcode);
          barcode2Text.setText(secondBarcode);
          barcode3Text.setText(thirdBarcode);
        } catch (Exception ex) {
          Logger.logError(ex.toString());
          showDataErrorDialog(currentActivity, "004", true);
        }
        break;
    }
  }

  /**
   * If a rating dialog is already open, it only updates the payment id and its finish flag, using
   * skipNextUpdate. Otherwise it opens a new non-dismissable dialog whose finish flag follows
   * isNewPayment.
   */
  private void showRatingDialog() {
    Logger.logDebug("showRatingDialog");

    if (ratingDialog != null && ratingDialog.isShowing()) {
      ratingDialog.setPaymentId(transferId)
        .setFinishOnDone(skipNextUpdate);
    } else {
      ratingDialog = new RatingDialog(currentActivity);
      ratingDialog
        .setPaymentId(transferId)
        .setFinishOnDone(isNewPayment)
        .setDismissable(false)
        .show();
    }
  }

  /**
   * Refreshes the payment from the server unless the state is final. TRANSFERRED and EXPIRED only
   * stop the countdown, because no further change is expected.
   */
  private void updatePaymentStatus() {
    Logger.logDebug("updatePaymentStatus");

    if (skipNextUpdate) {
      skipNextUpdate = false;
      return;
    }

    Logger.logDebug("strPaymentStatus:" + tradingStatus);
    switch (tradingStatus) {
      case "TRANSFERRED":
      case "EXPIRED":
        if (countDownTimer != null) {
          countDownTimer.cancel();
        }
        break;

      default:
        // A tap, a resume, a push and a timer can all arrive while a request is in flight, and
        // this drops the later ones.
        if (isUpdating) {
          Logger.logDebug("Payment Info Already Updating");
          return;
        }
        isUpdating = true;
        showProgress(currentActivity);

        isNewPayment = false;
        // A new request object is built for each refresh, keyed by the remitNo parsed in the last
        // load.
        paymentRequest = new RemitDetailRequest(currentActivity);
        paymentRequest.setRemitNo(remitNo);
        HttpApi.post(paymentRequest.getUrl(), paymentRequest.toJsonString(), new ApiCallback.StringCallback() {
          @Override
          public void onSuccess(String response) {
            Logger.logDebug("Payment Info onResponse:" + response);
            dismissProgress();

            try {
              JSONObject json = new JSONObject(response);
              switch (json.getInt("status")) {
                case 0:
                  // Status 0 keeps the cached record but still reloads it, which clears isUpdating
                  // and starts a new countdown.
                  loadPaymentData();
                  break;

                case 1:
                  paymentData = json.getString("data");
                  loadPaymentData();
                  break;
              }
            } catch (Exception ex) {
              Logger.logError(ex.toString());
              // A reply that cannot be parsed falls back to the cached record, so the screen and
              // its polling keep running.
              loadPaymentData();
            } 
          }

          @Override
          public void onFailure(Call call, final Exception exception) {
            Logger.logDebug("Payment Info onFailure:" + exception.toString());
            dismissProgress();
            // A network failure also reloads the cached record, which releases the isUpdating
            // guard.
            loadPaymentData();
          }
        });
        break;
    }
  }

  /**
   * Must run after setContentView and before loadPaymentData, which writes to all these views
   * without checking for null.
   */
  protected void bindViews(Bundle state) {
    pbStoreText = (TextView) findViewById(R.id.tv_remit_money_payment_pb_store);
    pbStatusText = (TextView) findViewById(R.id.tv_remit_money_payment_pb_status);
    deadlineTitleText = (TextView) findViewById(R.id.tv_remit_money_payment_deadline_title);
    deadlineText = (TextView) findViewById(R.id.tv_remit_money_payment_deadline);
    payeeNameLabelText = (TextView) findViewById(R.id.tv_remit_money_payment_name);
    arcNoText = (TextView) findViewById(R.id.tv_remit_money_payment_arcno);
    statusText = (TextView) findViewById(R.id.tv_remit_money_payment_status);
    remitIdText = (TextView) findViewById(R.id.tv_remit_money_payment_remitid);
    payeeNameText = (TextView) findViewById(R.id.tv_remit_money_payment_payee_name);
    payeePhoneText = (TextView) findViewById(R.id.tv_remit_money_payment_payee_phone);
    storeText = (TextView) findViewById(R.id.tv_remit_money_payment_store);
    bankText = (TextView) findViewById(R.id.tv_remit_money_payment_bank);
    accountText = (TextView) findViewById(R.id.tv_remit_money_payment_account);
    amountText = (TextView) findViewById(R.id.tv_remit_money_payment_amount);
    feeText = (TextView) findViewById(R.id.tv_remit_money_payment_fee);
    discountText = (TextView) findViewById(R.id.tv_remit_money_payment_discount);
    totalAmountText = (TextView) findViewById(R.id.tv_remit_money_payment_total_amount);
    exchangeText = (TextView) findViewById(R.id.tv_remit_money_payment_exchange);
    unitText = (TextView) findViewById(R.id.tv_remit_money_payment_unit);
    rateText = (TextView) findViewById(R.id.tv_remit_money_payment_rate);

    pbStoreImage = (ImageView) findViewById(R.id.iv_remit_money_payment_pb_store);
    timerImage = (ImageView) findViewById(R.id.iv_remit_money_payment_timer);
    pbEndImage = (ImageView) findViewById(R.id.iv_remit_money_payment_pb_end);
    statusCoinImage = (ImageView) findViewById(R.id.iv_remit_money_payment_status_coin);
    barcodeLayout = (RelativeLayout) findViewById(R.id.rl_remit_money_payment_barcode);
    qrCodeLayout = (LinearLayout) findViewById(R.id.ll_remit_money_payment_qrcode);
    barcodeImage1 = (ImageView) findViewById(R.id.iv_remit_money_payment_barcode_1);
    barcodeImage2 = (ImageView) findViewById(R.id.iv_remit_money_payment_barcode_2);
    barcodeImage3 = (ImageView) findViewById(R.id.iv_remit_money_payment_barcode_3);
    qrCodeImage = (ImageView) findViewById(R.id.iv_remit_money_payment_qrcode);
    bankImage = (ImageView) findViewById(R.id.iv_remit_money_payment_bank);
    barcode1Text = (TextView) findViewById(R.id.tv_remit_money_payment_barcode_1);
    barcode2Text = (TextView) findViewById(R.id.tv_remit_money_payment_barcode_2);
    barcode3Text = (TextView) findViewById(R.id.tv_remit_money_payment_barcode_3);
    paymentNoText = (TextView) findViewById(R.id.tv_remit_money_payment_qrcode);
    barcodeExpiredImage = (ImageView) findViewById(R.id.iv_remit_money_payment_barcode_expired);
    progressBar = (ProgressBar) findViewById(R.id.pb_remit_money_payment);
    LinearLayout discountLayout = (LinearLayout) findViewById(R.id.ll_remit_money_payment_discount);
    updateButton = (Button) findViewById(R.id.btn_remit_money_payment_update);
    rateReferenceText = (TextView) findViewById(R.id.tv_remit_money_payment_rate_reference);
    purposeLayout = (LinearLayout) findViewById(R.id.ll_remit_money_payment_purpose);
    purposeText = (TextView) findViewById(R.id.tv_remit_money_payment_purpose);
  }

  /**
   * Makes this instance the target of the static renderers and callbacks before any data is
   * loaded.
   */
  protected void resetState() {
    try {
      currentActivity = this;
      paymentData = getIntent().getStringExtra("paymentData");
      isNewPayment = getIntent().getBooleanExtra("isNewPayment", false);
    } catch (Exception ex) {
      Logger.logError(ex.toString());
      // A failure here is reported as data error 001 and closes the screen through
      // showDataErrorDialog's flag.
      showDataErrorDialog(currentActivity, "001", true);
    } 
  }

  /**
   * Parses paymentData into fields, resets the code views, runs one status renderer, fills the
   * detail texts, restarts the countdown and shows the optional rating and purpose. Every refresh
   * path ends here, so it is also the place where isUpdating is released.
   */
  protected void loadPaymentData() {
    try {
      isUpdating = false;

      JSONObject json = new JSONObject(paymentData);
      // For a new payment the status is taken as the first entry of the transferStatusID array
      // resource, whatever the record says.
      tradingStatus = isNewPayment ? getResources().getStringArray(R.array.transferStatusID)[0] :
        json.getString("tradingStatus");
      storeCode = json.getString("store");
      transferId = json.optString("transferID");
      // Shown on screen as the start and end joined with " - ".
      barcodeDateRange = json.getString("barcodeStartDate") + " - " + json.getString(KEY_BARCODE_END_DATE);
      userName = json.getString("userName");
      reserveNum = json.getString(KEY_RESUDE_NUM);
      remitNo = json.getString("remitNo");
      payeeAccountName = json.optString(KEY_PAYEE_ACCOUNT_NAME);
      payeeNickName = json.getString(KEY_PAYEE_NICK_NAME);
      payeeCellphone = json.getString(KEY_PAYEE_CELLPHONE);
      bankName = json.getString("bankName");
      payeeAccountNumber = json.getString(KEY_PAYEE_ACCOUNT_NUMBER);
      isoCode = json.getString("isoCode");
      country = json.getString("country");
      bank = json.getString("bank");
      amount = json.getDouble("amount");
      fee = json.getDouble("fee");
      minusFee = json.getDouble("minusFee");
      // The discount is subtracted; for example, an amount of 5000, a fee of 150 and a discount of
      // 50 give a total of 5100.
      totalAmount = amount + fee - minusFee;
      foreignAmount = json.getDouble("foreignAmount");
      rate = json.getDouble("rate");

      // The "" defaults keep these fields non-null, so the equals("") checks in showUnpaidStatus
      // work on missing keys.
      paymentNo = json.optString("paymentNo", "");
      firstBarcode = json.optString(KEY_BARCODE1, "");
      secondBarcode = json.optString(KEY_BARCODE2, "");
      thirdBarcode = json.optString(KEY_BARCODE3, "");

      try {
        // "yyyy-MM-dd HH:mm" is 16 characters long, so a longer value is parsed as including
        // seconds. Slashes are turned into dashes so both separators parse.
        if(json.getString(KEY_BARCODE_END_DATE).length() > 16){
          SimpleDateFormat barcodeEndFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          Date barcodeEndDate = barcodeEndFormat.parse(json.getString(KEY_BARCODE_END_DATE).replace("/", "-"));
          Calendar barcodeEndCal = Calendar.getInstance();
          barcodeEndCal.setTime(barcodeEndDate);
          barcodeEndMillis = barcodeEndCal.getTimeInMillis();
        }else{
          // Without seconds the end date stays valid until the end of that minute
          SimpleDateFormat barcodeEndFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
          Date barcodeEndDate = barcodeEndFormat.parse(json.getString(KEY_BARCODE_END_DATE).replace("/", "-"));
          Calendar barcodeEndCal = Calendar.getInstance();
          barcodeEndCal.setTime(barcodeEndDate);
          // 59000 ms is 59 seconds, so the end time falls on the last second of the stated minute.
          barcodeEndMillis = barcodeEndCal.getTimeInMillis() + 59000;
        }

      } catch (Exception ex) {
        Logger.logError(ex.toString());
        // With the end time reset to zero, the countdown never treats the barcodes as expired; it
        // only refreshes when it finishes.
        barcodeEndMillis = 0L;
      }

      // Only these four codes set storeName and storeIconId. Any other code leaves the values from
      // the previous load.
      switch (storeCode) {
        case "7-11":
          storeName = getResources().getString(R.string.store_711);
          storeIconId = R.drawable.icon_exchange_711;
          break;

        case "family":
          storeName = getResources().getString(R.string.store_family);
          storeIconId = R.drawable.icon_exchange_family;
          break;

        case "Hi-Life":
          storeName = getResources().getString(R.string.store_hilife);
          storeIconId = R.drawable.icon_exchange_hilife;
          break;

        case "OK":
          storeName = getResources().getString(R.string.store_ok);
          storeIconId = R.drawable.icon_exchange_ok;
          break;
      }

      // All code views are hidden first, so only the view chosen by the status renderer below is
      // shown after a status change.
      qrCodeLayout.setVisibility(View.GONE);
      barcodeLayout.setVisibility(View.GONE);
      barcodeExpiredImage.setVisibility(View.GONE);

      // A status outside these four runs no renderer and leaves all code views hidden.
      if (!isNewPayment) {
        switch (tradingStatus) {
          case "UNPAID":
            showUnpaidStatus();
            break;

          case "PROCESSING":
            showProcessingStatus();
            break;

          case "TRANSFERRED":
            showCompleteStatus();
            break;

          case "EXPIRED":
            showExpiredStatus();
            break;
        }
      } else {
        showUnpaidStatus();
      }

      storeText.setText(storeName);
      pbStoreText.setText(storeName);
      deadlineText.setText(barcodeDateRange);
      payeeNameLabelText.setText(userName);
      arcNoText.setText(reserveNum);
      remitIdText.setText(remitNo);
      payeeNameText.setText(payeeAccountName + "(" + payeeNickName + ")");
      payeePhoneText.setText(payeeCellphone);
      bankText.setText(bankName);
      accountText.setText(payeeAccountNumber);
      amountText.setText(AppUtils.formatAmount(amount, true));
      feeText.setText(AppUtils.formatAmount(fee, true));
      discountText.setText("- " + AppUtils.formatAmount(minusFee, true));
      totalAmountText.setText(AppUtils.formatAmount(totalAmount, true));
      exchangeText.setText("≒ " + AppUtils.formatAmount(foreignAmount, true));
      unitText.setText(isoCode);
      // The rate is cast to int, so a rate of 32.75 is shown as 32.
      rateText.setText(currentActivity.getResources().getString(R.string.rate_tw_default) + " " +
        (int) rate + " " + isoCode);

      Logger.logDebug("intStore:" + storeIconId);
      pbStoreImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, storeIconId));
      bankImage.setImageBitmap(BankIconLoader.getBankIcon(currentActivity, country, bank));

      String rateReference = AppUtils.getDecryptedPreference(currentActivity, "rateReference");
      rateReferenceText.setText(rateReference);
      // The reference note comes from a decrypted preference and is hidden when it is empty.
      rateReferenceText.setVisibility(rateReference.equals("") ? View.GONE : View.VISIBLE);

      // Each load replaces the previous timer, so repeated refreshes never leave two timers
      // running.
      if (countDownTimer != null) {
        countDownTimer.cancel();
      }

      // Non-final states poll. The timer runs for REFRESH_INTERVAL ms with 1 s ticks and refreshes
      // when it finishes. Each refresh reloads and starts a new timer, so the screen polls until a
      // final status arrives.
      if (!tradingStatus.equals("EXPIRED") && !tradingStatus.equals("TRANSFERRED")) {
        countDownTimer = new CountDownTimer(AppConstants.REFRESH_INTERVAL.intValue(), 1000) {
          @Override
          public void onTick(final long millisUntilFinished) {
            Logger.logDebug("onTick :" + millisUntilFinished);

            try {

                if(barcodeEndMillis != 0) {
                  java.util.Calendar calendar = java.util.Calendar.getInstance();

                  // Once the barcode deadline has passed on an unpaid payment, it refreshes at
                  // once instead of waiting for the timer to finish, so the server can report the
                  // expiry.
                  if (calendar.getTimeInMillis() > barcodeEndMillis && tradingStatus.equals("UNPAID")) {
                    Logger.logDebug("Payment Info Dead:" + millisUntilFinished);
                    if (countDownTimer != null) {
                      countDownTimer.cancel();
                    }

                    if (currentActivity != null) {
                      updatePaymentStatus();
                    }

                  } else {
                    Logger.logDebug("Payment Info onTick OK :" + barcodeEndMillis + "...." + calendar.getTimeInMillis());
                  }
                }
            }catch (Exception ex){
              Logger.logError(ex.toString());
            }
          }

          @Override
          public void onFinish() {
            Logger.logDebug("Payment Info onFinish");

            if (currentActivity != null) {
              updatePaymentStatus();
            }

          }
        }.start();
      }

      // The record can ask for a rating through its showRating flag.
      if (JsonUtil.hasFlag(json, "showRating")) {
        showRatingDialog();
      }

      String purposeContent = json.optString("purposeContent");
      // The purpose row appears only when the record has non-empty purpose text.
      purposeLayout.setVisibility(purposeContent.equals("") ? View.GONE : View.VISIBLE);
      purposeText.setText(purposeContent);
    } catch (Exception ex) {
      Logger.logError(ex.toString());
      // Any missing required key or rendering error ends here as data error 002.
      showDataErrorDialog(currentActivity, "002", true);
    } 
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result of 1 for request code 999 closes this screen as well.
    if (requestCode == 999 && resultCode == 1) {
      finish();
    } else if (requestCode == 2) {
      Logger.logDebug("GPS_PERMISSIONS");

      switch (resultCode) {
        // Location was turned on, so the upload starts.
        case Activity.RESULT_OK:
          locationResolutionPending = false;
          LocationReporter.startGpsUpload(currentActivity, transferId, true);
          break;

        // The user must either retry the settings request or leave this screen.
        case Activity.RESULT_CANCELED:
          gpsDialog = new ConfirmDialog2(currentActivity);
          gpsDialog
            .setDialogTitle(getString(R.string.tools_notice))
            .setContent(getString(R.string.alert_gps_open))
            .setDismissible(false)
            .setOkAction(getString(R.string.tools_ok), new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                gpsDialog.dismiss();
                // Cleared before the retry; requestLocationSettings sets it again if the system
                // dialog reopens.
                locationResolutionPending = false;
                requestLocationSettings();
              }
            })
            .setCancelAction(getString(R.string.tools_cancle), new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                gpsDialog.dismiss();
                // Refusing location leaves the payment screen, so the GPS upload is never started.
                finish();
              }
            })
            .show();
          break;
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Uses the same slide-out exit as the close button.
    overridePendingTransition(0, R.anim.slide_out_bottom);
  }

  /**
   * Handles the close, update, search and contact controls by view id.
   */
  public void onClick(View view) {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();

    switch (view.getId()) {
      case R.id.iv_remit_money_payment_close:
        finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
        break;

      case R.id.btn_remit_money_payment_update:
        updatePaymentStatus();
        break;

      case R.id.btn_remit_money_payment_search:
        // Sets MainAty.shouldRefresh to false before this screen leaves.
        MainAty.shouldRefresh = false;

        // A new payment closes the fill-in step and opens the record list. Viewing an existing
        // record instead closes the record result screens and this one.
        if (isNewPayment) {
          RemitMoneyStep1FillinAty.finishActivity();

          intent.setClass(currentActivity, RemitRecordAty.class);
          currentActivity.startActivity(intent);
          currentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
          finish();
        } else {
          RemitRecordResultSingleAty.closeActivity();
          RemitRecordResultAllAty.closeActivity();
          finish();
          overridePendingTransition(0, R.anim.slide_out_bottom);
        }
        break;

      // Opens the contact screen and closes the fill-in and record result screens, while this
      // screen stays open underneath.
      case R.id.tv_remit_money_payment_contact:
        RemitMoneyStep1FillinAty.finishActivity();

        intent.setClass(currentActivity, MemberFeedbackContactAty.class);
        currentActivity.startActivity(intent);
        currentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
        RemitRecordResultSingleAty.closeActivity();
        RemitRecordResultAllAty.closeActivity();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The screenshot flag is set from the raw intent data before setContentView, so the first
    // frame is already covered.
    String paymentDataJson = getIntent().getStringExtra("paymentData");
    applyScreenFlags(paymentDataJson);
    setContentView(R.layout.activity_remit_money_payment);
    // Order matters: resetState supplies currentActivity and paymentData, bindViews supplies the
    // views, and loadPaymentData needs both.
    resetState();
    bindViews(savedInstanceState);
    loadPaymentData();
  }

  @Override
  public void onDestroy() {
    // Stops the timer so its callbacks cannot refresh a destroyed screen.
    if (countDownTimer != null)
      countDownTimer.cancel(); 
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();

    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    // -1 gives brightness back to the system setting when the screen is left.
    layoutParams.screenBrightness = -1.0F;
    getWindow().setAttributes(layoutParams);
  }

  @Override
  public void onResume() {
    super.onResume();

    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    // Forces full brightness while this screen is in the foreground.
    layoutParams.screenBrightness = 1.0F;
    getWindow().setAttributes(layoutParams);

    // Location settings are checked on every resume, except while a settings resolution or its
    // notice dialog is still pending.
    if (!locationResolutionPending) {
      requestLocationSettings();
    }
    // The first resume after onCreate is absorbed by skipNextUpdate. Later resumes refresh the
    // status from the server.
    updatePaymentStatus();
  }

  /**
   * JSON key names used by loadPaymentData; they must match the payment record's field names
   * exactly, including their spelling.
   */
  private static final String KEY_RESUDE_NUM = "resudeNum";
  private static final String KEY_PAYEE_ACCOUNT_NAME = "payeeAccountName";
  private static final String KEY_PAYEE_NICK_NAME = "payeeNickName";
  private static final String KEY_PAYEE_CELLPHONE = "payeeCellphone";
  private static final String KEY_PAYEE_ACCOUNT_NUMBER = "payeeAccountNumber";
  private static final String KEY_BARCODE1 = "barcode1";
  private static final String KEY_BARCODE2 = "barcode2";
  private static final String KEY_BARCODE3 = "barcode3";
  private static final String KEY_BARCODE_END_DATE = "barcodeEndDate";
}
