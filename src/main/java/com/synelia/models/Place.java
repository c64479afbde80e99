package com.synelia.models;

import com.google.android.m4b.maps.model.LatLng;

/**
 * A place found by the places service: its formatted address, its name and its position.
 */
public class Place {

	String address;

	String description;

	LatLng location;

	public Place(String address, String description, LatLng location) {
		this.address = address;
		this.description = description;
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public LatLng getLocation() {
		return location;
	}
}
