/*
 * Lets a map holder be told to move to a coordinate.
 */
package com.synelia.taxiexchange.widgets;

import com.google.android.m4b.maps.model.LatLng;

public interface MapContainer {
    public void navigateTo(LatLng latLng);
}
