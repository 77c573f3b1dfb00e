/*
 * Describes a new remittance payee. The caller sets the nickname, phone country code and number,
 * country, relationship, bank and account, and the constructor fills the language and stored
 * token. validate checks these fields in order and returns a string resource id for the first
 * problem, or 0. toJson writes them with token and lang into a JSONObject passed to
 * RequestBase.prepare, and toPayload serializes it for the endpoint in url.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class RemitPayeeAddRequest extends RequestBase {
    private final Boolean encrypt = false;
    private String url = AppConstants.URL_REMIT_PAYEE_ADD;

    /**
     * 語系
     */
    private String lang;

    /**
     * Token
     */
    private String token;

    /**
     * 暱稱
     */
    private String nickName;

    /**
     * 受款人手機國碼
     */
    private String countryCode;

    /**
     * 受款人手機號碼
     */
    private String cellphone;

    /**
     * 受款人居住國家
     */
    private String country;

    /**
     * 與受款人關係
     */
    private String relationship;

    /**
     * 銀行欄位
     */
    private String bank;

    /**
     * 銀行帳戶
     */
    private String account;

    public RemitPayeeAddRequest(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));
        this.setToken(AppUtils.getToken(context));
    }

    /**
     * 新增匯款受款人 驗證邏輯
     * 回傳提示訊息字串資源，0 表示驗證通過
     */
    public int validate() {
        // Checks run top to bottom and stop at the first failure, so this order decides which
        // message the user sees first.
        if (StringUtils.isEmpty(nickName)) {
            return R.string.remit_payee_add_nickname_null;
        }
        else if (StringUtils.isEmpty(countryCode)) {
            return R.string.remit_payee_add_phone_null;
        }
        else if (StringUtils.isEmpty(cellphone)) {
            return R.string.remit_payee_add_phone_null;
        }
        else if (cellphone.length() < 9) {
            return R.string.remit_payee_add_phone_error;
        }
        else if (StringUtils.isEmpty(country)) {
            return R.string.remit_payee_add_country_null;
        }
        else if (StringUtils.isEmpty(relationship) || relationship.equals("UNSELECT")) {
            return R.string.remit_payee_add_relationship_null;
        }
        else if (StringUtils.isEmpty(bank)) {
            return R.string.remit_payee_add_bank_null;
        }
        else if (StringUtils.isEmpty(account)) {
            return R.string.remit_payee_add_account_null;
        }
        else {
            return 0;
        }
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBank() {
        return bank;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // Keys match the field names. An unset field is null, and put leaves its key out.
            json.put("token", this.getToken());
            json.put("lang", this.getLang());
            json.put("nickName", this.getNickName());
            json.put("countryCode", this.getCountryCode());
            json.put("cellphone", this.getCellphone());
            json.put("country", this.getCountry());
            json.put("relationship", this.getRelationship());
            json.put("bank", this.getBank());
            json.put("account", this.getAccount());
        } catch (Exception e) {
            // A put that throws makes the method return null, and toPayload then yields an empty
            // string.
            return null;
        }

        RequestBase.prepare(json);

        return json;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String toPayload() {
        // Null leads to an empty string. Otherwise toJson runs again and the object is serialized
        // with toString, because encrypt is false.
        if (this.toJson() == null) {
            return "";
        }

        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLang() {
        return lang;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }
}
