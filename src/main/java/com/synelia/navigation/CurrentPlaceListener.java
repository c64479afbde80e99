package com.synelia.navigation;

import com.synelia.entity.Place;

/**
 * Result of a reverse-geocoding lookup started through {@link GetAddressesTask.Runner}.
 * The two failure callbacks default to doing nothing, for listeners that only want places.
 */
public interface CurrentPlaceListener {

    /** The point resolved to a place, with country and city set when the geocoder knows them. */
    void onNewPlace(Place place);

    /** The geocoding service failed (no service, network error). */
    default void onPlaceError() {
    }

    /** The geocoder answered, but has no address for the point. */
    default void onNoLocationFound() {
    }
}
