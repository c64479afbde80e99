/*
 * Holds a support contact's country, city, e-mail and phone, filled by Gson from JSON keys of the
 * same names and exposed only through getters.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * The support contact of a city.
 */
public class SupportModel {

	@SerializedName("country")
	String country;

	@SerializedName("city")
	String city;

	@SerializedName("email")
	String email;

	@SerializedName("phone")
	String phone;

	public String getCountry() {
		return country;
	}

	public String getCity() {
		return city;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}
}
