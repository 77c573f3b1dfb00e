/*
 * Builds the JSON body for the profile endpoint from the session token, the language and the
 * user's first, last and nick names, birthday and gender. Callers set the profile fields and call
 * validate, which returns an error string resource or 0. They then call toJson or toJsonString,
 * and toJson adds all seven values and hands the object to prepare.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class ProfileRequest extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.PROFILE_ENDPOINT;

    private String lang;
    private String token;
    private String firstName;
    /**
     * Starts as an empty string rather than null, so the body carries a lastName key even when
     * setLastName is never called.
     */
    private String lastName = "";
    private String nickName;
    private String birthday;
    private String gender;

    public ProfileRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * Returns the string resource ID for the first empty required field, or 0 when all pass.
     * Fields are checked in the order lang, firstName, nickName, birthday, and lastName and gender
     * are not checked. For example, with firstName set but nickName empty it returns
     * regist_step3_data_nickname_null, even if birthday is also empty.
     */
    public int validate() {
        if (StringUtils.isEmpty(lang)) return R.string.arc_verification_web_code_null;
        if (StringUtils.isEmpty(firstName)) return R.string.regist_step3_data_firstname_null;
        if (StringUtils.isEmpty(nickName)) return R.string.regist_step3_data_nickname_null;
        if (StringUtils.isEmpty(birthday)) return R.string.regist_step3_data_birthday_null;
        return 0;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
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

    // convert to formated Json
    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
            outer.put("firstName", getFirstName());
            outer.put("lastName", getLastName());
            outer.put("nickName", getNickName());
            outer.put("birthday", getBirthday());
            // gender is sent as given. validate does not require it, so a null gender drops the
            // key.
            outer.put("gender", getGender());
        } catch (Exception e) {
            return null;
        }
        prepare(outer);
        return outer;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    // Convert to Json String
    public String toJsonString() {
        if (toJson() == null) return "";
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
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

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return this.endpoint;
    }
}
