package com.quadanix.eui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.MemberSecurityVerifyAty;
import com.quadanix.eui.activity.MemberWalletAty;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;
import standin.State;
import standin.WalletCalls;

/** M26 open the wallet, M27 pay, M28 receive QR, M29 request, M30 pay a request, M31 history. */
@RunWith(RobolectricTestRunner.class)
public class WalletFlowTest {
    private static State state;
    private static WalletCalls wallet;

    @BeforeClass
    public static void startServer() throws Exception {
        state = StandInServer.start().state;
        wallet = StandInServer.start().wallet;
    }

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.requiredPermissions);
    }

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
        assertEquals(wallet.userId(me.phone), QrCodes.read(walletScreen.findViewById(R.id.iv_member_wallet_qrcode)));
    }

    /** Logs in, opens the home screen, taps the member tab and its e-wallet row. */
    static Activity openPinScreen(State.Account account) {
        AppDriver.signIn(state, account);
        Activity main = AppDriver.launch(MainAty.class, new Intent());
        main.findViewById(R.id.main_tab_member).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_member_ewallet).performClick();
        return AppDriver.next(Duration.ZERO);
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
