package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * A wallet balance in one currency; a negative value is owed by the customer.
 */
public class OutStanding {

	@SerializedName("current_value")
	int currentValue;

	@SerializedName("current_code")
	String currentCode;

	public int getCurrentValue() {
		return currentValue;
	}

	public String getCurrentCode() {
		return currentCode;
	}
}
