/*
 * Keeps the customer and sign-in data gathered during registration in one shared, lazily created
 * instance. Its fields are public and start empty or zero, so callers fill them in directly.
 */
package com.synelia.entity;

import java.io.Serializable;

/**
 * Singleton holding the data of a person being registered.
 */
public class NewPerson implements Serializable {
	public Customer customer;
	public String token;
	public String oauthType;
	public String googleId;
	public String oauthId;
	public String profileCreatedContent;
	public boolean isReferrerCodeInvalid = false;
	public int statusCode;
	private static NewPerson mNewPerson;

	private NewPerson() {
		customer = new Customer();
		token = "";
		oauthType = "";
		googleId = "";
		oauthId = "";
		profileCreatedContent = "";
		statusCode = 0;
	}

	public static NewPerson getInstance() {
		// The first call creates the instance and every later call returns that same object.
		if (mNewPerson == null) {
			mNewPerson = new NewPerson();
		}
		return mNewPerson;
	}
}
