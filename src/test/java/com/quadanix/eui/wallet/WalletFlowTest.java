package com.quadanix.eui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.PhoneCamera;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.MemberSecurityVerifyAty;
import com.quadanix.eui.activity.MemberTransferSecurityVerifyAty;
import com.quadanix.eui.activity.MemberWalletAty;
import com.quadanix.eui.activity.MemberWalletFriendsAty;
import com.quadanix.eui.activity.MemberWalletPayRecordAty;
import com.quadanix.eui.activity.MemberWalletPaymentAty;
import com.quadanix.eui.activity.MemberWalletRequestFriendAty;
import com.quadanix.eui.activity.MemberWalletReceiptPaymentAty;
import com.quadanix.eui.camera.CameraScanAty;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;
import standin.State;
import standin.WalletCalls;

/** M26 open the wallet, M27 pay, M28 receive QR, M29 request, M30 pay a request, M31 history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class WalletFlowTest extends ScreenTest {
    @Test
    public void walletOpensWithItsPinShowingBalanceAndQr() throws Exception {
        State.Account me = state.addAccount("0935000001", AppUtils.sha1Hex("pass1234"), "Rina", "Wati", "AW00000001");
        wallet.deposit(me.phone, 1500);
        Activity pin = openPinScreen(me);
        assertEquals(MemberSecurityVerifyAty.class, pin.getClass());

        keys(pin, "123456");
        assertEquals(pin.getString(R.string.member_transfer_security_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppDriver.next(Duration.ZERO));

        keys(pin, "000000");
        Activity walletScreen = AppDriver.next(Duration.ZERO);
        assertEquals(MemberWalletAty.class, walletScreen.getClass());
        TextView amount = walletScreen.findViewById(R.id.tv_member_wallet_amount);
        AppDriver.until(() -> amount.getText().toString().equals(AppUtils.formatNumber(1500, 0)));
        assertEquals(AppUtils.formatNumber(1500, 0), amount.getText().toString());
        assertEquals(wallet.userId(me.phone), QrCodes.readScreen(walletScreen.findViewById(R.id.iv_member_wallet_qrcode)));
    }

    @Test
    public void payingByScanningTheirQrMovesTheAmount() throws Exception {
        State.Account me = state.addAccount("0935000002", AppUtils.sha1Hex("pass1234"), "Dewi", "Lestari", "AW00000002");
        State.Account shop = state.addAccount("0935000003", AppUtils.sha1Hex("pass1234"), "Toko", "Maju", "AW00000003");
        wallet.deposit(me.phone, 1000);
        wallet.deposit(shop.phone, 50);
        Activity payMenu = AppDriver.tapToNext(openWallet(me), R.id.btn_member_wallet_pay);
        Activity scan = AppDriver.tapToNext(payMenu, R.id.btn_member_wallet_pay_type_scan);
        assertEquals(CameraScanAty.class, scan.getClass());

        showQr(scan, wallet.userId(shop.phone));
        assertTrue(scan.isFinishing());
        AppDriver.returnResult(payMenu, scan);
        Activity payment = AppDriver.nextScreen();
        assertEquals(MemberWalletPaymentAty.class, payment.getClass());
        assertEquals("Toko Maju", ((TextView) payment.findViewById(R.id.tv_member_wallet_payment_user_name)).getText().toString());

        ((EditText) payment.findViewById(R.id.edt_member_wallet_payment_amount)).setText("300");
        Activity pin = AppDriver.tapToNext(payment, R.id.btn_member_wallet_payment_send);
        assertEquals(MemberTransferSecurityVerifyAty.class, pin.getClass());
        keys(pin, "123456");
        AppDriver.until(() -> AppDriver.dialogShows("You paid 300 to Toko Maju."));
        assertTrue(AppDriver.dialogShows("You paid 300 to Toko Maju."));
        assertEquals(700, wallet.balance(me.phone));
        assertEquals(350, wallet.balance(shop.phone));
        assertTrue(payment.isFinishing() && payMenu.isFinishing());
    }

    @Test
    public void receiveQrCarriesTheAmountThatTheScannerPays() throws Exception {
        State.Account shop = state.addAccount("0935000004", AppUtils.sha1Hex("pass1234"), "Warung", "Sari", "AW00000004");
        State.Account buyer = state.addAccount("0935000005", AppUtils.sha1Hex("pass1234"), "Agus", "Salim", "AW00000005");
        wallet.deposit(shop.phone, 400);
        wallet.deposit(buyer.phone, 900);
        Activity receive = AppDriver.tapToNext(openWallet(shop), R.id.btn_member_wallet_receipt);
        ((EditText) receive.findViewById(R.id.edt_member_wallet_receipt_amount)).setText("250");
        AppDriver.tap(receive, R.id.btn_member_wallet_receipt_send);
        assertEquals(AppUtils.formatNumber(250, 0), ((TextView) receive.findViewById(R.id.tv_member_wallet_receipt_amount_show)).getText().toString());
        String code = QrCodes.readScreen(receive.findViewById(R.id.iv_member_wallet_receipt_qrcode));
        JSONObject shown = new JSONObject(code);
        assertEquals(wallet.userId(shop.phone), shown.getString("userID"));
        assertEquals(250, shown.getInt("amount"));

        Activity payMenu = AppDriver.tapToNext(openWallet(buyer), R.id.btn_member_wallet_pay);
        Activity scan = AppDriver.tapToNext(payMenu, R.id.btn_member_wallet_pay_type_scan);
        showQr(scan, code);
        AppDriver.returnResult(payMenu, scan);
        Activity confirm = AppDriver.nextScreen();
        assertEquals(MemberWalletReceiptPaymentAty.class, confirm.getClass());
        assertEquals(AppUtils.formatNumber(250, 0), ((TextView) confirm.findViewById(R.id.tv_member_wallet_receipt_payment_amount)).getText().toString());
        keys(AppDriver.tapToNext(confirm, R.id.btn_member_wallet_receipt_payment_send), "123456");
        AppDriver.until(() -> wallet.balance(shop.phone) == 650);
        assertEquals(650, wallet.balance(shop.phone));
        assertEquals(650, wallet.balance(buyer.phone));
    }

    @Test
    public void requestingMoneyFromAFriendLeavesThemAPendingRequest() throws Exception {
        State.Account me = state.addAccount("0935000006", AppUtils.sha1Hex("pass1234"), "Putri", "Ayu", "AW00000006");
        State.Account friend = state.addAccount("0935000007", AppUtils.sha1Hex("pass1234"), "Joko", "Susilo", "AW00000007");
        wallet.deposit(me.phone, 500);
        wallet.befriend(me.phone, friend.phone);
        Activity friends = AppDriver.tapToNext(AppDriver.tapToNext(openWallet(me), R.id.btn_member_wallet_receipt), R.id.iv_member_wallet_receipt_friend);
        assertEquals(MemberWalletFriendsAty.class, friends.getClass());
        ListView list = friends.findViewById(R.id.lv_member_wallet_friend);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Activity request = AppDriver.next(Duration.ZERO);
        assertEquals(MemberWalletRequestFriendAty.class, request.getClass());

        ((EditText) request.findViewById(R.id.edt_member_wallet_request_friend_amount)).setText("120");
        request.findViewById(R.id.btn_member_wallet_request_friend_send).performClick();
        AppDriver.until(() -> AppDriver.dialogShows("Your request was sent to Joko Susilo."));
        assertTrue(AppDriver.dialogShows("Your request was sent to Joko Susilo."));
        WalletCalls.Transfer sent = wallet.transfers.get(wallet.transfers.size() - 1);
        assertEquals(friend.phone, sent.payer);
        assertEquals(me.phone, sent.receiver);
        assertEquals(120, sent.amount);
        assertFalse(sent.settled);
    }

    @Test
    public void payingAPendingRequestSettlesItAndTakesItOffTheList() throws Exception {
        State.Account me = state.addAccount("0935000008", AppUtils.sha1Hex("pass1234"), "Hadi", "Putra", "AW00000008");
        State.Account asker = state.addAccount("0935000009", AppUtils.sha1Hex("pass1234"), "Lina", "Marlina", "AW00000009");
        wallet.deposit(me.phone, 800);
        WalletCalls.Transfer asked = wallet.request(me.phone, asker.phone, 180);
        Activity walletScreen = openWallet(me);
        Activity payMenu = AppDriver.tapToNext(walletScreen, R.id.btn_member_wallet_pay);
        TextView badge = payMenu.findViewById(R.id.tv_member_wallet_pay_type_request_new);
        AppDriver.until(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());

        Activity requests = AppDriver.tapToNext(payMenu, R.id.btn_member_wallet_pay_type_request);
        ListView list = requests.findViewById(R.id.lv_member_wallet_request);
        AppDriver.until(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Activity confirm = AppDriver.nextScreen();
        assertEquals(MemberWalletReceiptPaymentAty.class, confirm.getClass());
        assertEquals(AppUtils.formatNumber(180, 0), ((TextView) confirm.findViewById(R.id.tv_member_wallet_receipt_payment_amount)).getText().toString());
        keys(AppDriver.tapToNext(confirm, R.id.btn_member_wallet_receipt_payment_send), "123456");
        AppDriver.until(() -> asked.settled);
        assertTrue(asked.settled);
        assertEquals(620, wallet.balance(me.phone));
        assertEquals(180, wallet.balance(asker.phone));
        assertTrue(requests.isFinishing());

        Activity again = AppDriver.tapToNext(AppDriver.tapToNext(walletScreen, R.id.btn_member_wallet_pay), R.id.btn_member_wallet_pay_type_request);
        String none = again.getString(R.string.member_wallet_request_none);
        AppDriver.until(() -> AppDriver.dialogShows(none));
        assertTrue(AppDriver.dialogShows(none));
        assertEquals(null, ((ListView) again.findViewById(R.id.lv_member_wallet_request)).getAdapter());
    }

    @Test
    public void historyListsThePaymentToAFriendPickedFromTheList() throws Exception {
        State.Account me = state.addAccount("0935000010", AppUtils.sha1Hex("pass1234"), "Sri", "Rahayu", "AW00000010");
        State.Account friend = state.addAccount("0935000011", AppUtils.sha1Hex("pass1234"), "Budi", "Hartono", "AW00000011");
        wallet.deposit(me.phone, 300);
        wallet.befriend(me.phone, friend.phone);
        Activity walletScreen = openWallet(me);
        Activity friends = AppDriver.tapToNext(AppDriver.tapToNext(walletScreen, R.id.btn_member_wallet_pay), R.id.btn_member_wallet_pay_type_friend);
        shadowOf((ListView) friends.findViewById(R.id.lv_member_wallet_friend)).performItemClick(0);
        Activity payment = AppDriver.next(Duration.ZERO);
        assertEquals(MemberWalletPaymentAty.class, payment.getClass());
        ((EditText) payment.findViewById(R.id.edt_member_wallet_payment_amount)).setText("90");
        keys(AppDriver.tapToNext(payment, R.id.btn_member_wallet_payment_send), "123456");
        AppDriver.until(() -> wallet.balance(friend.phone) == 90);
        assertEquals(210, wallet.balance(me.phone));

        Activity history = AppDriver.tapToNext(walletScreen, R.id.iv_member_wallet_record);
        assertEquals(MemberWalletPayRecordAty.class, history.getClass());
        ListView list = history.findViewById(R.id.lv_member_wallet_record);
        AppDriver.until(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Budi Hartono", ((TextView) row.findViewById(R.id.tv_item_member_record_nickname)).getText().toString());
        assertEquals("-" + AppUtils.formatNumber(90, 0), ((TextView) row.findViewById(R.id.tv_item_member_record_amount)).getText().toString());
    }

    /** Logs in, opens the home screen, taps the member tab and its e-wallet row. */
    static Activity openPinScreen(State.Account account) throws Exception {
        AppDriver.signIn(StandInServer.start().state, account);
        Activity main = AppDriver.launch(MainAty.class, new Intent());
        main.findViewById(R.id.main_tab_member).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_member_ewallet).performClick();
        return AppDriver.next(Duration.ZERO);
    }

    /** Opens the wallet through its PIN screen and waits for its balance. */
    static Activity openWallet(State.Account account) throws Exception {
        Activity pin = openPinScreen(account);
        keys(pin, "000000");
        Activity walletScreen = AppDriver.next(Duration.ZERO);
        TextView amount = walletScreen.findViewById(R.id.tv_member_wallet_amount);
        String balance = AppUtils.formatNumber(StandInServer.start().wallet.balance(account.phone), 0);
        AppDriver.until(() -> amount.getText().toString().equals(balance));
        return walletScreen;
    }

    /** Holds the QR code of the text inside the scan screen's frame: one preview frame. */
    static void showQr(Activity scan, String text) throws Exception {
        scan.onWindowFocusChanged(true);
        View area = scan.findViewById(R.id.iv_camera_scan_area);
        int[] at = new int[2];
        area.getLocationInWindow(at);
        DisplayMetrics screen = scan.getResources().getDisplayMetrics();
        Camera.Size size = PhoneCamera.opened.getParameters().getPreviewSize();
        // The upright picture is size.height wide and size.width high, and fills the screen.
        double scaleX = (double) size.height / screen.widthPixels;
        double scaleY = (double) size.width / screen.heightPixels;
        int side = (int) Math.min(area.getWidth() * scaleX, area.getHeight() * scaleY) - 8;
        int left = (int) ((at[0] + area.getWidth() / 2.0) * scaleX - side / 2.0);
        int top = (int) ((at[1] + area.getHeight() / 2.0) * scaleY - side / 2.0);
        shadowOf(PhoneCamera.opened).invokePreviewCallback(QrCodes.frame(text, size.width, size.height, left, top, side));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first code box (nothing has the focus before), then the screen's number keys. */
    static void keys(Activity screen, String digits) {
        screen.findViewById(R.id.edt_security_verify_one).requestFocus();
        int[] ids = {R.id.kb_btn_0, R.id.kb_btn_1, R.id.kb_btn_2, R.id.kb_btn_3, R.id.kb_btn_4,
                R.id.kb_btn_5, R.id.kb_btn_6, R.id.kb_btn_7, R.id.kb_btn_8, R.id.kb_btn_9};
        for (char digit : digits.toCharArray()) {
            screen.findViewById(ids[digit - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
