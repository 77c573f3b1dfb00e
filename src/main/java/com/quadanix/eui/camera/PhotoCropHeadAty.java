package com.quadanix.eui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quadanix.eui.R;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.request.DisplayPhotoRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.io.File;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Crops a square head photo out of the "PHOTO_FILE" extra (a File): the user drags the frame over
 * the part to keep. The crop is uploaded as the display photo; once the server accepts it, it is
 * saved as the PERSON_PROFILE file, "isHaveUploadHead" is set, the camera screen left underneath
 * is closed and the result carries the file under "PHOTO_FILE".
 */
public class PhotoCropHeadAty extends BaseScreenActivity {
    protected Activity activity;
    protected CropView cropView;
    protected Bitmap croppedBitmap;

    /** Width over height of the frame. */
    protected float getAspect() {
        return 1f;
    }

    /** Width of the saved crop in pixels. */
    protected int getOutputWidth() {
        return 400;
    }

    /** ImageFileUtil type of the file the crop is saved to. */
    protected String getPhotoType() {
        return "PERSON_PROFILE";
    }

    /** Preference set to "1" once the crop is uploaded. */
    protected String getUploadedKey() {
        return "isHaveUploadHead";
    }

    /** Sends the crop, as Base64 JPEG, to the server. */
    protected void upload(String photoBase64, ApiCallback.StringCallback callback) {
        DisplayPhotoRequest request = new DisplayPhotoRequest(activity);
        request.setDisplayPhoto(photoBase64);
        HttpApi.post(request.getApiPath(), request.toJsonString(), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        activity = this;
        File source = (File) getIntent().getSerializableExtra("PHOTO_FILE");
        Bitmap bitmap = AppUtils.decodeFileScaled(source, 1200);
        cropView = new CropView(this, bitmap, getAspect());
        ((FrameLayout) findViewById(R.id.fl_photo_crop)).addView(cropView);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_photo_crop_cancel:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.btn_photo_crop_ok:
                sendCrop();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    private void sendCrop() {
        Bitmap crop = cropView.getCroppedBitmap();
        if (crop == null) return;
        int width = getOutputWidth();
        croppedBitmap = Bitmap.createScaledBitmap(crop, width, Math.round(width / getAspect()), true);
        showProgress(activity);
        upload(AppUtils.bitmapToBase64(croppedBitmap), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject obj = new JSONObject(response);
                    switch (obj.getInt("status")) {
                        case 1:
                            File output = ImageFileUtil.getPhotoFileByType(activity, getPhotoType());
                            ImageFileUtil.saveBitmap(croppedBitmap, Uri.fromFile(output));
                            AppUtils.savePreference(activity, getUploadedKey(), "1");
                            CameraTakeAty.finishCurrentActivity();
                            Intent intent = new Intent();
                            intent.putExtra("PHOTO_FILE", output);
                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(0, R.anim.slide_out_right);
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

    /**
     * Shows the photo fitted to the view with a frame of a fixed aspect that follows the finger.
     * The frame is as large as fits in the photo.
     */
    protected static class CropView extends View {
        private final Bitmap bitmap;
        private final float aspect;
        private final RectF imageRect = new RectF();
        private final RectF frame = new RectF();
        private final Paint shade = new Paint();
        private final Paint border = new Paint();
        private float lastX, lastY;

        public CropView(Context context, Bitmap bitmap, float aspect) {
            super(context);
            this.bitmap = bitmap;
            this.aspect = aspect;
            shade.setColor(0x99000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(4);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (bitmap == null) return;
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
            imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            float fw = Math.min(iw, ih * aspect), fh = fw / aspect;
            frame.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2, imageRect.centerX() + fw / 2, imageRect.centerY() + fh / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) return;
            canvas.drawBitmap(bitmap, null, imageRect, null);
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shade);
            canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shade);
            canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shade);
            canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shade);
            canvas.drawRect(frame, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - lastX, dy = event.getY() - lastY;
                    // The frame stays inside the photo.
                    dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
                    dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
                    frame.offset(dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return true;
            }
            return super.onTouchEvent(event);
        }

        /** The part of the photo under the frame, at the photo's own resolution. */
        public Bitmap getCroppedBitmap() {
            if (bitmap == null || imageRect.width() == 0) return null;
            float scale = bitmap.getWidth() / imageRect.width();
            Rect area = new Rect(Math.round((frame.left - imageRect.left) * scale), Math.round((frame.top - imageRect.top) * scale),
                    Math.round((frame.right - imageRect.left) * scale), Math.round((frame.bottom - imageRect.top) * scale));
            area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
        }
    }
}
