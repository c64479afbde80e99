/*
 * Copies a LatLng's latitude and longitude into a new Location with an empty provider name,
 * leaving its other fields at their defaults.
 */
package com.synelia.utils;

import android.location.Location;

import com.google.android.m4b.maps.model.LatLng;

public class GeoPointToLocation {
	public static Location getFromGeoPoint(LatLng myGeoPoint) {
		Location myLocation = new Location("");
		myLocation.setLatitude(myGeoPoint.latitude);
		myLocation.setLongitude(myGeoPoint.longitude);

		return myLocation;
	}
}
