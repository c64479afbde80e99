package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * A stored emergency contact: the {@link ContactDetails} sent on creation plus the id the server
 * gave it.
 */
public class TrustedContact extends ContactDetails {

	@SerializedName("id")
	private String id;

	private TrustedContact() {
		super("", "");
	}

	public String getId() {
		return id;
	}
}
