package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

/**
 * Pre-submit check of a remittance (payee account, coupon, store, amount). The reply tells whether
 * an SMS code is needed ("switch") and its codeID; the same body is posted again to resend it.
 */
public class CouponRedeemRequest extends RequestBase {

    private final Boolean encrypt = false;
    private String url = AppConstants.SERVER_URL + "api/remitCheck";

    /**
     * 語系
     */
    private String lang;

    /**
     * TOKEN
     */
    private String token;

    /**
     * 收款人帳戶編號
     */
    private String accountId;

    /**
     * 優惠券編號
     */
    private String couponId;

    /**
     * 繳款門市
     */
    private String storeId;

    /**
     * 金額
     */
    private int amount;

    /**
     * 金額幣別 (TWD / IDR)
     */
    private String amountType;

    public CouponRedeemRequest(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));
        this.setToken(AppUtils.getToken(context));
    }

    /**
     * Wire keys use a capital ID (accountID, couponID) as in the payment request, and the store
     * goes under "store". Null values are omitted; amount is always sent as a number.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("token", this.getToken());
            data.put("lang", this.getLang());
            data.put("accountID", this.getAccountId());
            data.put("couponID", this.getCouponId());
            data.put("store", this.getStoreId());
            data.put("amount", this.getAmount());
            data.put("amountType", this.getAmountType());
        } catch (Exception e) {
            return null;
        }
        RequestBase.prepare(data);
        return data;
    }

    /**
     * The JSON body text; an empty string means toJson failed.
     */
    public String getParams() {
        if (this.toJson() == null) {
            return "";
        }
        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getStoreId() {
        return storeId;
    }

    public int getAmount() {
        return amount;
    }

    public String getAmountType() {
        return amountType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Same address as getUrl; the code screen uses this name when it resends the check.
     */
    public String getEndpoint() {
        return url;
    }
}
