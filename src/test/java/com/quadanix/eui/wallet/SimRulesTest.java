package com.quadanix.eui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.PhoneCamera;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.camera.PhotoViewerAty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.State;
import standin.WalletCalls;

/** The SIM card's rules: the countdown once the pay day has passed, a receipt from the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class SimRulesTest extends ScreenTest {
    private static final long DAY = SimFlowTest.DAY;

    @Test
    public void countdownStaysAtZeroOncePayDayHasPassed() throws Exception {
        State.Account late = state.addAccount("0935000301", AppUtils.sha1Hex("pass1234"), "Ani", "Rahma", "AW00000301");
        long now = System.currentTimeMillis() / 1000;
        wallet.addSim(late.phone, "8988600000000000301", "0935100301", now - 70 * DAY, now - 60 * DAY);
        wallet.paySim(late.phone, "Monthly 30 days", 300, "7-11", now - 60 * DAY, 30);
        Activity sim = SimFlowTest.openSim(late);
        TextView status = sim.findViewById(R.id.tv_sim_detail_status);
        AppDriver.until(() -> status.getText().toString().equals("Expired"));
        assertEquals("Expired", status.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00 d 00 h 00 m 00 s", ((TextView) sim.findViewById(R.id.tv_sim_detail_time)).getText().toString());
    }

    @Test
    public void receiptPickedFromTheGalleryIsUploadedThroughTheViewer() throws Exception {
        State.Account me = state.addAccount("0935000303", AppUtils.sha1Hex("pass1234"), "Rika", "Amelia", "AW00000303");
        long now = System.currentTimeMillis() / 1000;
        wallet.addSim(me.phone, "8988600000000000303", "0935100303", now - 20 * DAY, now - 10 * DAY);
        WalletCalls.SimPayment paid = wallet.paySim(me.phone, "Monthly 30 days", 300, "Hi-Life", now - DAY, 30);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        Files.write(photo.toPath(), SimFlowTest.jpeg(800, 600));
        Activity sim = SimFlowTest.openSim(me);
        AppDriver.until(() -> ((TextView) sim.findViewById(R.id.tv_sim_detail_net)).getText().length() == 19);

        Thread.sleep(350);
        sim.findViewById(R.id.btn_sim_detail_upload_receipt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(sim).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity viewer = AppDriver.next(Duration.ZERO);
        assertEquals(PhotoViewerAty.class, viewer.getClass());
        viewer.findViewById(R.id.btn_photo_viewer_ok).performClick();
        AppDriver.returnResult(sim, viewer);

        AppDriver.until(() -> AppDriver.dialogShows("The receipt was uploaded."));
        assertTrue(AppDriver.dialogShows("The receipt was uploaded."));
        assertTrue(paid.receipt.length > 0);
    }
}
