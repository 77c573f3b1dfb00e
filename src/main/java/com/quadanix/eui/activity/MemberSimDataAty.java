/*
 * Shows a member's SIM card details from the server, counts down the time left until the next
 * payment, and lets the member upload a photo of a payment receipt. onCreate runs resetState,
 * bindViews and initView in that order, so the views exist before loadDetail fills them from the
 * reply. loadDetail stores the payment time under "simCardPayDay" and starts the countdown, which
 * onPause stops and onResume rebuilds from that stored value. A receipt photo goes from the
 * chooser to the camera or the gallery, comes back through onActivityResult, and ends in
 * uploadReceipt, which sends the static receiptBitmap with the serial number that loadDetail
 * saved.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.camera.PhotoViewerAty;
import com.quadanix.eui.camera.CameraTakeAty;
import com.quadanix.eui.request.PaymentReceiptRequest;
import com.quadanix.eui.request.TokenRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.UriUtils;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.io.File;
import java.net.URI;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberSimDataAty extends BaseScreenActivity {

    /**
     * Set to this in resetState and used as the context for requests, dialogs and intents,
     * including inside the network callbacks.
     */
    private Activity activity;

    private AlertDialog photoDialog;
    private TextView useTimeView, statusView, orderDateView, openDateView,
            endDateView, phoneView, netView;
    private ImageView closeButton, backButton;
    private LinearLayout receiptArea;

    /**
     * needUploadReceipt comes from the detail reply and decides whether receiptArea is shown.
     * openFromDialog picks the close or back button and the exit animation. isCounting is set true
     * on each tick and false when the timer finishes.
     */
    private boolean needUploadReceipt = true, openFromDialog = false, isCounting;
    /**
     * receiptSerialNum is filled by loadDetail and sent by uploadReceipt, so an upload carries the
     * serial from the last successful detail load. The four text fields hold the two-digit parts
     * of the countdown.
     */
    private String receiptSerialNum,
            dayText, hourText, minuteText, secondText;
    private Long countdownMillis;
    private CountDownTimer countDownTimer;
    private TokenRequest detailRequest;
    private PaymentReceiptRequest receiptRequest;
    /**
     * Static so the camera screen can leave its photo here. resetState clears it on each create,
     * and the gallery path fills it from the viewer's file before uploading.
     */
    public static Bitmap receiptBitmap;

    /**
     * Posts the token request and fills the screen from the reply. Status 0 shows the server's
     * alert, and status 1 fills the views. Any parse failure, such as a missing key, is logged and
     * shows data error "002"; a network failure shows the network error dialog. Progress is
     * dismissed first in both callbacks.
     */
    private void loadDetail() {
        showProgress(activity);
        detailRequest = new TokenRequest(activity);
        HttpApi.post(detailRequest.getEndpoint(), detailRequest.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    if (status == 0) {
                        showAlertWithOptions(activity, json.getString("alertTitle"), json.getString("alertMsg"), true, true);
                    } else if (status == 1) {
                        // The "data" value arrives as a JSON string inside the reply, so it is
                        // parsed a second time.
                        JSONObject data = new JSONObject(json.getString("data"));

                        // This is saved before startCountdown because the countdown reads its
                        // target time from the stored value, not from this reply. A missing
                        // timeLeft saves an empty string, which the countdown treats as zero.
                        AppUtils.saveStoredValue(activity, "simCardPayDay", data.optString("timeLeft", ""));
                        startCountdown();

                        statusView.setText(CountryImageUtils.getUseStatusText(activity, data.getString("useStatus")));
                        orderDateView.setText(data.getString("orderDate"));
                        openDateView.setText(data.getString("bindSimCardDate"));
                        endDateView.setText(data.getString("nextPaymentDate"));
                        phoneView.setText(data.getString("simCardCellphone"));
                        netView.setText(data.getString("simCardID"));

                        receiptSerialNum = data.getString("uploadReceiptSerialNum");
                        // Only the exact string "1" counts as needing an upload; any other value
                        // hides the receipt area.
                        needUploadReceipt = data.getString("needUploadReceipt").equals("1");
                        if (needUploadReceipt)
                            receiptArea.setVisibility(View.VISIBLE);
                        else
                            receiptArea.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataErrorDialog(activity, "002", true);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkErrorDialog(activity, true, e);
            }
        });
    }

    /**
     * Turns the stored payment time, in unix seconds, into a timer that rewrites useTimeView every
     * second. For example, a stored 1000090061 with a current time of 1000000000 leaves 90061
     * seconds, which makes a 90061000 ms timer. A missing or past time gives 0, so the timer
     * finishes almost at once and shows all zeros.
     */
    private void startCountdown() {
        Long unixTimeLeft, unixTime1 = 0L;
        unixTime1 = new Date().getTime() / 1000;

        // "simCardPayDay" holds a unix time in seconds
        if (!getStoredValue("simCardPayDay").equals(""))
            unixTimeLeft = Integer.parseInt(getStoredValue("simCardPayDay")) - unixTime1;
        else
            unixTimeLeft = 0L;

        Logger.logDebug("ut1:" + unixTime1);
        Logger.logDebug("simCardPayDay:" + getStoredValue("simCardPayDay"));
        Logger.logDebug("unixTimeLeft:" + unixTimeLeft);

        // A negative remainder is clamped to zero, so the timer is never built with a negative
        // length.
        countdownMillis = ((unixTimeLeft >= 0) ? unixTimeLeft : 0) * 1000;

        // The old timer is cancelled first so that a new detail load or onResume never leaves two
        // timers writing the same view.
        if (countDownTimer != null)
            countDownTimer.cancel();
        countDownTimer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    int seconds = (int) (millisUntilFinished / 1000);

                    int day = seconds / (24 * 3600);
                    seconds = seconds - day * (24 * 3600);
                    dayText = String.valueOf(day).length() < 2 ? "0" + String.valueOf(day) : String.valueOf(day);

                    int hour = seconds / 3600;
                    seconds = seconds - hour * 3600;
                    hourText = String.valueOf(hour).length() < 2 ? "0" + String.valueOf(hour) : String.valueOf(hour);

                    int minute = seconds / 60;
                    seconds = seconds - minute * 60;
                    minuteText = String.valueOf(minute).length() < 2 ? "0" + String.valueOf(minute) : String.valueOf(minute);

                    secondText = String.valueOf(seconds).length() < 2 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);

                    useTimeView.setText(String.format(getString(R.string.home_simcard_usetime_time), dayText, hourText, minuteText, secondText));

                    isCounting = true;
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
            }

            @Override
            public void onFinish() {
                dayText = hourText = minuteText = secondText = "00";

                useTimeView.setText(String.format(getString(R.string.home_simcard_usetime_time), dayText, hourText, minuteText, secondText));

                isCounting = false;
            }
        }.start();
    }

    /**
     * Builds the receipt request from receiptSerialNum and the Base64 form of receiptBitmap. If
     * building throws, for example when the bitmap cannot be encoded, progress is dismissed and
     * data error "001" is shown without any network call. Both reply statuses show the server's
     * alert, and status 1 also hides the receipt area.
     */
    private void uploadReceipt() {
        showProgress(activity);
        receiptRequest = new PaymentReceiptRequest(activity);
        try {
            receiptRequest.setPaymentSerialNo(receiptSerialNum);
            receiptRequest.setReceiptPhoto(AppUtils.bitmapToBase64(receiptBitmap));
        } catch (Exception e) {
            Logger.logError(e.toString());
            dismissProgress();
            showDataError(activity, "001");
            return;
        }
        HttpApi.post(receiptRequest.getEndpoint(), receiptRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    if (status == 0) {
                        showAlert(activity, json.getString("alertTitle"), json.getString("alertMsg"));
                    } else if (status == 1) {
                        receiptArea.setVisibility(View.GONE);
                        showAlert(activity, json.getString("alertTitle"), json.getString("alertMsg"));
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activity, e);
            }
        });
    }


    /**
     * Offers two choices. Position 0 opens CameraTakeAty with the photo type and origin in its
     * extras under request code 224. Position 1 opens a JPEG picker under 223, and only for
     * "PHOTO_TYPE_RECEIPT", the one type onClick passes here.
     */
    private void showPhotoChooser(final String photoType) {

        final CharSequence[] items = {
                getResources().getString(R.string.alert_photo_take),
                getResources().getString(R.string.alert_photo_album),
        };

        photoDialog = new AlertDialog.Builder(activity)
                .setTitle(getResources().getString(R.string.alert_photo_title))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("CameraType", photoType);
                                bundle.putString("CameraFrom", "SIM_RECEIPT_FROM_MEMBER");
                                intent.setClass(activity, CameraTakeAty.class);
                                intent.putExtras(bundle);
                                // The request codes 223, 224 and 225 must match the cases in
                                // onActivityResult, or the photo is never handled.
                                startActivityForResult(intent, 224);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);

                                break;
                            case 1:
                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/jpeg");
                                switch (photoType) {
                                    case "PHOTO_TYPE_RECEIPT":
                                        startActivityForResult(intent, 223);
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }) .create();

        photoDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_simcard_detail);
        resetState();
        bindViews(savedInstanceState);
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.logInfo("onPause");
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (activity != null)
            startCountdown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored. A gallery pick (223) goes to the viewer
        // (225); a camera photo (224), which CameraTakeAty left in receiptBitmap, is uploaded at
        // once; the viewer's photo is decoded and uploaded only when confirmed.
        if (resultCode == RESULT_OK) {
            String photoType;
            switch (requestCode) {
                case 223:
                    try {
                        // On KitKat and later the Uri is resolved through UriUtils, otherwise
                        // through AppUtils. If no path comes back, the Uri string is used as a
                        // file URI. A Uri that is not a file URI makes the File constructor throw,
                        // and the catch then drops the pick.
                        Uri uri = data.getData();
                        String path;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            path = UriUtils.getPathFromUri(activity, data.getData());
                        else
                            path = AppUtils.getRealPathFromUri(activity, uri);

                        File imageFile;
                        if (path != null)
                            imageFile = new File(path);
                        else
                            imageFile = new File(new URI(uri.toString()));

                        Intent photoAlbum = new Intent();
                        photoAlbum.setClass(activity, PhotoViewerAty.class);
                        photoAlbum.putExtra("PHOTO_FILE", imageFile);

                        startActivityForResult(photoAlbum, 225);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 224:
                    // The photo type comes back in the result extras, and only receipt photos are
                    // uploaded.
                    Bundle bundle = data.getExtras();
                    photoType = bundle.getString("CameraType");
                    switch (photoType) {
                        case "PHOTO_TYPE_RECEIPT":
                            uploadReceipt();
                            break;
                    }
                    break;
                case 225:
                    // A viewer result without the confirm flag counts as not confirmed, so nothing
                    // is uploaded.
                    boolean ifConfirm = data.getBooleanExtra("ifConfirm", false);
                    if (ifConfirm) {
                        // The viewer's file, turned or not, becomes receiptBitmap.
                        File imageFile = (File) data
                                .getSerializableExtra("PHOTO_FILE");
                        receiptBitmap = AppUtils.decodeFileScaled(imageFile, 1024);

                        uploadReceipt();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation matches how the screen was opened: it slides down when opened from a
        // dialog and right otherwise.
        overridePendingTransition(0, openFromDialog ? R.anim.slide_out_bottom : R.anim.slide_out_right);
    }


    protected void resetState() {
        activity = this;
        // getIntent().getExtras() is used without a null check, so every caller must start this
        // screen with at least one extra.
        openFromDialog = getIntent().getExtras().getBoolean("OPEN_FROM_DIALOG", false);

        // Cleared so that a photo left from an earlier screen is never uploaded from this one.
        receiptBitmap = null;
    }

    protected void bindViews(Bundle savedInstanceState) {
        closeButton = (ImageView) findViewById(R.id.iv_sim_detail_close);
        backButton = (ImageView) findViewById(R.id.iv_sim_detail_back);
        useTimeView = (TextView) findViewById(R.id.tv_sim_detail_time);
        statusView = (TextView) findViewById(R.id.tv_sim_detail_status);
        orderDateView = (TextView) findViewById(R.id.tv_sim_detail_order_date);
        openDateView = (TextView) findViewById(R.id.tv_sim_detail_open_date);
        endDateView = (TextView) findViewById(R.id.tv_sim_detail_end_date);
        phoneView = (TextView) findViewById(R.id.tv_sim_detail_phone);
        netView = (TextView) findViewById(R.id.tv_sim_detail_net);
        receiptArea = (LinearLayout) findViewById(R.id.ll_sim_detail_receipt_area);
    }

    protected void initView() {
        // Shows only the close button when the screen was opened from a dialog, and only the back
        // button otherwise. onClick gives each button its matching exit animation.
        if (openFromDialog) {
            closeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        } else {
            closeButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }

        loadDetail();
    }

    /**
     * Back and close both finish the screen, but leave with the slide-out-right or
     * slide-out-bottom animation respectively. Help and records open new screens, and the upload
     * button opens the photo chooser.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_sim_detail_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.iv_sim_detail_close:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
            case R.id.ll_sim_detail_receipt_help:
                intent.setClass(activity, MemberSimReceiptHelpAty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            case R.id.btn_sim_detail_upload_receipt:
                showPhotoChooser("PHOTO_TYPE_RECEIPT");
                break;
            case R.id.btn_sim_detail_record:
                intent.setClass(activity, MemberSimRecordAty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
        }
    }

}
