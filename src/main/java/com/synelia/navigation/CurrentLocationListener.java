package com.synelia.navigation;

import com.google.android.m4b.maps.model.LatLng;

/**
 * Receives the user's current location, or the map point a screen wants resolved.
 */
public interface CurrentLocationListener {
    void onNewCurrentLocation(LatLng latLng);
}
