/*
 * Carries the invoice e-mails and card token given by the caller, which Gson writes out under the
 * keys emails and customer_cardtoken.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /order_profiles/{profile}.
 */
public class TravelProfileRequest {

	@SerializedName("emails")
	String emails;

	@SerializedName("customer_cardtoken")
	String customerCardtoken;

	public TravelProfileRequest(String emails, String customerCardtoken) {
		this.emails = emails;
		this.customerCardtoken = customerCardtoken;
	}
}
