/*
 * Checks the payee, store, purpose and amount of a remittance form and turns the first missing one
 * into a localized message. The constructor keeps the Activity and calls resetFields so every
 * field starts empty or zero. Callers fill the fields with the set methods, call isValid, and on
 * false call getErrorMessage for text to show.
 */
package com.quadanix.eui.request;

import android.app.Activity;
import android.content.res.Resources;

import com.quadanix.eui.R;

public class RemitValidator {

    /**
     * Used only to reach getResources when getErrorMessage builds a message.
     */
    private Activity activity;

    private String payee;
    private String store;
    private String purpose;
    private int amount;

    public RemitValidator(Activity activity) {
        this.activity = activity;
        resetFields();
    }

    /**
     * Non-null empty strings let isValid and getErrorMessage call equals directly; setPayee,
     * setStore and setPurpose must therefore not be given null, or those calls throw
     * NullPointerException.
     */
    private void resetFields() {
        payee = "";
        store = "";
        amount = 0;
        purpose = "";
    }

    /**
     * Requires payee, store, purpose and a nonzero amount, the fields getErrorMessage names. Only
     * exactly zero is rejected, so negative amounts pass.
     */
    public boolean isValid() {
        if (payee.equals("")) {
            return false;
        }else if(store.equals("")){
            return false;
        }else if (purpose.equals("")) {
            return false;
        }else if (amount == 0) {
            return  false;
        }

        return true;
    }

    /**
     * Repeats isValid's checks in the same order, so the message names the first field isValid
     * would reject. For example, with payee set, store empty and amount 0, it returns
     * remit_money_store_null. When every check passes it returns the fixed, non-localized text
     * Other Error.
     */
    public String getErrorMessage() {
        Resources resources;
        int messageId;
        if (payee.equals("")) {
            resources = activity.getResources();
            messageId = R.string.remit_money_payee_hint;
        } else if (store.equals("")) {
            resources = activity.getResources();
            messageId = R.string.remit_money_store_null;
        } else if (purpose.equals("")) {
            resources = activity.getResources();
            messageId = R.string.remit_money_purpose_hint;
        } else if (amount == 0) {
            resources = activity.getResources();
            messageId = R.string.remit_money_amount_hint;
        } else {
            return "Other Error";
        }

        return resources.getString(messageId);
    }

    public void skipFee(Double fee) {
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void skipNote(String note) {
    }

    public void skipHint(String hint) {
    }

    public void skipTitle(String title) {
    }

    public void skipLabel(String hintLabel) {
    }

    public void skipTotal(Double total) {
    }

    public void skipRate(Double rate) {
    }

    public void skipTag(String tag) {
    }

    public void skipCount(int countDown) {
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void skipLimit(int seqLimit) {
    }
}
