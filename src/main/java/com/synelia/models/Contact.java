/*
 * Nests ContactDetails under the "contact" key, so Gson writes it as
 * {"contact":{"name":...,"phone":...}}. Equality and the hash delegate entirely to the details,
 * which must not be null.
 */
package com.synelia.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper for {@link com.synelia.models.ContactDetails}
 */
public class Contact {
	@SerializedName("contact")
	private ContactDetails contactDetails;

	public Contact(@NonNull ContactDetails contactDetails) {
		this.contactDetails = contactDetails;
	}

	@NonNull
	public ContactDetails getContactDetails() {
		return contactDetails;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Contact contact = (Contact) o;

		return contactDetails.equals(contact.contactDetails);

	}

	@Override
	public int hashCode() {
		return contactDetails.hashCode();
	}
}
