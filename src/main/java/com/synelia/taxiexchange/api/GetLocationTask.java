/*
 * Reverse-geocodes a map coordinate into a single Address in the background, using Android's
 * Geocoder with the English locale. It returns null when no point was given, when the geocoder
 * finds nothing, or when the lookup fails with an IOException.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.m4b.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import roboguice.util.RoboAsyncTask;

public class GetLocationTask extends RoboAsyncTask<Address> {
	private static final String TAG = GetLocationTask.class.getSimpleName();

	private LatLng geoPoint;

	protected GetLocationTask(Context context, LatLng geoPoint) {
		super(context);
		this.geoPoint = geoPoint;
	}

	@Override
	public Address call() {

		List<Address> addresses;

		if (geoPoint != null) {
			try {
				Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
				// maxResults of 1 requests a single match, so index 0 is the whole result.
				addresses = geocoder.getFromLocation(
						geoPoint.latitude,
						geoPoint.longitude,
						1);
				if (addresses != null && addresses.size()>0) {
					return addresses.get(0);
				}
			}
			catch (IOException e) {
		        Log.e(TAG, "error getting address of location coordinates", e);
			}
		}
		return null;
	}
}
