package com.synelia.navigation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.m4b.maps.model.LatLng;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide view of the user's location: the last fix, and updates for the screens that
 * listen. Updates run only while at least one listener is registered.
 */
@Singleton
public class MyLocationProvider {

    private final LocationProviderImpl engine;
    private final List<CurrentLocationListener> listeners = new ArrayList<CurrentLocationListener>();
    private LatLng lastLocation;
    /** Receives the engine's fixes, keeps the latest and hands it to every listener. */
    private final CurrentLocationListener relay = new CurrentLocationListener() {
        @Override
        public void onNewCurrentLocation(LatLng latLng) {
            lastLocation = latLng;
            for (CurrentLocationListener listener : new ArrayList<CurrentLocationListener>(listeners)) {
                listener.onNewCurrentLocation(latLng);
            }
        }
    };

    @Inject
    public MyLocationProvider(Application application) {
        engine = new LocationProviderImpl(application);
    }

    /**
     * The latest fix seen, else the newest location the system remembers; null when neither exists.
     */
    public LatLng getLastLocation() {
        return lastLocation != null ? lastLocation : engine.getLastKnownLocation();
    }

    public void addLocationListener(CurrentLocationListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            engine.requestLocationUpdates(relay, LocationProvider.Accuracy.HIGH_ACCURACY);
        } else if (lastLocation != null) {
            listener.onNewCurrentLocation(lastLocation);
        }
    }

    public void removeLocationListener(CurrentLocationListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            engine.stopLocationUpdates(relay);
        }
    }

    public boolean isNetworkEnabled() {
        return engine.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isGpsEnabled() {
        return engine.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens the system location settings.
     */
    public void enableLocationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
