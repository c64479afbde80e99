package com.synelia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of POST /customers/pay_outstandings: the card to charge and the currencies to settle.
 */
public class OutStandingRequest {

	@SerializedName("card_token")
	String cardToken;

	@SerializedName("currencies")
	ArrayList<String> currencies;

	public OutStandingRequest(String cardToken, ArrayList<String> currencies) {
		this.cardToken = cardToken;
		this.currencies = currencies;
	}
}
