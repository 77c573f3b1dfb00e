/*
 * Builds the body of a profile call made up of personal, contact and bank details. Only token and
 * language are filled by the constructor, from AppUtils. The other eleven fields stay null until
 * their setters are called. toJson writes all thirteen values into a JSONObject under keys named
 * like the fields and passes it through RequestBase.prepare. toJsonString returns its text, or ""
 * on failure.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class ProfileRequest3 extends RequestBase
{
	private String token;
	private String lang;
	/**
	 * name, lastName and firstName are sent independently. Nothing here derives one from the
	 * others.
	 */
	private String name;
	private String lastName;
	private String firstName;
	private String nickName;
	private String relationship;
	private String countryCode;
	private String cellphone;
	private String country;
	private String bank;
	private String account;
	private String address;
	
	// Meta data
	private final Boolean encrypt = false;
	private String apiPath = AppConstants.PROFILE_PATH;
	
	public ProfileRequest3(Activity context)
	{
		this.setLang(AppUtils.getLanguageName(context));
		this.setToken(AppUtils.getToken(context));
	}
	
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
	
	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public JSONObject toJson()
	{
		JSONObject data = new JSONObject();
		try
		{
			// Fields never set are null, so their keys are left out. For example, a request with
			// only nickName set carries token, lang and nickName.
			data.put("token", this.getToken());
			data.put("lang", this.getLang());
			data.put("name", this.getName());
			data.put("lastName", this.getLastName());
			data.put("firstName", this.getFirstName());
			data.put("nickName", this.getNickName());
			data.put("countryCode", this.getCountryCode());
			data.put("cellphone", this.getCellphone());
			data.put("country", this.getCountry());
			// relationship is written after country here, though it is declared before
			// countryCode. Each value is looked up by its key, so the order of puts does not
			// decide which value goes under which key.
			data.put("relationship", this.getRelationship());
			data.put("bank", this.getBank());
			data.put("account", this.getAccount());
			data.put("address", this.getAddress());
		}
		catch (Exception e)
		{
			// A failure while building gives null, and toJsonString maps that to "".
			return null;
		}
		RequestBase.prepare(data);
		return data;
	}
	
	/**
	 * The object is built once for the null check and again for the returned text.
	 */
	public String toJsonString()
	{
		if (this.toJson()==null)
			return "";
		return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
	}

	public String getApiPath()
	{
		return apiPath;
	}
	
	public void setLang(String lang)
	{
		this.lang = lang;
	}
	
	public String getLang() {
		return lang;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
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
	
	public void setToken(String token) {
		this.token = token;
	}

}
