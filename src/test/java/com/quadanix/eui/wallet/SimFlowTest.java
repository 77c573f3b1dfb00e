package com.quadanix.eui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.PhoneCamera;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.MemberSimDataAty;
import com.quadanix.eui.activity.MemberSimRecordAty;
import com.quadanix.eui.activity.MemberSimRecordDetailAty;
import com.quadanix.eui.camera.CameraTakeAty;
import com.quadanix.eui.camera.PhotoViewerAty;
import com.quadanix.eui.dialog.YearPickerDialog;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import javax.imageio.ImageIO;

import standin.StandInServer;
import standin.State;
import standin.WalletCalls;

/** M32 SIM card status and countdown, M33 receipt upload, M34 payment records by year. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class SimFlowTest extends ScreenTest {
    static final long DAY = 86400;

    @Test
    public void simCardShowsItsStatusAndCountsDownToThePayDay() throws Exception {
        State.Account me = state.addAccount("0935000101", AppUtils.sha1Hex("pass1234"), "Nur", "Aini", "AW00000101");
        long now = System.currentTimeMillis() / 1000;
        wallet.addSim(me.phone, "8988600000000000101", "0935100101", now - 40 * DAY, now - 30 * DAY);
        wallet.paySim(me.phone, "Monthly 30 days", 300, "7-11", now - 30 * DAY, 33);
        Activity sim = openSim(me);
        TextView status = sim.findViewById(R.id.tv_sim_detail_status);
        AppDriver.until(() -> status.getText().toString().equals("In use"));
        assertEquals("In use", status.getText().toString());
        assertEquals("0935100101", ((TextView) sim.findViewById(R.id.tv_sim_detail_phone)).getText().toString());
        TextView time = sim.findViewById(R.id.tv_sim_detail_time);
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("02 d 23 h 59 m"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("02 d 23 h 58 m"));
    }

    @Test
    public void receiptPhotographedWithTheCameraIsUploaded() throws Exception {
        State.Account me = state.addAccount("0935000102", AppUtils.sha1Hex("pass1234"), "Eka", "Putri", "AW00000102");
        long now = System.currentTimeMillis() / 1000;
        wallet.addSim(me.phone, "8988600000000000102", "0935100102", now - 20 * DAY, now - 10 * DAY);
        WalletCalls.SimPayment paid = wallet.paySim(me.phone, "Monthly 30 days", 300, "family", now - DAY, 30);
        Activity sim = openSim(me);
        View receiptArea = sim.findViewById(R.id.ll_sim_detail_receipt_area);
        AppDriver.until(() -> ((TextView) sim.findViewById(R.id.tv_sim_detail_net)).getText().toString().equals("8988600000000000102"));
        assertEquals(View.VISIBLE, receiptArea.getVisibility());

        Thread.sleep(350);
        sim.findViewById(R.id.btn_sim_detail_upload_receipt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity camera = AppDriver.next(Duration.ZERO);
        assertEquals(CameraTakeAty.class, camera.getClass());
        camera.onWindowFocusChanged(true);
        PhoneCamera.picture = jpeg(1280, 960);
        camera.findViewById(R.id.btn_camera_take).performClick();
        Activity viewer = AppDriver.nextScreen();
        assertEquals(PhotoViewerAty.class, viewer.getClass());
        viewer.findViewById(R.id.btn_photo_viewer_ok).performClick();
        AppDriver.returnResult(camera, viewer);
        AppDriver.returnResult(sim, camera);

        AppDriver.until(() -> AppDriver.dialogShows("The receipt was uploaded."));
        assertTrue(AppDriver.dialogShows("The receipt was uploaded."));
        assertEquals(View.GONE, receiptArea.getVisibility());
        assertTrue(paid.receipt.length > 0);
    }

    @Test
    public void paymentRecordsByYearIncludeTheUploadedReceipt() throws Exception {
        State.Account me = state.addAccount("0935000103", AppUtils.sha1Hex("pass1234"), "Tuti", "Handayani", "AW00000103");
        wallet.addSim(me.phone, "8988600000000000103", "0935100103", at(2025, 2, 20), at(2025, 3, 1));
        wallet.paySim(me.phone, "Monthly 30 days", 300, "7-11", at(2025, 3, 10), 30);
        WalletCalls.SimPayment february = wallet.paySim(me.phone, "Monthly 30 days", 300, "family", at(2026, 2, 5), 30);
        WalletCalls.SimPayment march = wallet.paySim(me.phone, "Monthly 30 days", 350, "OK", at(2026, 3, 7), 30);
        february.receipt = jpeg(64, 48);
        Activity sim = openSim(me);
        AppDriver.until(() -> ((TextView) sim.findViewById(R.id.tv_sim_detail_net)).getText().length() == 19);
        Activity records = AppDriver.tapToNext(sim, R.id.btn_sim_detail_record);
        assertEquals(MemberSimRecordAty.class, records.getClass());
        ListView list = records.findViewById(R.id.lv_sim_reocrd);
        AppDriver.until(() -> list.getAdapter() != null);
        assertEquals("2026", ((TextView) records.findViewById(R.id.tv_simcard_record_year)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2026-02-05", ((TextView) row.findViewById(R.id.tv_item_sim_record_start)).getText().toString());
        row.findViewById(R.id.iv_item_sim_record_more).performClick();
        Activity detail = AppDriver.next(Duration.ZERO);
        assertEquals(MemberSimRecordDetailAty.class, detail.getClass());
        assertEquals("Monthly 30 days", ((TextView) detail.findViewById(R.id.tv_sim_record_detail_product)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_sim_record_detail_upload).getVisibility());

        // March's receipt, picked from the gallery and confirmed unturned in the viewer, is uploaded.
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "record-receipt.jpg");
        java.nio.file.Files.write(photo.toPath(), jpeg(640, 480));
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_item_sim_record_more).performClick();
        Activity marchDetail = AppDriver.next(Duration.ZERO);
        marchDetail.findViewById(R.id.btn_sim_record_detail_upload).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(marchDetail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        Activity viewer = AppDriver.next(Duration.ZERO);
        viewer.findViewById(R.id.btn_photo_viewer_ok).performClick();
        AppDriver.returnResult(marchDetail, viewer);
        AppDriver.until(() -> AppDriver.dialogShows("The receipt was uploaded."));
        assertEquals(View.GONE, marchDetail.findViewById(R.id.btn_sim_record_detail_upload).getVisibility());
        assertEquals(640, ImageIO.read(new java.io.ByteArrayInputStream(march.receipt)).getWidth());

        Thread.sleep(350);
        records.findViewById(R.id.ll_simcard_record_year).performClick();
        YearPickerDialog picker = (YearPickerDialog) ShadowDialog.getLatestDialog();
        picker.yearPicker.setCurrentItem(1);
        picker.confirmView.performClick();
        AppDriver.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("2025", ((TextView) records.findViewById(R.id.tv_simcard_record_year)).getText().toString());
        assertEquals("2025-03-10", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_sim_record_start)).getText().toString());

        // A year whose records are gone by the time it is picked shows none of the year before.
        wallet.sims.get(me.phone).payments.removeIf(payment -> payment == march || payment == february);
        Thread.sleep(350);
        records.findViewById(R.id.ll_simcard_record_year).performClick();
        YearPickerDialog again = (YearPickerDialog) ShadowDialog.getLatestDialog();
        again.yearPicker.setCurrentItem(0);
        again.confirmView.performClick();
        AppDriver.until(() -> AppDriver.dialogShows(records.getString(R.string.simcard_history_no_record)));
        assertEquals("2026", ((TextView) records.findViewById(R.id.tv_simcard_record_year)).getText().toString());
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
    }

    /** Ten in the morning of the day, in unix seconds. */
    static long at(int year, int month, int day) {
        return LocalDate.of(year, month, day).atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** A JPEG picture of the given size. */
    static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, (x / 40 + y / 40) % 2 == 0 ? 0x336699 : 0xeeeeee);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Logs in, opens the home screen, taps the member tab and its SIM card row. The row shows
     * once the home tab has stored the card's use status from the home call and the member tab's
     * settings reply (asked again as the tab shows) came after it.
     */
    static Activity openSim(State.Account account) throws Exception {
        AppDriver.signIn(StandInServer.start().state, account);
        Activity main = AppDriver.launch(MainAty.class, new Intent());
        AppDriver.until(() -> !AppUtils.getDecryptedPreference(main, "simCardUseStatus").isEmpty());
        main.findViewById(R.id.main_tab_member).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = main.findViewById(R.id.tv_member_sim);
        AppDriver.until(() -> row.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Activity sim = AppDriver.next(Duration.ZERO);
        assertEquals(MemberSimDataAty.class, sim.getClass());
        return sim;
    }
}
