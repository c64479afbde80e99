package com.synelia.models;

import com.synelia.entity.MapCoordinates;

/**
 * A place sent or received as {latitude, longitude, address}: the same thing as MapCoordinates,
 * whose fields Gson writes under those keys.
 */
public class LeavingLocation extends MapCoordinates {

	public LeavingLocation(double latitude, double longitude, String address) {
		super(latitude, longitude);
		setAddress(address);
	}
}
