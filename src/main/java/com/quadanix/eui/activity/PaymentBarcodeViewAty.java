/*
 * Shows three payment codes passed as intent extras, each drawn as a CODE_39 barcode image with
 * its text underneath. onCreate reads the extras first, then binds the views, then draws the
 * codes, and that order is required because showBarcodes uses both the strings and the views.
 * While the screen is in the foreground, the window is marked secure and screen brightness is
 * forced to full; onPause hands brightness back to the system. Leaving by back or by the close
 * button requests portrait orientation.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.google.zxing.BarcodeFormat;

public class PaymentBarcodeViewAty extends BaseScreenActivity {

    private Activity activity;
    private ImageView barcodeImage1, barcodeImage2, barcodeImage3;
    private TextView barcodeText1, barcodeText2, barcodeText3;
    private String barcode1, barcode2, barcode3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set before the layout, so the codes cannot be captured in screenshots or
        // shown on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_payment_barcode);
        // Missing extras make getExtras() return null. The resulting exception is caught and shows
        // error dialog "001", and the barcode strings stay null.
        resetState();
        initViews(savedInstanceState);
        showBarcodes();
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full brightness is applied on every resume and released in onPause, so it only lasts
        // while this screen is visible.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onPause() {
        super.onPause();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE returns control of brightness to the user's system setting.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    protected void initViews(Bundle savedInstanceState) {
        barcodeImage1 = findViewById(R.id.iv_payment_barcode_1);
        barcodeImage2 = findViewById(R.id.iv_payment_barcode_2);
        barcodeImage3 = findViewById(R.id.iv_payment_barcode_3);
        barcodeText1 = findViewById(R.id.tv_payment_barcode_1);
        barcodeText2 = findViewById(R.id.tv_payment_barcode_2);
        barcodeText3 = findViewById(R.id.tv_payment_barcode_3);
    }

    protected void resetState() {
        this.activity = this;
        try {
            barcode1 = this.getIntent().getExtras().getString("PAYMENT_BARCODE_1");
            barcode2 = this.getIntent().getExtras().getString("PAYMENT_BARCODE_2");
            barcode3 = this.getIntent().getExtras().getString("PAYMENT_BARCODE_3");
        } catch (Exception ex) {
            showDataErrorDialog(activity, "001", true);
            Logger.logError(ex.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    }

    protected void showBarcodes() {
        try {
            // If any of the three images cannot be created, the error is logged and dialog "002"
            // appears. Images already set remain, and the texts below are set only after all three
            // images succeed.
            barcodeImage1.setImageBitmap(AppUtils.createQrCode(barcode1, BarcodeFormat.CODE_39));
            barcodeImage2.setImageBitmap(AppUtils.createQrCode(barcode2, BarcodeFormat.CODE_39));
            barcodeImage3.setImageBitmap(AppUtils.createQrCode(barcode3, BarcodeFormat.CODE_39));
            barcodeText1.setText(barcode1);
            barcodeText2.setText(barcode2);
            barcodeText3.setText(barcode3);
        } catch (Exception ex) {
            Logger.logError(ex.toString());
            showDataErrorDialog(activity, "002", true);
        }
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_payment_barcode_close:
                // Requests portrait before finishing, the same as the back path.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
            default:
                break;
        }
    }
}
