// Stand-in for the Google Maps for Business SDK (m4b): a route line to draw; the project only
// passes it around as a type.
package com.google.android.m4b.maps.model;

public final class PolylineOptions {
}
