/*
 * Request body naming a package by its id, together with the currency and card token, serialized
 * by Gson under currency, card_token and package_id.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /wallet_packages/pay for a package.
 */
public class WalletRequestByPlan {

	@SerializedName("currency")
	String currency;

	@SerializedName("card_token")
	String cardToken;

	@SerializedName("package_id")
	String packageId;

	public WalletRequestByPlan(String currency, String cardToken, String packageId) {
		this.currency = currency;
		this.cardToken = cardToken;
		this.packageId = packageId;
	}
}
