package com.synelia.navigation;

/**
 * Delivers the device location to {@link CurrentLocationListener}s on the main thread.
 */
public interface LocationProvider {

    enum Accuracy {
        /** Every enabled provider, GPS included. */
        HIGH_ACCURACY
    }

    /** Delivers the last known location at once if there is one, then every new fix until stopped. */
    void requestLocationUpdates(CurrentLocationListener listener, Accuracy accuracy);

    void stopLocationUpdates(CurrentLocationListener listener);

    /** Delivers one location: the last known one, or else the first new fix. */
    void requestSingleLocationUpdate(CurrentLocationListener listener);
}
