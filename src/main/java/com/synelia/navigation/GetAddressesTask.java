/*
 * Looks up the address of one point on a background thread with the platform Geocoder. On the main
 * thread it then reports one of three outcomes: a place built from the first address, no address
 * found, or a failure. The nested Runner holds at most one task and cancels the previous one when
 * a new point arrives.
 */
package com.synelia.navigation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.m4b.maps.model.LatLng;
import com.synelia.addresses.AddressToPlaceConverter;
import com.synelia.entity.Place;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes one point with Android's Geocoder into an {@link Place} (description, country,
 * city, and the point's own coordinates), reported to a {@link CurrentPlaceListener} on the main
 * thread.
 */
public class GetAddressesTask extends AsyncTask<Void, Void, Address> {

    private static final String TAG = GetAddressesTask.class.getSimpleName();

    private final Context context;
    private final Locale locale;
    private final LatLng point;
    private final CurrentPlaceListener listener;
    /**
     * Set on the background thread when no geocoder exists or the lookup throws, so onPostExecute
     * can tell a failure apart from an empty answer.
     */
    private boolean failed;

    GetAddressesTask(Context context, Locale locale, LatLng point, CurrentPlaceListener listener) {
        this.context = context;
        this.locale = locale;
        this.point = point;
        this.listener = listener;
    }

    @Override
    protected Address doInBackground(Void... params) {
        if (!Geocoder.isPresent()) {
            failed = true;
            return null;
        }
        try {
            // Asks for at most one result; a null or empty list becomes null, which onPostExecute
            // reports as no location found.
            List<Address> addresses = new Geocoder(context, locale)
                    .getFromLocation(point.latitude, point.longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            Log.e(TAG, "error getting address of " + point, e);
            failed = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Address address) {
        if (failed) {
            listener.onPlaceError();
        } else if (address == null) {
            listener.onNoLocationFound();
        } else {
            // The queried coordinates are passed along with the address, instead of relying on the
            // address alone.
            listener.onNewPlace(new AddressToPlaceConverter()
                    .addressToPlace(address, point.latitude, point.longitude));
        }
    }

    /**
     * Runs lookups one after another for a screen. A new lookup cancels the one still pending, so
     * only the latest point is reported.
     */
    public static class Runner {
        private final Context context;
        private final Locale locale;
        private GetAddressesTask task;

        public Runner(Context context) {
            this(context, Locale.getDefault());
        }

        public Runner(Context context, Locale locale) {
            this.context = context;
            this.locale = locale;
        }

        public void runTask(LatLng point, CurrentPlaceListener listener) {
            if (task != null) {
                // With cancel(false) a running lookup still finishes, but AsyncTask then calls
                // onCancelled instead of onPostExecute, so the old listener hears nothing.
                task.cancel(false);
            }
            task = new GetAddressesTask(context, locale, point, listener);
            task.execute();
        }
    }
}
