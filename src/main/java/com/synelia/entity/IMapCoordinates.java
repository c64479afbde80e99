/*
 * Contract for objects that carry a latitude, a longitude and an address, with the two coordinates
 * also available together as a LatLng.
 */
package com.synelia.entity;

import com.google.android.m4b.maps.model.LatLng;

public interface IMapCoordinates {

    double getLatitude();
    double getLongitude();
    void setLatitude(double latitude);
    void setLongitude(double longitude);

    String getAddress();
    void setAddress(String address);

    LatLng getLatLng();
}
