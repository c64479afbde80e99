package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /customers/update_profile that sets the work address.
 */
public class WorkLocation {

	@SerializedName("work_address")
	LeavingLocation workAddress;

	public WorkLocation(LeavingLocation workAddress) {
		this.workAddress = workAddress;
	}
}
