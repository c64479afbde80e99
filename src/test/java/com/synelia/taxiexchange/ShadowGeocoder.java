/*
 * Replaces Android's Geocoder under Robolectric. isPresent always reports a geocoder, and
 * getFromLocation does a reverse lookup by fetching geocode/json from the URL in
 * GooglePlacesImpl.BASE_URL. Each JSON result becomes an Address holding only its formatted line,
 * coordinates, locality and country name.
 */
package com.synelia.taxiexchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.location.Address;
import android.location.Geocoder;

import com.synelia.places.GooglePlacesImpl;

/**
 * The device's geocoder: as on a phone, it asks Google's geocoding service (here the backend
 * stand-in's, at GooglePlacesImpl.BASE_URL) and answers with the address line, the city and the
 * country name a device gives ("United Arab Emirates").
 */
@Implements(Geocoder.class)
public class ShadowGeocoder {

    @Implementation
    protected static boolean isPresent() {
        // Always true, so callers that check isPresent before geocoding go on to call
        // getFromLocation.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
        // The coordinates use Java's default double-to-string form, so 25.1972 and 55.2796 give
        // latlng=25.1972,55.2796; a failed connection surfaces as the declared IOException.
        InputStream in = new URL(GooglePlacesImpl.BASE_URL + "geocode/json?latlng=" + lat + "," + lng).openStream();
        List<Address> found = new ArrayList<Address>();
        try {
            // The \A delimiter makes next() return the whole stream as one token; a reply with no
            // results array throws JSONException.
            JSONArray results = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("results");
            // Stops after max addresses even if more results came back, and a max of zero or less
            // yields an empty list.
            for (int i = 0; i < results.length() && found.size() < max; i++) {
                JSONObject result = results.getJSONObject(i);
                Address a = new Address(Locale.getDefault());
                a.setAddressLine(0, result.getString("formatted_address"));
                a.setLatitude(result.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
                a.setLongitude(result.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                JSONArray parts = result.getJSONArray("address_components");
                for (int p = 0; p < parts.length(); p++) {
                    // Only each component's first type is checked, so a locality listed second is
                    // skipped; a later match overwrites an earlier one.
                    String type = parts.getJSONObject(p).getJSONArray("types").getString(0);
                    if (type.equals("locality")) {
                        a.setLocality(parts.getJSONObject(p).getString("long_name"));
                    } else if (type.equals("country")) {
                        a.setCountryName(parts.getJSONObject(p).getString("long_name"));
                    }
                }
                found.add(a);
            }
        } catch (JSONException e) {
            // JSON errors become IOException, the checked failure this method declares; the
            // finally block closes the stream on every path.
            throw new IOException(e);
        } finally {
            in.close();
        }
        return found;
    }
}
