package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /customers/update_profile that sets the home address.
 */
public class HomeLocation {

	@SerializedName("home_address")
	LeavingLocation homeAddress;

	public HomeLocation(LeavingLocation homeAddress) {
		this.homeAddress = homeAddress;
	}
}
