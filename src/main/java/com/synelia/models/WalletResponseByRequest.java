package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of POST /wallet_packages/pay. Every value is read as text; status "paid" is a success.
 */
public class WalletResponseByRequest {

	@SerializedName("order_id")
	String order_id;

	@SerializedName("status")
	String status;

	@SerializedName("price")
	String price;

	@SerializedName("currency")
	String currency;

	@SerializedName("credit")
	String credit;

	@SerializedName("email")
	String email;

	public String getOrder_id() {
		return order_id;
	}

	public String getStatus() {
		return status;
	}

	public String getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}

	public String getCredit() {
		return credit;
	}

	public String getEmail() {
		return email;
	}
}
