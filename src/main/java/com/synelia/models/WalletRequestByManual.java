/*
 * Request body that Gson serializes as card_token, currency and amount; the amount is an int, so
 * fractional sums cannot be expressed.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /wallet_packages/pay for a free amount.
 */
public class WalletRequestByManual {

	@SerializedName("card_token")
	String cardToken;

	@SerializedName("currency")
	String currency;

	@SerializedName("amount")
	int amount;

	public WalletRequestByManual(String cardToken, String currency, int amount) {
		this.cardToken = cardToken;
		this.currency = currency;
		this.amount = amount;
	}
}
