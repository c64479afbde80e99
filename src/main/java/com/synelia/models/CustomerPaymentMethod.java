package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * A saved card from GET /customers/cards. The screens also build an "add card" row with empty
 * token and last4 and the button text as brand.
 */
public class CustomerPaymentMethod {

	@SerializedName("token")
	String token;

	@SerializedName("last4")
	String last4;

	@SerializedName("brand")
	String brand;

	public CustomerPaymentMethod(String token, String last4, String brand) {
		this.token = token;
		this.last4 = last4;
		this.brand = brand;
	}

	public String getToken() {
		return token;
	}

	public String getLast4() {
		return last4;
	}

	public String getBrand() {
		return brand;
	}
}
