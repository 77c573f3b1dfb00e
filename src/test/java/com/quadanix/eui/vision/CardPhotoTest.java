package com.quadanix.eui.vision;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.PhoneCamera;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.RemitARCVerificationAty;
import com.quadanix.eui.camera.CameraTakeAty;
import com.quadanix.eui.util.ImageFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** V3: one framed photo of the card's front, handed back to the ARC verification form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneCamera.class)
public class CardPhotoTest extends VisionTestBase {

    @Test
    public void framedFrontPhotoReachesTheForm() throws Exception {
        PhoneCamera.picture = CardImages.jpeg(CardImages.sensor(CardImages.front(FRONT_TEXT)));

        Activity form = AppDriver.launch(RemitARCVerificationAty.class, new Intent());
        form.findViewById(R.id.iv_arc_verification_take_front).performClick();
        CameraTakeAty camera = (CameraTakeAty) next();
        camera.onWindowFocusChanged(true);
        camera.findViewById(R.id.btn_camera_take).performClick();
        AppDriver.until(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.btn_dialog_arc_confirm_ok) != null);
        latestDialog().findViewById(R.id.btn_dialog_arc_confirm_ok).performClick();
        returnResult(form, camera);

        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.iv_arc_verification_photo_front)).getDrawable()).getBitmap();
        assertNotNull(shown);
        // The photo is scaled to 1024 wide and kept in the front photo's file for the upload.
        assertTrue(shown.getWidth() == 1024);
        assertNotNull(BitmapFactory.decodeFile(ImageFileUtil.getPhotoFileByType(form, "PHOTO_TYPE_FRONT").getPath()));
    }
}
