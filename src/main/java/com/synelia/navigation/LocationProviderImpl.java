/*
 * Registers platform location listeners with LocationManager and turns each Location into a LatLng
 * for a CurrentLocationListener. Continuous requests keep one wrapper per listener in a map so
 * that a later stop can unregister it. Single requests answer from the remembered location when
 * there is one, and otherwise wait for the first fix. Only GPS and network are asked for new
 * fixes, while any provider may supply the remembered one.
 */
package com.synelia.navigation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.m4b.maps.model.LatLng;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link LocationProvider} on Android's LocationManager. Fixes arrive on the main thread.
 */
public class LocationProviderImpl implements LocationProvider {

    /**
     * Passed to the platform as the minimum interval and distance between continuous updates; the
     * single request passes 0 and 0 instead.
     */
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 5;

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * removeUpdates needs the same LocationListener object that was registered, so losing an entry
     * here would leave its updates running.
     */
    private final Map<CurrentLocationListener, LocationListener> updates =
            new HashMap<CurrentLocationListener, LocationListener>();

    @Inject
    public LocationProviderImpl(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void requestLocationUpdates(final CurrentLocationListener listener, Accuracy accuracy) {
        // Drops any earlier registration of this listener, so calling this twice never leaves two
        // forwarders delivering each fix.
        stopLocationUpdates(listener);
        final LocationListener forwarder = new ForwardingListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onNewCurrentLocation(toLatLng(location));
            }
        };
        updates.put(listener, forwarder);
        final LatLng last = getLastKnownLocation();
        if (last != null) {
            // Posted rather than called directly, so the listener hears the remembered point on
            // the main thread after this method has returned.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the listener was stopped (or re-registered) in the meantime.
                    if (updates.get(listener) == forwarder) {
                        listener.onNewCurrentLocation(last);
                    }
                }
            });
        }
        // One forwarder is registered with each enabled provider, so both GPS and network fixes
        // reach the listener; with neither enabled, only the remembered point arrives.
        for (String provider : enabledProviders()) {
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, forwarder,
                    Looper.getMainLooper());
        }
    }

    @Override
    public void stopLocationUpdates(CurrentLocationListener listener) {
        // Removing the entry also makes a pending remembered-location post find no matching
        // forwarder, so it skips delivery.
        LocationListener forwarder = updates.remove(listener);
        if (forwarder != null) {
            locationManager.removeUpdates(forwarder);
        }
    }

    @Override
    public void requestSingleLocationUpdate(final CurrentLocationListener listener) {
        final LatLng last = getLastKnownLocation();
        if (last != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNewCurrentLocation(last);
                }
            });
            return;
        }
        LocationListener once = new ForwardingListener() {
            private boolean delivered;

            @Override
            public void onLocationChanged(Location location) {
                // Unregisters from every provider at once, because the one listener object was
                // registered with all of them; the flag still stops a second fix that was already
                // queued.
                locationManager.removeUpdates(this);
                if (!delivered) {
                    delivered = true;
                    listener.onNewCurrentLocation(toLatLng(location));
                }
            }
        };
        for (String provider : enabledProviders()) {
            locationManager.requestLocationUpdates(provider, 0, 0, once, Looper.getMainLooper());
        }
    }

    /**
     * The newest location any provider remembers, or null.
     */
    public LatLng getLastKnownLocation() {
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the newest fix by time: a GPS fix stamped 1000 loses to a network fix stamped
            // 2000. On equal times the provider listed first wins, because the comparison is
            // strict.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best == null ? null : toLatLng(best);
    }

    public boolean isProviderEnabled(String provider) {
        return locationManager.isProviderEnabled(provider);
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<String>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Checks GPS, then network, and keeps each one only when the device has it and it is
            // switched on.
            if (locationManager.getAllProviders().contains(provider) && isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    private static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Declares every callback, as older platforms have no default bodies for them.
     */
    private abstract static class ForwardingListener implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
