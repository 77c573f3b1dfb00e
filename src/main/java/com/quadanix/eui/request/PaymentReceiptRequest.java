/*
 * Builds the JSON body for the payment receipt endpoint. The session token and language come from
 * the constructor, and the caller sets a payment serial number and a receipt photo string. toJson
 * collects the four values and passes the object to prepare. toJsonString returns its text, or an
 * empty string if the build fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class PaymentReceiptRequest extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.PAYMENT_RECEIPT_ENDPOINT;

    private String lang;
    private String token;
    private String paymentSerialNo;
    /**
     * Held as a String and put into the body unchanged. Any encoding of the photo must be done by
     * the caller before setReceiptPhoto.
     */
    private String receiptPhoto;
    public PaymentReceiptRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    // convert to formated Json
    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
            outer.put("paymentSerialNo", getPaymentSerialNo());
            outer.put("receiptPhoto", getReceiptPhoto());
        } catch (Exception e) {
            return null;
        }
        prepare(outer);
        return outer;
    }

    // Convert to Json String
    public String toJsonString() {
        // Each toJson call builds the object again, and the normal path builds it twice. This
        // matters when the photo string is large.
        if (toJson() == null) return "";
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPaymentSerialNo(String paymentSerialNo) {
        this.paymentSerialNo = paymentSerialNo;
    }

    public String getLang() {
        return lang;
    }

    public void setReceiptPhoto(String receiptPhoto) {
        this.receiptPhoto = receiptPhoto;
    }

    public String getPaymentSerialNo() {
        return paymentSerialNo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getReceiptPhoto() {
        return receiptPhoto;
    }

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return this.endpoint;
    }
}
