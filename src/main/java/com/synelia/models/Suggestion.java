package com.synelia.models;

import com.google.android.m4b.maps.model.LatLng;

/**
 * One entry of the address dropdown: an autocomplete prediction (resolved by place id) or a past
 * pickup (resolved by geocoding its location).
 */
public class Suggestion {

	String description;

	String placeId;

	boolean needGeocoding;

	LatLng location;

	public Suggestion(String description, String placeId) {
		this.description = description;
		this.placeId = placeId;
	}

	public String getDescription() {
		return description;
	}

	public String getPlaceId() {
		return placeId;
	}

	public boolean isNeedGeocoding() {
		return needGeocoding;
	}

	public void setIsNeedGeocoding(boolean needGeocoding) {
		this.needGeocoding = needGeocoding;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	/** What a dropdown puts in its field once the suggestion is picked. */
	@Override
	public String toString() {
		return description;
	}
}
