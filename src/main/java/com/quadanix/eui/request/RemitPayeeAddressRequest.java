/*
 * Describes a remittance payee with full details: English last and first name, nickname, phone
 * country code and number, country, relationship, bank, account and address. The constructor fills
 * the language and stored token, and the caller sets the rest. validate reports the first missing
 * field as a string resource id, or returns 0. toJson writes all twelve fields into a JSONObject
 * passed through RequestBase.prepare, for toPayload to serialize.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class RemitPayeeAddressRequest extends RequestBase {
    private final Boolean encrypt = false;
    private String url = AppConstants.URL_REMIT_PAYEE_ADDRESS;

    /**
     * 語系
     */
    private String lang;

    /**
     * token
     */
    private String token;

    /**
     * 受款人姓 (英文)
     */
    private String lastName;

    /**
     * 受款人名 (英文)
     */
    private String firstName;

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
     * 銀行
     */
    private String bank;

    /**
     * 銀行帳戶
     */
    private String account;

    /**
     * address has no default. validate requires it, and toJson sends it under the key "address".
     */
    private String address;

    /**
     * lang and token are fixed when the object is created, and setLang and setToken override them.
     */
    public RemitPayeeAddressRequest(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));
        this.setToken(AppUtils.getToken(context));
    }

    /**
     * 匯款新增受款人 驗證邏輯
     * 回傳提示訊息字串資源，0 表示驗證通過
     */
    public int validate() {
        // The order is last name, first name, nickname, country code, cellphone, country,
        // relationship, bank, account, address. Address comes last, so it is reported only when
        // everything else is present. Example: all fields set except firstName returns
        // remit_payee_add_firstname_hint.
        if (StringUtils.isEmpty(lastName)) {
            return R.string.remit_payee_add_lastname_hint;
        }else if (StringUtils.isEmpty(firstName)) {
            return R.string.remit_payee_add_firstname_hint;
        }
        else if (StringUtils.isEmpty(nickName)) {
            return R.string.remit_payee_add_nickname_null;
        }
        else if (StringUtils.isEmpty(countryCode)) {
            return R.string.remit_payee_add_phone_null;
        }
        else if (StringUtils.isEmpty(cellphone)) {
            // Unlike RemitPayeeAddRequest.validate, no minimum length is applied to cellphone
            // here, so any non-empty value passes.
            return R.string.remit_payee_add_phone_null;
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
        else if (StringUtils.isEmpty(address)) {
            return R.string.remit_payee_add_address_hint;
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

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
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

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // A JSONObject's key order carries no meaning to JSON readers, so the order of these
            // puts does not matter. A null field's key is dropped by put.
            json.put("token", this.getToken());
            json.put("lang", this.getLang());
            json.put("lastName", this.getLastName());
            json.put("firstName", this.getFirstName());
            json.put("nickName", this.getNickName());
            json.put("countryCode", this.getCountryCode());
            json.put("cellphone", this.getCellphone());
            json.put("country", this.getCountry());
            json.put("relationship", this.getRelationship());
            json.put("bank", this.getBank());
            json.put("account", this.getAccount());
            json.put("address", this.getAddress());
        } catch (Exception e) {
            // Any exception from put yields null, and toPayload then returns an empty string.
            return null;
        }

        RequestBase.prepare(json);

        return json;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String toPayload() {
        // The object is built once for the null check and again for each use in the return. With
        // encrypt false, the toString form is returned.
        if (this.toJson() == null) {
            return "";
        }

        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLang() {
        return lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }
}
