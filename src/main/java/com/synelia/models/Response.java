package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of calls whose content is not used.
 */
public class Response {

	@SerializedName("success")
	boolean success;

	public Response(boolean success) {
		this.success = success;
	}
}
