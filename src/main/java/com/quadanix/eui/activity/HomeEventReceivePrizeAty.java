package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quadanix.eui.R;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.request.ReceivePresentRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Form to receive an event prize: receiver, phone and an optional photo of the address, sent with
 * the event id from the "NOTIFY_EVENT_ID" extra. The address photo is picked from the album
 * (request 228) and kept in the PHOTO_TYPE_ADDRESS file.
 */
public class HomeEventReceivePrizeAty extends BaseScreenActivity {
    private Activity activity;
    private String eventId;
    private EditText nameEdit, phoneEdit;
    private ImageView addressView;
    private Bitmap addressBitmap;
    private ReceivePresentRequest presentRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_event_receive_prize);
        activity = this;
        eventId = getIntent().getStringExtra("NOTIFY_EVENT_ID");
        nameEdit = findViewById(R.id.et_receive_prize_name);
        phoneEdit = findViewById(R.id.et_receive_prize_phone);
        addressView = findViewById(R.id.iv_receive_prize_address);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_receive_prize_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
            case R.id.iv_receive_prize_address:
                Intent album = new Intent(Intent.ACTION_GET_CONTENT);
                album.addCategory(Intent.CATEGORY_OPENABLE);
                album.setType("image/jpeg");
                startActivityForResult(album, 228);
                break;
            case R.id.btn_receive_prize_send:
                sendPresent();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 228 && resultCode == RESULT_OK && data != null) {
            try {
                Uri uri = data.getData();
                addressBitmap = AppUtils.loadScaledBitmap(activity, uri, 800, 800);
                ImageFileUtil.saveBitmap(addressBitmap, Uri.fromFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_ADDRESS")));
                addressView.setImageBitmap(addressBitmap);
            } catch (Exception e) {
                Logger.logError(e.toString());
            }
        }
    }

    private void sendPresent() {
        presentRequest = new ReceivePresentRequest(activity);
        presentRequest.setEventId(eventId);
        presentRequest.setName(nameEdit.getText().toString().trim());
        presentRequest.setCellphone(phoneEdit.getText().toString().trim());
        if (addressBitmap != null) {
            presentRequest.setAddressPhoto(AppUtils.bitmapToBase64(addressBitmap));
        }
        int error = presentRequest.validate();
        if (error != 0) {
            showNotice(activity, getString(error));
            return;
        }

        showProgress(activity);
        HttpApi.post(presentRequest.getApiPath(), presentRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject obj = new JSONObject(response);
                    switch (obj.getInt("status")) {
                        case 1:
                            // OK on the alert closes this screen.
                            showAlertWithOptions(activity, obj.getString("alertTitle"), obj.getString("alertMsg"), true, false);
                            break;
                        case 0:
                            showAlert(activity, obj.getString("alertTitle"), obj.getString("alertMsg"));
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "001");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activity, e);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }
}
