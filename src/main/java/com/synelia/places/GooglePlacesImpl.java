/*
 * Calls the Google Places web service over HttpURLConnection and turns its JSON replies into
 * Suggestion lists and Place objects. Each public method wraps its request in deferred, so nothing
 * is sent until something subscribes, and the call runs on the subscribing thread. Every request
 * goes through get, which requires HTTP 200 and an accepted status field. The key is read from the
 * default preferences at each call.
 */
package com.synelia.places;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.m4b.maps.model.LatLng;
import com.google.inject.Inject;
import com.synelia.Constants;
import com.synelia.models.Place;
import com.synelia.models.Suggestion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;

/**
 * {@link Places} on the Google Places web service: autocomplete, place details and reverse
 * geocoding, with the key SplashActivity keeps in the default preferences.
 */
public class GooglePlacesImpl implements Places {

    /** Where the service lives; tests point it at a local stand-in. Ends with "/". */
    public static String BASE_URL = "https://maps.googleapis.com/maps/api/";

    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context context;

    @Inject
    public GooglePlacesImpl(Context context) {
        // Keeps the application context, so this object does not hold on to an activity passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public Observable<List<Suggestion>> autocomplete(final String types, final String components,
                                                     final String input, final LatLng bias) {
        return deferred(new Callable<List<Suggestion>>() {
            @Override
            public List<Suggestion> call() throws Exception {
                // Input and key are always sent, the other parameters only when set; for input
                // "main st" the query begins input=main%20st.
                StringBuilder url = new StringBuilder(BASE_URL).append("place/autocomplete/json?input=")
                        .append(encode(input)).append("&key=").append(encode(key()));
                if (bias != null) {
                    // Coordinates are appended as plain decimals; a bias of 48.1,11.5 adds
                    // &location=48.1,11.5.
                    url.append("&location=").append(bias.latitude).append(',').append(bias.longitude);
                }
                if (types != null && types.length() > 0) {
                    url.append("&types=").append(encode(types));
                }
                if (components != null && components.length() > 0) {
                    url.append("&components=").append(encode(components));
                }
                // ZERO_RESULTS is accepted here, so a search with no match yields an empty list
                // instead of an error.
                JSONObject reply = get(url.toString(), true);
                List<Suggestion> suggestions = new ArrayList<Suggestion>();
                JSONArray predictions = reply.optJSONArray("predictions");
                // A reply without a predictions array also gives an empty list. A prediction
                // missing description or place_id throws JSONException, which reaches the
                // subscriber as an error.
                for (int i = 0; predictions != null && i < predictions.length(); i++) {
                    JSONObject prediction = predictions.getJSONObject(i);
                    suggestions.add(new Suggestion(prediction.getString("description"),
                            prediction.getString("place_id")));
                }
                return suggestions;
            }
        });
    }

    @Override
    public Observable<Place> detail(final Suggestion suggestion) {
        return deferred(new Callable<Place>() {
            @Override
            public Place call() throws Exception {
                // Details must answer OK; the place takes the formatted address, and takes the
                // name when present, falling back to the address.
                JSONObject result = get(BASE_URL + "place/details/json?placeid="
                        + encode(suggestion.getPlaceId()) + "&key=" + encode(key()), false)
                        .getJSONObject("result");
                String address = result.getString("formatted_address");
                return new Place(address, result.optString("name", address), location(result));
            }
        });
    }

    @Override
    public Observable<Place> geocoding(final LatLng location) {
        return deferred(new Callable<Place>() {
            @Override
            public Place call() throws Exception {
                // Here ZERO_RESULTS counts as an error; only the first result is used, and its
                // address doubles as the name.
                JSONObject result = get(BASE_URL + "geocode/json?latlng=" + location.latitude + ","
                        + location.longitude + "&key=" + encode(key()), false)
                        .getJSONArray("results").getJSONObject(0);
                String address = result.getString("formatted_address");
                return new Place(address, address, location(result));
            }
        });
    }

    private String key() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Constants.Preferences.EXTRA_GOOGLE_PLACES_KEY, "");
    }

    private static LatLng location(JSONObject result) throws JSONException {
        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }

    /** Spaces go as %20: a '+' would reach some servers as a plus sign. */
    private static String encode(String value) throws IOException {
        // For "a b+c" URLEncoder gives a+b%2Bc and the replace makes a%20b%2Bc; a literal plus is
        // already %2B, so only spaces change. Null is sent as an empty value.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
    }

    /**
     * Fetches and parses a reply; a status other than "OK" (or "ZERO_RESULTS" where allowed) is an
     * error.
     */
    private static JSONObject get(String url, boolean zeroResultsAllowed) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // Any code but 200 fails before the body is read, so an error page is never parsed as
            // JSON.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Places service answered HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Collects the whole body before decoding it as UTF-8, so multi-byte characters split
            // across 4 KB chunks stay intact.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            String status = reply.optString("status");
            // For example status OVER_QUERY_LIMIT always throws, while ZERO_RESULTS throws only
            // when zeroResultsAllowed is false.
            if (!"OK".equals(status) && !(zeroResultsAllowed && "ZERO_RESULTS".equals(status))) {
                throw new IOException("Places service answered status " + status);
            }
            return reply;
        } finally {
            // Disconnects both on success and when any of the checks above throws.
            connection.disconnect();
        }
    }

    /**
     * Runs the request when subscribed, on the subscribing thread.
     */
    private static <T> Observable<T> deferred(final Callable<T> request) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                T value;
                try {
                    value = request.call();
                } catch (Exception e) {
                    // Any failure, including the IOExceptions from get, ends the stream through
                    // onError without an item.
                    subscriber.onError(e);
                    return;
                }
                // A subscriber that unsubscribed while the request ran receives neither the item
                // nor completion.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(value);
                    subscriber.onCompleted();
                }
            }
        });
    }
}
