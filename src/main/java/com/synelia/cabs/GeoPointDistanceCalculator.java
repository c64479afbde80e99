/*
 * Converts two LatLng points to Locations and returns the distance between them in meters,
 * truncated toward zero to an int; bound as a Guice singleton.
 */
package com.synelia.cabs;

import android.location.Location;

import com.google.android.m4b.maps.model.LatLng;
import com.google.inject.Singleton;
import com.synelia.utils.GeoPointToLocation;

@Singleton
public class GeoPointDistanceCalculator
{	
	public int getDistanceInMeters(LatLng a, LatLng b)
	{
		Location locationA = GeoPointToLocation.getFromGeoPoint(a);
		Location locationB = GeoPointToLocation.getFromGeoPoint(b);
		
		int distanceInMeters = (int)(locationA.distanceTo(locationB));
		
		return distanceInMeters;
	}
}
