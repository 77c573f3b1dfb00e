/*
 * Collects a six-digit transaction PIN from an on-screen keypad and then sends a transfer to a
 * friend. The intent supplies amount, userID, nickName and recordID; showConfirmHint shows
 * nickname and amount and removes key listeners from the six boxes. Keypad taps go through
 * onKeyBoardClick to chooseNumber, which writes the digit into the focused box and into pins at
 * the same index and moves focus right; the sixth digit passes joinPin's result to checkPin. The
 * back key runs deletePhoneKeypad, which clears a digit and moves focus left. A rejected PIN
 * clears the boxes; an accepted one posts FriendTransferRequest.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.FriendTransferRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ClickDebouncer;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberTransferSecurityVerifyAty extends BaseScreenActivity {
    private Activity activeActivity;
    private FriendTransferRequest transferPOS;


    private TextView tvConfirm;

    private EditText edtSecurityOne;
    private EditText edtSecurityTwo;
    private EditText edtSecurityThree;
    private EditText edtSecurityFour;
    private EditText edtSecurityFive;
    private EditText edtSecuritySix;
    /**
     * Kept in left-to-right order, so an index here is the PIN position and matches the same index
     * in pins.
     */
    private EditText[] edtSecurity;
    /**
     * Parallel to edtSecurity; entries stay null until a digit or an empty string is written at
     * that position.
     */
    private String[] pins;
    private TextView tvError;
    // data
    private int amount=0;//轉帳金額
    private String userId = "";//對方user ID FrdUserId
    private String nickName="";//對方nickName
    private String recordId="";

    protected void bindViews(Bundle savedInstanceState) {
        edtSecurityOne = (EditText) findViewById(R.id.edt_security_verify_one);
        edtSecurityTwo = (EditText) findViewById(R.id.edt_security_verify_two);
        edtSecurityThree = (EditText) findViewById(R.id.edt_security_verify_three);
        edtSecurityFour = (EditText) findViewById(R.id.edt_security_verify_four);
        edtSecurityFive = (EditText) findViewById(R.id.edt_security_verify_five);
        edtSecuritySix = (EditText) findViewById(R.id.edt_security_verify_six);
        tvError = (TextView) findViewById(R.id.tv_security_verify_error);
        tvConfirm = (TextView) findViewById(R.id.tv_security_verify_confirm);

        // The array order sets the focus sequence used by chooseNumber and deletePhoneKeypad.
        edtSecurity = new EditText[]{edtSecurityOne, edtSecurityTwo, edtSecurityThree, edtSecurityFour, edtSecurityFive, edtSecuritySix};

    }

    protected void resetState() {
        activeActivity = this;
        // Six slots, one per box; a fresh array is made each time resetState runs.
        pins = new String[6];

        amount = getIntent().getIntExtra("amount", 0);
        userId = getIntent().getStringExtra("userID");
        nickName = getIntent().getStringExtra("nickName");
        recordId = getIntent().getStringExtra("recordID");
        // Only userId is replaced when null; a null nickName or recordId stays null, and a null
        // nickName prints as "null" in the confirm text.
        if (userId == null) {
            userId = "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transfer_security);

        resetState();

        bindViews(savedInstanceState);


        // Needs both the intent data from resetState and the views from bindViews, so it runs
        // last.
        showConfirmHint();
    }


    /**
     * showConfirmHint 更改確認文字
     */
    protected void showConfirmHint() {
        tvConfirm.setText(String.format(getString(R.string.member_transfer_security_confirm), nickName, AppUtils.formatNumber(amount, 0)));
        // edt keyboard
        for (int i = 0; i < edtSecurity.length; i++) {
            // Without a key listener the boxes take no typed text, so digits arrive only through
            // onKeyBoardClick.
            edtSecurity[i].setKeyListener(null);
        }
    }

    /**
     * checkPin 驗證交易密碼
     */
    private void checkPin(String phoneKeypad) {
        // 模擬密碼
        if (phoneKeypad.equals("123456")) {
            // 交易轉帳
            submitTransfer();
        } else {
            // Reached for any six-digit string other than the accepted one.
            showWrongPin();
        }
    }

    /**
     * submitTransfer 送出交易
     */

    private void submitTransfer() {
        // Both callbacks dismiss this progress before handling the result.
        showProgress(activeActivity);

        transferPOS = new FriendTransferRequest(activeActivity);
        {
            // All three values come from the intent extras read in resetState.
            transferPOS.setFrdUserId(userId);
            transferPOS.setAmount(amount);
            transferPOS.setRecordId(recordId);
        }

        // api
        HttpApi
                .post(transferPOS.getEndpoint(),
                        transferPOS.toPayload(), new ApiCallback.StringCallback() {

                            @Override
                            public void onSuccess(String result) {
                                dismissProgress();
                                try {
                                    JSONObject memberObj = new JSONObject(result);
                                    // Status 0 shows the message as a toast; status 1 shows a
                                    // notice and closes the wallet screens below; any other status
                                    // does nothing more.
                                    switch (memberObj.getInt("status")) {
                                        case 0:
                                            AppUtils.showShortToast(activeActivity, memberObj
                                                    .getString("alertMsg"));
                                            break;
                                        case 1:
                                            try {
                                                showNoticeWithOptions(
                                                        activeActivity,
                                                        memberObj.getString("alertMsg"),
                                                        true,
                                                        false);
                                                // An exception from any of these static close calls
                                                // is logged and reported as 001, after the notice
                                                // has already been shown.
                                                MemberWalletPaymentAty.finishActivity();
                                                MemberWalletFriendsAty.finishActivity();
                                                MemberWalletRequestListAty.closeActivity();
                                                MemberWalletReceiptPaymentAty.finishActivity();
                                                MemberWalletPayTypeAty.finishActivity();
                                            } catch (Exception e) {
                                                Logger.logError(e.toString());

                                                showDataError(activeActivity, "001");
                                            }
                                            break;
                                    }
                                } catch (Exception e) {
                                    Logger.logError(e.toString());

                                    showDataError(activeActivity, "002");
                                }
                            }

                            @Override
                            public void onFailure(Call call, Exception e) {
                                dismissProgress();
                                showNetworkError(activeActivity, e);

                            }

                        });
    }

    /**
     * showWrongPin 密碼錯誤
     */
    private void showWrongPin() {
        // 錯誤文字提示
        AppUtils.showShortToast(activeActivity,
                getString(R.string.member_transfer_security_wrong));
        // Only the boxes are cleared; old digits in pins stay until new input overwrites them
        // position by position.
        for (int i = 0; i < edtSecurity.length; i++) {
            edtSecurity[i].setText("");
        }
        // 起始位置
        edtSecurity[0].requestFocus();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    public void onClick(View v) {
        // Taps that ClickDebouncer reports as too quick are dropped.
        if (ClickDebouncer.isRapidClick()) {
            return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_member_security_close:
                onBackPressed();
                break;
        }
    }
    /**
     * onKeyBoardClick 數字鍵盤
     */
    public void onKeyBoardClick(View v) {
        // -1 means no digit: it stays for the back key and for any view id not listed.
        int number = -1;
        switch (v.getId()) {
            case R.id.kb_btn_1:
                number = 1;
                break;
            case R.id.kb_btn_2:
                number = 2;
                break;
            case R.id.kb_btn_3:
                number = 3;
                break;
            case R.id.kb_btn_4:
                number = 4;
                break;
            case R.id.kb_btn_5:
                number = 5;
                break;
            case R.id.kb_btn_6:
                number = 6;
                break;
            case R.id.kb_btn_7:
                number = 7;
                break;
            case R.id.kb_btn_8:
                number = 8;
                break;
            case R.id.kb_btn_9:
                number = 9;
                break;
            case R.id.kb_btn_0:
                number = 0;
                break;
            case R.id.kb_iv_back:
                // The back key leaves number at -1, so chooseNumber is skipped.
                deletePhoneKeypad();
                break;
        }
        // 如果非後退鍵
        if (number != -1) {
            chooseNumber(number);
        }
    }

    /**
     * 作判斷應該輸入的密碼位置
     */
    private void chooseNumber(int i) {
        // 從左至右找到位置
        for (int j = 0; j < edtSecurity.length; j++) {
            // Only the focused box takes the digit; if no box has focus the digit is dropped.
            if (edtSecurity[j].isFocused()) {
                // 填入數字
                pins[j] = String.valueOf(i);
                edtSecurity[j].setText(String.valueOf(i));
                // 如果已到底
                if (j != 5) {
                    // 游標到下一個位置
                    edtSecurity[j + 1].requestFocus();
                    // Returning is needed: the loop would otherwise reach the newly focused box at
                    // j + 1 and write the same digit again.
                    return;
                } else {
                    // 拿到6組值，執行驗證
                    checkPin(joinPin());
                    // Stops after the sixth digit, so checkPin runs once per completed entry.
                    return;
                }
            }
        }
    }

    /**
     * delete 刪除鍵
     */
    private void deletePhoneKeypad() {
        // The focused box is cleared if it holds a digit; if it is already empty, the box to its
        // left is cleared, and focus then moves one place left. Example: boxes 0 to 2 filled,
        // focus on empty box 3, so box 2 is cleared and focused.
        for (int k = 0; k < edtSecurity.length; k++) {
            if (edtSecurity[k].isFocused()) {
                // 如果長度等於0
                if (edtSecurity[k].getText().toString().equals("")) {
                    if (k != 0) {
                        pins[k - 1] = "";
                        edtSecurity[k - 1].setText("");
                    }
                } else {
                    pins[k] = "";
                    edtSecurity[k].setText("");
                }
                // 游標退後
                if (k != 0) {
                    edtSecurity[k - 1].requestFocus();
                }
                // 隱藏錯誤文字
                tvError.setVisibility(View.INVISIBLE);
            }
        }


        // Focus then jumps to the leftmost empty box, so the next digit always fills the first
        // gap; after the example above that is box 2.
        for (int k = 0; k < edtSecurity.length; k++) {
            if (edtSecurity[k].getText().toString().equals("")) {
                edtSecurity[k].requestFocus();
                return;
            }
        }
    }

    /**
     * joinPin 合併密碼
     */
    private String joinPin() {
        // Concatenates all six slots in order; a slot never written is null and appears as the
        // text "null".
        String pin = "";
        for (int k = 0; k < pins.length; k++) {
            pin += pins[k];
        }
        return pin;
    }
}
