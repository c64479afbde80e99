/*
 * Country, city and phone that Gson reads from keys of the same names; any absent key leaves its
 * field null.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * The police number of a city.
 */
public class PolicePhone {

	@SerializedName("country")
	String country;

	@SerializedName("city")
	String city;

	@SerializedName("phone")
	String phone;

	public String getCountry() {
		return country;
	}

	public String getCity() {
		return city;
	}

	public String getPhone() {
		return phone;
	}
}
