package com.synelia.taxiexchange.api;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * The account returned by sessions/connect. Filled either by RegistrationResponseJsonParser or by
 * Gson from the raw body; the token arrives as "sso_token".
 */
public class RegistrationResponse {

	private long id;
	@SerializedName("sso_token")
	private String token;
	private String email;
	private String phone;
	private String name;
	private String invite_code;
	private String order_mark;
	private String country;
	// Only the org.json parser sets the image; Gson leaves it out.
	private transient JSONObject image;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public String getOrder_mark() {
		return order_mark;
	}

	public void setOrder_mark(String order_mark) {
		this.order_mark = order_mark;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public JSONObject getImage() {
		return image;
	}

	public void setImage(JSONObject image) {
		this.image = image;
	}
}
