// Stand-in for the Google Maps for Business SDK (m4b): told when the map can be used.
package com.google.android.m4b.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
