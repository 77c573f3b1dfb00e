/*
 * Shows one SIM payment record, received as a JSON string, and lets the user upload a receipt
 * photo for it. onCreate reads the "simData" extra, binds the views, then loadReceiptDetail parses
 * the record, keeps its paymentSerialNo and shows the upload button unless needUploadReceipt is
 * "0". The upload button opens a dialog that either starts CameraTakeAty (request 224) or a JPEG
 * picker (request 223). A picked file goes through PhotoViewerAty (request 225) for confirmation.
 * The camera and viewer results both end in submitReceipt, which posts the static receiptBitmap as
 * Base64 with the serial number; a status of 1 hides the upload button.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.camera.PhotoViewerAty;
import com.quadanix.eui.camera.CameraTakeAty;
import com.quadanix.eui.request.PaymentReceiptRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.util.UriUtils;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.io.File;
import java.net.URI;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberSimRecordDetailAty extends BaseScreenActivity {

    /**
     * Static, so it is shared by every instance and outlives this screen; the 225 branch of
     * onActivityResult assigns it and submitReceipt encodes whatever it holds at call time.
     */
    public static Bitmap receiptBitmap; // 收據圖片
    /**
     * Assigned in resetState and used as the context for dialogs, requests and utilities, so
     * resetState must run before anything that uses it.
     */
    private Activity activeActivity;
    private Button btnUpload;
    private TextView tvProduct;
    private TextView tvPayday;
    private TextView tvPrice;
    private TextView tvStore;
    private ImageView ivStore;
    private PaymentReceiptRequest paymentReceipt;
    // pop window

    private AlertDialog dialog;
    // data
    private String simData;//筆資料
    /**
     * Filled by loadReceiptDetail; if parsing fails before that step it stays null and
     * submitReceipt sends null.
     */
    private String paymentSerialNo;

    /**
     * Must run before loadReceiptDetail, which writes into every view looked up here.
     */
    protected void bindViews(Bundle savedInstanceState) {
        tvProduct = (TextView) findViewById(R.id.tv_sim_record_detail_product);
        tvPayday = (TextView) findViewById(R.id.tv_sim_record_detail_payday);
        tvStore = (TextView) findViewById(R.id.tv_sim_record_detail_store);
        tvPrice = (TextView) findViewById(R.id.tv_sim_record_detail_price);
        ivStore= findViewById(R.id.iv_sim_record_detail_store);
        btnUpload= findViewById(R.id.btn_sim_record_detail_upload);

    }

    protected void resetState() {

        activeActivity = this;
        // getExtras() must be non-null here; a missing "simData" key leaves simData null, so the
        // JSON parse in loadReceiptDetail fails and is only logged.
        simData = getIntent().getExtras().getString("simData");//筆資料


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_simcard_record_detail);

        // Order matters: resetState sets simData and activeActivity, bindViews sets the views, and
        // loadReceiptDetail needs both.
        resetState();

        bindViews(savedInstanceState);

        loadReceiptDetail();
    }

    /**
     * loadReceiptDetail 資料帶入
     */
    protected void loadReceiptDetail() {
        try {
            // Any missing key or bad value jumps to the catch, leaving later views unfilled while
            // fields set earlier keep their values.
            JSONObject recordObj = new JSONObject(simData);
            // 序號
            paymentSerialNo = recordObj.getString("paymentSerialNo");

            // 上傳按鈕
            String uploadReceipt = recordObj.getString("needUploadReceipt");
            // Only the exact string "0" hides the button; any other value, including an empty
            // string, shows it.
            if (uploadReceipt.equals("0")){
                btnUpload.setVisibility(View.GONE);
            }else{
                btnUpload.setVisibility(View.VISIBLE);
            }

            tvProduct.setText(recordObj.getString("name"));
            tvPayday.setText(recordObj.getString("transferTime"));
            // getInt fails on a non-numeric amount; the formatted number is followed by the
            // currency unit string from resources.
            tvPrice.setText(AppUtils.formatAmount(recordObj.getInt("amount"), true) + getResources().getString(R.string.rate_tw_unit));

            String recordStore = recordObj.getString("store");
            // The raw store value is mapped to both a display name and an icon by
            // CountryImageUtils.
            tvStore.setText(CountryImageUtils.getStoreName(activeActivity,recordStore));
            ivStore.setImageBitmap(CountryImageUtils.getStoreImage(activeActivity,recordStore));
        } catch (Exception e) {

            // Errors are only logged, so the screen stays partly filled and no message is shown.
            Logger.logError(e.toString());
        }
    }
    /**
     * 設定popup window，可選擇拍照或是從相簿選擇取得照片
     */
    private void showPhotoSourceDialog(final String photoType) {

        // 事件Item
        final CharSequence[] items = {getResources().getString(R.string.alert_photo_take),
                getResources().getString(R.string.alert_photo_album)};
        // 建立對話盒
        AlertDialog.Builder builder = new AlertDialog.Builder(activeActivity).setTitle(getResources().getString(R.string.alert_photo_title));
        // 處理事件
        builder.setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Index 0 is the first dialog entry (take photo); every other index is
                        // treated as the album choice.
                        if (item == 0) { // 拍照
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("CameraType", photoType);
                            bundle.putString("CameraFrom", "SIM_RECEIPT_FROM_DETIAL");
                            intent.setClass(activeActivity, CameraTakeAty.class);
                            intent.putExtras(bundle);

                            // The result returns to the 224 branch of onActivityResult.
                            startActivityForResult(intent, 224);
                            overridePendingTransition(R.anim.slide_in_right,
                                    R.anim.no_amin);
                        } else { // Intent.ACTION_GET_CONTENT
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            // Restricts the picker to JPEG content; the result returns to the 223
                            // branch.
                            intent.setType("image/jpeg");

                            // Only PHOTO_TYPE_RECEIPT starts the picker; any other type closes the
                            // dialog with nothing launched.
                            switch (photoType) {
                                case "PHOTO_TYPE_RECEIPT"://從相簿選擇取得照片
                                    startActivityForResult(intent, 223);
                                    break;
                            }

                        }
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * 取得圖片後的處理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            String tmpPath;
            Intent intent;
            Uri originalUri;
            File photoFile;
            switch (requestCode) {
                case 223:// 相簿

                    try {
                        originalUri = data.getData();
                        // 手機版本號
                        if (Build.VERSION.SDK_INT >= 19) {
                            // On API 19 and later the path is resolved with UriUtils.getPath,
                            // older versions use AppUtils.getRealPathFromUri.
                            tmpPath = UriUtils.getPath(activeActivity,
                                    data.getData());
                        } else {
                            tmpPath = AppUtils.getRealPathFromUri(activeActivity,
                                    originalUri);
                        }

                        if (tmpPath != null) {
                            photoFile = new File(tmpPath);
                        } else {
                            // With no resolvable path the Uri string is treated as a file URI; new
                            // File(URI) throws for other schemes, and the catch below only prints
                            // the trace, so no viewer opens.
                            photoFile = new File(new URI(originalUri.toString()));
                        }

                        intent = new Intent();
                        intent.setClass(activeActivity, PhotoViewerAty.class);
                        // File is Serializable, so it travels as an extra and comes back under the
                        // same key in the 225 result.
                        intent.putExtra("PHOTO_FILE", photoFile);

                        {
                            startActivityForResult(intent,
                                    225);
                            overridePendingTransition(R.anim.slide_in_right,
                                    R.anim.no_amin);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 224: {// 照相
                    // Only a returned CameraType of PHOTO_TYPE_RECEIPT uploads; this branch does
                    // not assign receiptBitmap, so submitReceipt sends what the static field
                    // already holds.
                    String cameraType = data.getExtras().getString(
                            "CameraType");

                    switch (cameraType) {
                        case "PHOTO_TYPE_RECEIPT":
                            submitReceipt();
                            break;
                    }
                    }
                    break;
                case 225://PHOTO_VIEWER
                    {

                    // Defaults to false, so only an explicit confirmation from the viewer decodes
                    // and uploads the file.
                    if (data.getBooleanExtra(
                            "ifConfirm", false)) {
                        // The file is decoded with AppUtils.decodeFileScaled and the argument 1024
                        // before it is stored in the shared field.
                        receiptBitmap = AppUtils.decodeFileScaled(
                                (File) data
                                        .getSerializableExtra("PHOTO_FILE"),
                                1024);
                        submitReceipt();
                    }
                    }
                    break;
            }
        }
    }

    /**
     * 呼叫api上傳收據
     */
    private void submitReceipt() {
        // Every exit path below dismisses this progress: the encoding catch, onSuccess and
        // onFailure.
        showProgress(activeActivity);

        paymentReceipt = new PaymentReceiptRequest(
                activeActivity);
        try {

            paymentReceipt.setPaymentSerialNo(paymentSerialNo);
            // A failure while encoding the bitmap stops the upload and reports error code 001
            // without calling the API.
            paymentReceipt.setReceiptPhoto(AppUtils.bitmapToBase64(receiptBitmap));
        } catch (Exception e) {
            Logger.logError(e.toString());
            dismissProgress();
            showDataError(activeActivity, "001");
            return;
        }

        // api
        HttpApi.post(
                paymentReceipt.getEndpoint(),
                paymentReceipt.toJsonString(), new ApiCallback.StringCallback() {

                    @Override
                    public void onSuccess(String result) {
                        dismissProgress();
                        try {
                            JSONObject json = new JSONObject(result);
                            // Status 0 shows the server alert and keeps the button; status 1 also
                            // hides the button; any other status only leaves the progress
                            // dismissed.
                            switch (json.getInt("status")) {
                                case 0:
                                    showAlert(
                                            activeActivity,
                                            json.getString("alertTitle"),
                                            json.getString("alertMsg"));
                                    break;
                                case 1:
                                    btnUpload.setVisibility(View.GONE);

                                    showAlert(
                                            activeActivity,
                                            json.getString("alertTitle"),
                                            json.getString("alertMsg"));
                                    break;
                            }
                        } catch (Exception e) {
                            Logger.logError(e.toString());
                            // A response that is not JSON or lacks status, alertTitle or alertMsg
                            // is reported as error 002.
                            showDataError(activeActivity, "002");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        dismissProgress();
                        showNetworkError(activeActivity, e);

                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * 所有Button事件
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // The back icon finishes with the same slide-out animation that onBackPressed uses.
            case R.id.iv_sim_record_detail_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.btn_sim_record_detail_upload:
                showPhotoSourceDialog("PHOTO_TYPE_RECEIPT");
                break;

        }
    }
}
