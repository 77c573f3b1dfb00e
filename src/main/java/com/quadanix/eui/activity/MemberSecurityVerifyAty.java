/*
 * Collects a six-digit code in six read-only EditText fields through an on-screen keypad and
 * checks it once the last field is filled. Keypad buttons call onKeyBoardClick, which sends digits
 * to inputDigit and the delete key to deleteDigit. Both methods find the focused field and move
 * focus, so focus marks the next position. codeDigits mirrors the fields' text, and joinCode
 * concatenates it for verifyCode, which opens MemberWalletAty on a match and otherwise clears the
 * fields.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ClickDebouncer;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class MemberSecurityVerifyAty extends BaseScreenActivity {

    private Activity activity;
    /**
     * Holds one entry per field, created with six empty slots in resetState and updated together
     * with the field texts.
     */
    private String[] codeDigits;
    private TextView errorView;
    private EditText digitOne, digitTwo, digitThree, digitFour, digitFive, digitSix, digitInputs[];


    /**
     * Writes the digit into the focused field and advances focus; if no field is focused, the
     * press is ignored. Example: with focus on index 2, key 7 sets codeDigits[2] to "7" and
     * focuses index 3.
     */
    private void inputDigit(int digit) {
        Logger.logDebug("funcEnterCode:" + digit);
        int isFocused = -1;
        for (int i = 0; i < digitInputs.length; i++) {
            if (digitInputs[i].isFocused()) {
                isFocused = i;
                break;
            }
        }
        if (isFocused > -1) {
            Logger.logDebug("isFocused:" + isFocused);
            codeDigits[isFocused] = String.valueOf(digit);
            digitInputs[isFocused].setText(String.valueOf(digit));
            // Index 5 is the last of the six fields, so filling it joins the code and verifies it
            // instead of moving focus.
            if (isFocused == 5) {
                String code = joinCode();
                verifyCode(code);
            } else {
                digitInputs[isFocused + 1].requestFocus();
            }
        }
    }

    private void verifyCode(String code) {
        Logger.logDebug("funcVerifyCode:" + code);

        // On a match the wallet screen opens and this one finishes, so Back from the wallet does
        // not return here; any other code goes to showWrongCode.
        if (code.equals("000000")) {
            Intent intent = new Intent();
            intent.setClass(activity, MemberWalletAty.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
            finish();
        } else {
            showWrongCode();
        }
    }

    /**
     * Clears every field's text and puts focus back on the first field. codeDigits keeps its old
     * entries, and the next six presses overwrite them in order.
     */
    private void showWrongCode() {
        AppUtils.showShortToast(activity, getString(R.string.member_transfer_security_wrong));
        for (int i = 0; i < digitInputs.length; i++) {
            digitInputs[i].setText("");
        }
        digitInputs[0].requestFocus();
    }

    private void deleteDigit() {
        int isFocused = -1;
        for (int i = 0; i < digitInputs.length; i++) {
            if (digitInputs[i].isFocused()) {
                isFocused = i;
                break;
            }
        }
        if (isFocused > -1) {
            // An empty field clears the previous digit instead
            if (digitInputs[isFocused].getText().toString().equals("")) {
                if (isFocused != 0) {
                    codeDigits[isFocused - 1] = "";
                    digitInputs[isFocused - 1].setText("");
                }
            } else {
                codeDigits[isFocused] = "";
                digitInputs[isFocused].setText("");
            }
            if (isFocused != 0) {
                digitInputs[isFocused - 1].requestFocus();
            }
            // Hides the error text once a digit has been removed.
            errorView.setVisibility(View.INVISIBLE);
        }

        // Move focus to the first empty field
        int isReset = -1;
        for (int i = 0; i < digitInputs.length; i++) {
            if (digitInputs[i].getText().toString().equals("")) {
                isReset = i;
                break;
            }
        }
        if (isReset > -1) {
            digitInputs[isReset].requestFocus();
        }
    }

    /**
     * Concatenates the entries in field order, so digits 1 to 6 entered in turn give "123456".
     */
    private String joinCode() {
        String codeStr = "";
        for (int i = 0; i < codeDigits.length; i++) {
            codeStr += codeDigits[i];
        }
        return codeStr;
    }


    protected void initViews(Bundle savedInstanceState) {
        digitOne   = findViewById(R.id.edt_security_verify_one);
        digitTwo   = findViewById(R.id.edt_security_verify_two);
        digitThree = findViewById(R.id.edt_security_verify_three);
        digitFour  = findViewById(R.id.edt_security_verify_four);
        digitFive  = findViewById(R.id.edt_security_verify_five);
        digitSix   = findViewById(R.id.edt_security_verify_six);
        errorView  = findViewById(R.id.tv_security_verify_error);

        // Array order is the code's digit order, and every index used in this class refers to this
        // array.
        digitInputs = new EditText[] {
                digitOne, digitTwo, digitThree,
                digitFour, digitFive, digitSix
        };
    }

    protected void resetState() {
        this.activity = this;
        this.codeDigits = new String[6];
    }

    // Digits come only from the on-screen keypad
    protected void initData() {
        for (int i = 0; i < digitInputs.length; i++) {
            // A null key listener stops the system keyboard from typing into the fields, so the
            // keypad is their only input.
            digitInputs[i].setKeyListener(null);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaves with a slide-out-bottom transition, while the other member screens here slide out
        // to the right.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    public void onClick(View view) {
        // ClickDebouncer decides when a click follows another too quickly; such clicks are
        // dropped.
        if (ClickDebouncer.isRapidClick()) {
            return;
        }

        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_member_security_close:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_security);
        // resetState creates codeDigits, and initViews builds digitInputs before initData sets key
        // listeners on each field.
        resetState();
        initViews(savedInstanceState);
        initData();
    }

    public void onKeyBoardClick(View view) {
        Logger.logDebug("onKeyBoardClick:" + view.getId());
        switch (view.getId()) {
            case R.id.kb_btn_1:
                inputDigit(1);
                break;
            case R.id.kb_btn_2:
                inputDigit(2);
                break;
            case R.id.kb_btn_3:
                inputDigit(3);
                break;
            case R.id.kb_btn_4:
                inputDigit(4);
                break;
            case R.id.kb_btn_5:
                inputDigit(5);
                break;
            case R.id.kb_btn_6:
                inputDigit(6);
                break;
            case R.id.kb_btn_7:
                inputDigit(7);
                break;
            case R.id.kb_btn_8:
                inputDigit(8);
                break;
            case R.id.kb_btn_9:
                inputDigit(9);
                break;
            case R.id.kb_btn_0:
                inputDigit(0);
                break;
            case R.id.kb_iv_back:
                deleteDigit();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
