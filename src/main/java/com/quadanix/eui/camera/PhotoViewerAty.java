package com.quadanix.eui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.io.File;

/**
 * Shows the photo in the "PHOTO_FILE" extra (a File) so it can be confirmed, turned or retaken.
 * It always answers RESULT_OK with "ifConfirm" (false for a retake) and, on confirm, "PHOTO_FILE"
 * and "intRotate" (degrees turned). A turned photo is written to a new file, so the source, which
 * may be an album photo, stays as it was.
 */
public class PhotoViewerAty extends BaseScreenActivity {
    private ImageView photoView;
    private File photoFile;
    private Bitmap photoBitmap;
    private float rotation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        photoView = findViewById(R.id.iv_photo_viewer);
        photoFile = (File) getIntent().getSerializableExtra("PHOTO_FILE");
        photoBitmap = AppUtils.decodeFileScaled(photoFile, 1024);
        photoView.setImageBitmap(photoBitmap);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_photo_viewer_rotate:
                rotation = (rotation + 90) % 360;
                photoView.setImageBitmap(rotated());
                break;
            case R.id.btn_photo_viewer_ok:
                File result = photoFile;
                if (rotation != 0) {
                    result = ImageFileUtil.createTimestampedFile(this, "jpg");
                    ImageFileUtil.saveBitmap(rotated(), Uri.fromFile(result));
                }
                Intent intent = new Intent();
                intent.putExtra("ifConfirm", true);
                intent.putExtra("PHOTO_FILE", result);
                intent.putExtra("intRotate", rotation);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.btn_photo_viewer_retake:
                Intent retake = new Intent();
                retake.putExtra("ifConfirm", false);
                setResult(Activity.RESULT_OK, retake);
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
        }
    }

    private Bitmap rotated() {
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        return Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
