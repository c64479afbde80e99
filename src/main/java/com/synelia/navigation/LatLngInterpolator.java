package com.synelia.navigation;

import com.google.android.m4b.maps.model.LatLng;

/**
 * Gives the point a given fraction of the way from one position to another.
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng from, LatLng to);

    /**
     * Straight-line interpolation of latitude and longitude that takes the short way across the
     * 180th meridian.
     */
    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double lat = from.latitude + (to.latitude - from.latitude) * fraction;
            double lngDelta = to.longitude - from.longitude;
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = from.longitude + lngDelta * fraction;
            if (lng > 180) {
                lng -= 360;
            } else if (lng < -180) {
                lng += 360;
            }
            return new LatLng(lat, lng);
        }
    }
}
