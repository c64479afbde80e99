package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * A travel profile ("personal" or "business"): invoice e-mails and the card rides are charged
 * to ("" = cash).
 */
public class TravelProfile {

	@SerializedName("business")
	String business;

	@SerializedName("emails")
	String emails;

	@SerializedName("customer_cardtoken")
	String customerCardtoken;

	@SerializedName("customer_card_text")
	String customerCardText;

	public String getBusiness() {
		return business;
	}

	public String getEmails() {
		return emails;
	}

	public String getCustomerCardtoken() {
		return customerCardtoken;
	}

	public String getCustomerCardText() {
		return customerCardText;
	}
}
