package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Average rating of a cab.
 */
public class Rating {

	@SerializedName("rating")
	float rating;

	public float getRating() {
		return rating;
	}
}
