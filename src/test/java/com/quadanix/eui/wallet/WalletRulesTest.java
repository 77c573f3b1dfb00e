package com.quadanix.eui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.PhoneCamera;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.MemberTransferSecurityVerifyAty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.State;
import standin.WalletCalls;

/** The rules the wallet jobs rest on: amount checks, the PIN, unknown codes, the pending list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class WalletRulesTest extends ScreenTest {
    @Test
    public void paymentAmountIsCheckedByTheScreenThePinAndTheServer() throws Exception {
        State.Account me = state.addAccount("0935000201", AppUtils.sha1Hex("pass1234"), "Yanti", "Sari", "AW00000201");
        State.Account friend = state.addAccount("0935000202", AppUtils.sha1Hex("pass1234"), "Rudi", "Hasan", "AW00000202");
        wallet.deposit(me.phone, 300);
        wallet.befriend(me.phone, friend.phone);
        Activity friends = AppDriver.tapToNext(AppDriver.tapToNext(WalletFlowTest.openWallet(me), R.id.btn_member_wallet_pay), R.id.btn_member_wallet_pay_type_friend);
        shadowOf((ListView) friends.findViewById(R.id.lv_member_wallet_friend)).performItemClick(0);
        Activity payment = AppDriver.next(Duration.ZERO);
        EditText amount = payment.findViewById(R.id.edt_member_wallet_payment_amount);

        AppDriver.tap(payment, R.id.btn_member_wallet_payment_send);
        assertEquals(null, AppDriver.next(Duration.ZERO));
        assertTrue(AppDriver.dialogShows(payment.getString(R.string.member_wallet_payment_amount_none)));
        amount.setText("05");
        assertEquals("5", amount.getText().toString());
        amount.setText("1000");
        assertEquals("300", amount.getText().toString());

        amount.setText("200");
        Activity pin = AppDriver.tapToNext(payment, R.id.btn_member_wallet_payment_send);
        assertEquals(MemberTransferSecurityVerifyAty.class, pin.getClass());
        WalletFlowTest.keys(pin, "000000");
        assertEquals(pin.getString(R.string.member_transfer_security_wrong), ShadowToast.getTextOfLatestToast());
        wallet.deposit(me.phone, -250);
        WalletFlowTest.keys(pin, "123456");
        AppDriver.until(() -> "Your balance is not enough.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Your balance is not enough.", ShadowToast.getTextOfLatestToast());
        assertEquals(50, wallet.balance(me.phone));
        assertEquals(0, wallet.balance(friend.phone));
        assertFalse(payment.isFinishing());
    }

    @Test
    public void scanningACodeThatIsNoWalletShowsTheServersAlert() throws Exception {
        State.Account me = state.addAccount("0935000203", AppUtils.sha1Hex("pass1234"), "Wahyu", "Adi", "AW00000203");
        Activity payMenu = AppDriver.tapToNext(WalletFlowTest.openWallet(me), R.id.btn_member_wallet_pay);
        Activity scan = AppDriver.tapToNext(payMenu, R.id.btn_member_wallet_pay_type_scan);
        WalletFlowTest.showQr(scan, "https://example.com/not-a-wallet");
        AppDriver.returnResult(payMenu, scan);
        AppDriver.until(() -> AppDriver.dialogShows("This code is not a member's wallet."));
        assertTrue(AppDriver.dialogShows("This code is not a member's wallet."));
        assertEquals(null, AppDriver.next(Duration.ZERO));
    }

    @Test
    public void pendingListKeepsOnlyOpenRequestsThatIHaveToPay() throws Exception {
        State.Account me = state.addAccount("0935000204", AppUtils.sha1Hex("pass1234"), "Iwan", "Setiawan", "AW00000204");
        State.Account other = state.addAccount("0935000205", AppUtils.sha1Hex("pass1234"), "Maya", "Sofia", "AW00000205");
        wallet.deposit(me.phone, 100);
        wallet.request(other.phone, me.phone, 40);
        WalletCalls.Transfer paid = wallet.request(me.phone, other.phone, 30);
        paid.settled = true;
        Activity payMenu = AppDriver.tapToNext(WalletFlowTest.openWallet(me), R.id.btn_member_wallet_pay);
        Activity requests = AppDriver.tapToNext(payMenu, R.id.btn_member_wallet_pay_type_request);
        String none = requests.getString(R.string.member_wallet_request_none);
        AppDriver.until(() -> AppDriver.dialogShows(none));
        assertTrue(AppDriver.dialogShows(none));
        assertEquals(View.GONE, payMenu.findViewById(R.id.tv_member_wallet_pay_type_request_new).getVisibility());

        WalletCalls.Transfer open = wallet.request(me.phone, other.phone, 25);
        Activity again = AppDriver.tapToNext(payMenu, R.id.btn_member_wallet_pay_type_request);
        ListView list = again.findViewById(R.id.lv_member_wallet_request);
        AppDriver.until(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Maya Sofia", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_member_request_nickname)).getText().toString());
        assertFalse(open.settled);
    }

    @Test
    public void amountOfTenOrMoreDigitsIsCappedAtTheBalanceOnThePayReceiveAndRequestScreens() throws Exception {
        State.Account me = state.addAccount("0935000206", AppUtils.sha1Hex("pass1234"), "Tuti", "Handayani", "AW00000206");
        State.Account friend = state.addAccount("0935000207", AppUtils.sha1Hex("pass1234"), "Eko", "Prasetyo", "AW00000207");
        wallet.deposit(me.phone, 300);
        wallet.befriend(me.phone, friend.phone);
        Activity walletScreen = WalletFlowTest.openWallet(me);
        Activity payFriends = AppDriver.tapToNext(AppDriver.tapToNext(walletScreen, R.id.btn_member_wallet_pay), R.id.btn_member_wallet_pay_type_friend);
        shadowOf((ListView) payFriends.findViewById(R.id.lv_member_wallet_friend)).performItemClick(0);
        Activity payment = AppDriver.next(Duration.ZERO);
        Activity receive = AppDriver.tapToNext(walletScreen, R.id.btn_member_wallet_receipt);
        Activity requestFriends = AppDriver.tapToNext(receive, R.id.iv_member_wallet_receipt_friend);
        shadowOf((ListView) requestFriends.findViewById(R.id.lv_member_wallet_friend)).performItemClick(0);
        Activity request = AppDriver.next(Duration.ZERO);

        for (EditText amount : new EditText[]{payment.findViewById(R.id.edt_member_wallet_payment_amount),
                receive.findViewById(R.id.edt_member_wallet_receipt_amount), request.findViewById(R.id.edt_member_wallet_request_friend_amount)}) {
            amount.setText("12345678901");
            assertEquals("300", amount.getText().toString());
        }
    }
}
