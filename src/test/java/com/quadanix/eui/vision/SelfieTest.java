package com.quadanix.eui.vision;

import static com.quadanix.eui.AppDriver.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.PhoneCamera;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.RegistStep4PersonalPhotoAty;
import com.quadanix.eui.activity.RegistStep5CompleteNewAty;
import com.quadanix.eui.camera.CameraTakeAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;


/** V4: the registration's selfie, taken with the custom camera and uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneCamera.class)
public class SelfieTest extends VisionTestBase {

    @Test
    public void selfieMatchingTheCardPassesTheRegistration() throws Exception {
        registeredCard("T0936004", "AC09360004", "YD093604");
        Activity step4 = AppDriver.launch(RegistStep4PersonalPhotoAty.class, new Intent().putExtra("DATA_TEMP_ID", "T0936004"));
        takeSelfie(step4);
        sendReachesStep5(step4, "T0936004");
    }

    @Test
    public void selfieTakenBeforeTheScreenIsTurnedIsStillSent() throws Exception {
        registeredCard("T0936005", "AC09360005", "YD093605");
        ActivityController<RegistStep4PersonalPhotoAty> screen = Robolectric.buildActivity(RegistStep4PersonalPhotoAty.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistStep4PersonalPhotoAty.class).putExtra("DATA_TEMP_ID", "T0936005")).setup();
        takeSelfie(screen.get());

        // The phone is turned: the screen is built again, and its send uploads the photo taken.
        screen.recreate();
        sendReachesStep5(screen.get(), "T0936005");
    }

    /** The office knows the card and its face, tempId registers it, and the camera sees the face. */
    static void registeredCard(String tempId, String arcNo, String serial) {
        Bitmap face = CardImages.face(Color.rgb(224, 172, 140));
        JsonObject card = new JsonObject();
        card.addProperty("arcIssueDate", "2023/01/10");
        card.addProperty("arcExpireDate", "2026/01/09");
        card.addProperty("arcSequenceNum", serial);
        card.addProperty("photo", java.util.Base64.getEncoder().encodeToString(CardImages.jpeg(face)));
        server.remit.cards.put(arcNo, card);
        server.vision.registrations.put(tempId, arcNo);
        // The front camera's sensor lies a quarter turn from upright; the app turns the picture back.
        PhoneCamera.picture = CardImages.jpeg(CardImages.frontSensor(face));
    }

    /** Step 4's take button: the camera takes the selfie, which is confirmed and handed back. */
    static void takeSelfie(Activity step4) throws Exception {
        AppDriver.tap(step4, R.id.iv_regist_step4_personal_photo_take);
        CameraTakeAty camera = (CameraTakeAty) next();
        latestDialog().dismiss();
        camera.findViewById(R.id.btn_camera_take).performClick();
        AppDriver.until(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.btn_dialog_arc_confirm_ok) != null);
        latestDialog().findViewById(R.id.btn_dialog_arc_confirm_ok).performClick();
        assertTrue(camera.isFinishing());
        returnResult(step4, camera);
    }

    /** Step 4's send uploads the selfie and moves on to step 5. */
    static void sendReachesStep5(Activity step4, String tempId) throws Exception {
        AppDriver.tap(step4, R.id.btn_regist_step4_personal_photo_send);
        Activity[] done = new Activity[1];
        AppDriver.until(() -> (done[0] = next()) != null);
        assertEquals(RegistStep5CompleteNewAty.class, done[0].getClass());
        assertTrue(server.vision.photos.get(tempId + "/person").length > 0);
    }
}
