/*
 * Measures straight-line distances in meters with Location.distanceTo, from a hailer position to
 * cab positions. getClosestTaxiInfo finds the nearest SingleCabLocation and wraps it with its
 * distance in a ClosestCabInfo. findClosestCabByType instead returns the shortest distance seen
 * for each cab type string among CabLocation entries. No state is kept between calls.
 */
package com.synelia.cabs;

import android.location.Location;

import com.google.android.m4b.maps.model.LatLng;
import com.synelia.entity.SingleCabLocation;
import com.synelia.models.CabLocation;
import com.synelia.utils.GeoPointToLocation;

import java.util.HashMap;
import java.util.List;

public class ClosestCabInfoProvider
{
	public ClosestCabInfo getClosestTaxiInfo(LatLng hailerLoction, List<SingleCabLocation>cabLocations) 
	{
		// With an empty list findClosestCab returns null, and this object is returned without a
		// cab or distance set, rather than null.
		ClosestCabInfo nearestCabItem = new ClosestCabInfo();
		SingleCabLocation nearestCab = findClosestCab(hailerLoction, cabLocations);
		
		if (nearestCab!=null) 
		{
			Location hailerLocation = GeoPointToLocation.getFromGeoPoint(hailerLoction);
			Location cabLocation = GeoPointToLocation.getFromGeoPoint(nearestCab.getLatLng());
			nearestCabItem.setCabLocation(nearestCab);
			
			// The distance is computed again here from the converted locations instead of being
			// carried over from the search.
			float distance = hailerLocation.distanceTo(cabLocation);		
			nearestCabItem.setDistanceInMeters(distance);
		}
		
		return nearestCabItem;
	}

	private SingleCabLocation findClosestCab(LatLng hailerLoction, List<SingleCabLocation>cabLocations) 
	{
		// Starting at Float.MAX_VALUE makes the first cab the closest so far. The strict < below
		// keeps the earlier cab when two distances tie.
		float min_distance 			= Float.MAX_VALUE;
		SingleCabLocation closest 	= null;
		Location hailerLocation 	= new Location("A");
		
		hailerLocation.setLatitude(hailerLoction.latitude);
		hailerLocation.setLongitude(hailerLoction.longitude);
		int i = 0;
		for (SingleCabLocation cab : cabLocations) 
		{
			i++;
			LatLng nTmpLatLng = cab.getLatLng();
			// The provider names "A" and "B"+i are only labels; distanceTo uses just the latitude
			// and longitude set below.
			Location cabLocation = new Location("B"+i);
			
			cabLocation.setLatitude(nTmpLatLng.latitude);
			cabLocation.setLongitude(nTmpLatLng.longitude);
			float distance = hailerLocation.distanceTo(cabLocation);
			if (distance < min_distance) 
			{
				min_distance 	= distance;
				closest 		= cab;
			}
		}

		return closest;
	}
	
	public HashMap<String, Float> findClosestCabByType(LatLng hailerLoction, List<CabLocation>cabLocations) 
	{
		HashMap<String, Float> minDistances = new HashMap<String, Float>();
		float min_distance = Float.MAX_VALUE;
		Location hailerLocation	= new Location("A");
		
		hailerLocation.setLatitude(hailerLoction.latitude);
		hailerLocation.setLongitude(hailerLoction.longitude);
		int i = 0;
		for (CabLocation nTmpCabLocation : cabLocations) 
		{
			i++;
			LatLng nTmpLatLng 			= nTmpCabLocation.getLocation();
			Location cabLocation 		= new Location("B"+i);
			
			cabLocation.setLatitude(nTmpLatLng.latitude);
			cabLocation.setLongitude(nTmpLatLng.longitude);
			float distance 				= hailerLocation.distanceTo(cabLocation);
			String type 				= nTmpCabLocation.getCabType();
			// min_distance is never updated, so it acts only as the starting value for a type with
			// no stored distance yet. Example: economy at 300 m, then economy at 120 m, then
			// premium at 500 m gives {economy=120, premium=500}.
			float currentMinDistance 	= min_distance;
			if (minDistances.get(type) != null)
			{
				currentMinDistance = minDistances.get(type);
			}
			
			if (distance < currentMinDistance) 
			{
				minDistances.put(type, distance);
			}
		}

		return minDistances;
	}
}
