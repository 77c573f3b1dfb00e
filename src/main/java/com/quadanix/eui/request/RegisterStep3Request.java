/*
 * Holds the member profile submitted in the third registration step. The constructor fills the
 * language and the stored token. The names, nickname, birthday, country, gender and an optional
 * sales code come from setters. validate checks the required fields in a fixed order, toJson
 * writes all nine fields into a JSONObject passed through RequestBase.prepare, and toPayload
 * serializes it for the endpoint in url.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class RegisterStep3Request extends RequestBase {
    private final Boolean encrypt = false;
    private String url = AppConstants.URL_REGISTER_STEP3;

    /**
     * 語系
     */
    private String lang;

    /**
     * token
     */
    private String token;

    /**
     * 名
     */
    private String firstName;

    /**
     * 姓
     */
    private String lastName;

    /**
     * 暱稱
     */
    private String nickName;

    /**
     * 生日
     */
    private String birthday;

    /**
     * 居住國
     */
    private String country;

    /**
     * 推薦碼
     */
    private String salesCode = "";

    /**
     * 性別
     */
    private String gender;

    /**
     * The token is read from stored state at construction. If it changes later, setToken must be
     * used to send the new one.
     */
    public RegisterStep3Request(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));
        this.setToken(AppUtils.getToken(context));
    }

    /**
     * 會員註冊資料 驗證邏輯
     * 回傳提示訊息字串資源，0 表示驗證通過
     */
    public int validate() {
        // Fields are checked in the order firstName, nickName, birthday, gender, country, and the
        // first empty one is reported. lastName and salesCode are not checked. Example: firstName
        // "Ann" with nickName "" returns regist_step3_data_nickname_null.
        if (StringUtils.isEmpty(firstName)) {
            return R.string.regist_step3_data_firstname_null;
        }
        else if (StringUtils.isEmpty(nickName)) {
            return R.string.regist_step3_data_nickname_null;
        }
        else if (StringUtils.isEmpty(birthday)) {
            // birthday is tested only for emptiness, and no date format is enforced here.
            return R.string.regist_step3_data_birthday_null;
        }
        else if (StringUtils.isEmpty(gender)) {
            return R.string.regist_step3_data_gender_null;
        }
        else if (StringUtils.isEmpty(country)) {
            return R.string.regist_step3_data_country_null;
        }
        else {
            return 0;
        }
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void reserveFlag(boolean flag) {

    }
    public String getBirthday() {
        return birthday;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("token", this.getToken());
            json.put("lang", this.getLang());
            json.put("firstName", this.getFirstName());
            json.put("lastName", this.getLastName());
            json.put("nickName", this.getNickName());
            json.put("birthday", this.getBirthday());
            json.put("country", this.getCountry());
            // salesCode starts as an empty string, so unless it is set to null it is sent,
            // possibly blank. lastName has no default and is left out by put while it is null.
            json.put("salesCode", this.getSalesCode());
            json.put("gender", this.getGender());
        } catch (Exception e) {
            // Any put failure returns null instead of a partial object.
            return null;
        }

        RequestBase.prepare(json);

        return json;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String toPayload() {
        // A null JSON gives an empty payload. Otherwise the object is rebuilt and returned as
        // toString output, since encrypt is false.
        if (this.toJson() == null) {
            return "";
        }

        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSalesCode(String salesCode) {
        this.salesCode = salesCode;
    }

    public String getLang() {
        return lang;
    }

    public String getLastName() {
        return lastName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSalesCode() {
        return salesCode;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }
}
