/*
 * Fetches routes from the Google Directions API. A SearchData holds the start, end, optional
 * waypoints, travel mode and traffic model. getRoute sends a single request when there are no
 * waypoints. Otherwise it splits the full point list into buckets sized by the API tier, turns
 * each bucket into a URL through an injected UrlGenerator, runs the request synchronously with
 * OkHttp, parses it with RouteJsonParser and merges the results into one Route. getRouteAsync only
 * wraps the same blocking call in a deferred Observable.
 */
package com.synelia.navigation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.m4b.maps.model.LatLng;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.synelia.entity.Route;
import com.synelia.utils.CollectionUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func0;

public class RouteProvider {

    private static final String TAG = RouteProvider.class.getSimpleName();
    /**
     * These limits count intermediate waypoints per request. getRoute adds 2 for origin and
     * destination when sizing buckets, so the free tier sends at most 10 points per request.
     */
    private static final int MAX_WAYPOINTS_FOR_PAID_API = 23;
    private static final int MAX_WAYPOINTS_FOR_FREE_API = 8;

    @Inject
    private OkHttpClient okHttpClient;

    /**
     * searchRoute calls get() once per request. The default generator keeps adding parameters to
     * its builder, so this binding must not hand back a shared instance.
     */
    @Inject
    private Provider<UrlGenerator> urlGenerator;

    @Inject
    private RouteJsonParser routeJsonParser;

    /**
     * Returns null when the list has fewer than two points. For four points, index 0 becomes the
     * start, index 3 the end, and indices 1 and 2 the waypoints. The waypoints are a subList view,
     * so later changes to the list show through.
     */
    @Nullable
    public static SearchData getSearchData(@NonNull final List<LatLng> list, @NonNull SearchData.TravelMode travelMode) {
        if (list.size() < 2) {
            return null;
        }
        SearchData searchData = new SearchData();
        searchData.setStart(list.get(0));
        searchData.setEnd(list.get(list.size() - 1));
        if (list.size() > 2) {
            searchData.setWaypoints(list.subList(1, list.size() - 1));
        }
        searchData.setTravelMode(travelMode);
        return searchData;
    }

    /**
     * Uses the paid-tier waypoint limit.
     */
    public Route getRoute(@NonNull SearchData searchData) {
        return getRoute(searchData, false);
    }

    @NonNull
    public Observable<Route> getRouteAsync(@NonNull final SearchData searchData, final boolean useFreeApi) {
        // defer delays the blocking network call until subscription, so it runs on whatever
        // scheduler the subscriber uses. A null result from getRoute is emitted as a null item.
        return Observable.defer(new Func0<Observable<Route>>() {
            @Override
            public Observable<Route> call() {
                return Observable.just(getRoute(searchData, useFreeApi));
            }
        });
    }

    /**
     * Returns null after logging when a request or its parsing fails. A route merged from earlier
     * buckets is then discarded.
     */
    public Route getRoute(@NonNull SearchData searchData, boolean useFreeApi) {
        try {
            if (searchData.getWaypoints() == null) {
                return searchRoute(searchData, useFreeApi);
            } else {
                // Copies the waypoints before inserting start and end, so the caller's list is not
                // modified.
                List<LatLng> waypoints = new ArrayList<>(searchData.getWaypoints());
                waypoints.add(0, searchData.getStart());
                waypoints.add(searchData.getEnd());

                //Google maps api supports up to 23 waypoints for paid lic and 8 for free
                int maxWaypoints;
                if (useFreeApi) {
                    maxWaypoints = MAX_WAYPOINTS_FOR_FREE_API;
                } else {
                    maxWaypoints = MAX_WAYPOINTS_FOR_PAID_API;
                }

                // For example, the paid tier gives buckets of up to 25 points: origin, 23
                // waypoints and destination.
                List<List<LatLng>> latLngBuckets = CollectionUtils.splitBucket(waypoints, maxWaypoints + 2);

                Route finalRoute = new Route();
                for (int i = 0; i < latLngBuckets.size(); i++) {
                    List<LatLng> latLngBucket = latLngBuckets.get(i);
                    SearchData bucketSearchData = new SearchData();
                    bucketSearchData.setStart(latLngBucket.get(0));
                    // A one-point bucket after the first is turned into a leg from the previous
                    // bucket's last point to this point.
                    if (latLngBucket.size() > 1) {
                        bucketSearchData.setEnd(latLngBucket.get(latLngBucket.size() - 1));
                    } else if (i > 0) {
                        List<LatLng> prevBucket = latLngBuckets.get(i - 1);
                        bucketSearchData.setStart(prevBucket.get(prevBucket.size() - 1));
                        bucketSearchData.setEnd(latLngBucket.get(0));
                    }
                    // Only buckets with more than two points have inner points, which are passed
                    // as a subList view of the bucket.
                    if (latLngBucket.size() > 2) {
                        bucketSearchData.setWaypoints(latLngBucket.subList(1, latLngBucket.size() - 1));
                    }
                    bucketSearchData.setTravelMode(searchData.getTravelMode());

                    Route route = searchRoute(bucketSearchData, useFreeApi);
                    // Arrival time and distance add up across buckets, and points are appended in
                    // bucket order. Pickup time is not carried over.
                    finalRoute.setEstimatedArrivalTime(finalRoute.getEstimatedArrivalTime() + route.getEstimatedArrivalTime());
                    finalRoute.setDistance(finalRoute.getDistance() + route.getDistance());
                    finalRoute.addAllPoints(route.getPointsList());
                }
                return finalRoute;
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Runs synchronously on the calling thread and reads the whole response body as a string
     * before parsing. A non-JSON body throws JSONException to getRoute.
     */
    private Route searchRoute(SearchData searchData, boolean useFreeApi) throws IOException, JSONException {
        Log.d(TAG, "Search route for " + searchData.getStart() + " to " + searchData.getEnd());

        UrlGenerator urlGen = urlGenerator.get()
                .mode(searchData.travelMode)
                .origin(searchData.start)
                .destination(searchData.end)
                .waypoints(searchData.waypoints);
        // With the free tier, no traffic model is sent even if one is selected.
        if (useFreeApi) {
            urlGen.useFreeApi();
        } else if (searchData.getTrafficModel() != UrlGenerator.TRAFFIC_MODEL_NOT_SELECTED) {
            urlGen.trafficModel(searchData.getTrafficModel());
        }
        // departure_time=now is only added for driving.
        if (searchData.travelMode == SearchData.TravelMode.Driving) {
            urlGen.departureTimeNow();
        }
        HttpUrl url = urlGen.getUrl();

        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = okHttpClient.newCall(request).execute();
        return routeJsonParser.parse(new JSONObject(response.body().string()));
    }


    public interface UrlGenerator {

        /**
         * Only the three selected values map to a traffic_model parameter in the default
         * generator; NOT_SELECTED adds nothing.
         */
        int TRAFFIC_MODEL_NOT_SELECTED = -1;
        int TRAFFIC_MODEL_OPTIMISTIC = 0;
        int TRAFFIC_MODEL_BEST_GUESS = 1;
        int TRAFFIC_MODEL_PESSIMISTIC = 2;

        /**
         * Marker annotation for traffic-model ints. It declares no members and does not restrict
         * values by itself.
         */
        @interface TrafficModel {
        }

        @NonNull
        UrlGenerator mode(@NonNull SearchData.TravelMode mode);

        @NonNull
        UrlGenerator origin(@NonNull LatLng position);

        @NonNull
        UrlGenerator destination(@NonNull LatLng position);

        @NonNull
        UrlGenerator departureTimeNow();

        @NonNull
        UrlGenerator useFreeApi();

        @NonNull
        UrlGenerator waypoints(@Nullable List<LatLng> waypoints);

        @NonNull
        UrlGenerator trafficModel(@TrafficModel int trafficModel);

        @NonNull
        HttpUrl getUrl();
    }

    /**
     * Single-use builder. Each call adds a query parameter to the same HttpUrl.Builder, so calling
     * a method twice adds the parameter twice.
     */
    public static class DefaultUrlGeneratorImpl implements UrlGenerator {

        private static final String TAG = DefaultUrlGeneratorImpl.class.getSimpleName();
        private static final String GOOGLE_MAPS_BASE_URL = "https://maps.googleapis.com/maps/api/directions/json";
        /**
         * US symbols keep the decimal separator a dot in every locale, and at most six decimals
         * are kept. For example, 48.8583701 rounds to 48.858370 and prints as 48.85837.
         */
        private static final DecimalFormat coordinateFormat = new DecimalFormat("#.######", new DecimalFormatSymbols(
                Locale.US));

        private final HttpUrl.Builder urlBuilder = HttpUrl.parse(GOOGLE_MAPS_BASE_URL).newBuilder();
        private boolean useFreeApi;

        @NonNull
        @Override
        public UrlGenerator mode(@NonNull SearchData.TravelMode mode) {
            urlBuilder.addQueryParameter("mode", mode.getMode());
            return this;
        }

        @NonNull
        @Override
        public UrlGenerator origin(@NonNull LatLng position) {
            urlBuilder.addQueryParameter("origin",
                    coordinateFormat.format(position.latitude) + "," + coordinateFormat.format(position.longitude));
            return this;
        }

        @NonNull
        @Override
        public UrlGenerator destination(@NonNull LatLng position) {
            urlBuilder.addQueryParameter("destination",
                    coordinateFormat.format(position.latitude) + "," + coordinateFormat.format(position.longitude));
            return this;
        }

        @NonNull
        @Override
        public UrlGenerator departureTimeNow() {
            urlBuilder.addQueryParameter("departure_time", "now");
            return this;
        }

        @NonNull
        @Override
        public UrlGenerator useFreeApi() {
            useFreeApi = true;
            return this;
        }

        @NonNull
        @Override
        public UrlGenerator waypoints(@Nullable List<LatLng> waypoints) {
            // A null list adds nothing. An empty list adds an empty waypoints parameter.
            if (waypoints != null) {
                try {
                    StringBuilder stringWaypoints = new StringBuilder();
                    for (int i = 0; i < waypoints.size(); i++) {
                        LatLng waypoint = waypoints.get(i);
                        if (i > 0) {
                            // The pipe is pre-encoded to %7C because the value is added with
                            // addEncodedQueryParameter, which would otherwise not escape it. Two
                            // points give via:1.5,2%7Cvia:3,4.
                            stringWaypoints.append(URLEncoder.encode("|", "UTF-8"));
                        }
                        stringWaypoints.append("via:")
                                .append(coordinateFormat.format(waypoint.latitude))
                                .append(",")
                                .append(coordinateFormat.format(waypoint.longitude));
                    }
                    urlBuilder.addEncodedQueryParameter("waypoints", stringWaypoints.toString());
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported by the JVM, so this branch is not expected to run.
                    Log.e(TAG, "error during add waypoints", e);
                }
            }
            return this;
        }

        @NonNull
        @Override
        public UrlGenerator trafficModel(@TrafficModel int trafficModel) {
            // Unlisted values, including TRAFFIC_MODEL_NOT_SELECTED, fall through and add no
            // parameter.
            switch (trafficModel) {
                case TRAFFIC_MODEL_OPTIMISTIC:
                    urlBuilder.addEncodedQueryParameter("traffic_model", "optimistic");
                    break;
                case TRAFFIC_MODEL_BEST_GUESS:
                    urlBuilder.addEncodedQueryParameter("traffic_model", "best_guess");
                    break;
                case TRAFFIC_MODEL_PESSIMISTIC:
                    urlBuilder.addEncodedQueryParameter("traffic_model", "pessimistic");
                    break;
            }
            return this;
        }

        @NonNull
        @Override
        public HttpUrl getUrl() {
            HttpUrl url = urlBuilder.build();
            Log.d(TAG, "Google Directions API: " + url.toString());
            return url;
        }
    }

    /**
     * Mutable request description. RouteProvider reads its fields directly as well as through
     * getters.
     */
    public static class SearchData {
        private LatLng start;
        private LatLng end;
        private List<LatLng> waypoints;
        private TravelMode travelMode;
        @UrlGenerator.TrafficModel
        private int trafficModel = UrlGenerator.TRAFFIC_MODEL_NOT_SELECTED;

        public SearchData(@Nullable LatLng start, @Nullable LatLng end, @Nullable List<LatLng> waypoints, TravelMode travelMode) {
            this.start = start;
            this.end = end;
            this.waypoints = waypoints;
            this.travelMode = travelMode;
        }

        public SearchData(@Nullable LatLng start, @Nullable LatLng end, @Nullable List<LatLng> waypoints, TravelMode travelMode, @UrlGenerator.TrafficModel int trafficModel) {
            this.start = start;
            this.end = end;
            this.waypoints = waypoints;
            this.travelMode = travelMode;
            this.trafficModel = trafficModel;
        }

        /**
         * Leaves every field null. Callers such as getSearchData set start, end and travel mode
         * through the setters before use.
         */
        public SearchData() {
            this(null, null, null, null);
        }

        /**
         * Defaults to driving with no waypoints.
         */
        public SearchData(@Nullable LatLng start, @Nullable LatLng end) {
            this(start, end, null, TravelMode.Driving);
        }

        public SearchData(@Nullable LatLng start, @Nullable LatLng end, @Nullable List<LatLng> waypoints) {
            this(start, end, waypoints, TravelMode.Driving);
        }

        public SearchData(@Nullable LatLng start, @Nullable LatLng end, @Nullable TravelMode travelMode) {
            this(start, end, null, travelMode);
        }

        public LatLng getStart() {
            return start;
        }

        public LatLng getEnd() {
            return end;
        }

        public List<LatLng> getWaypoints() {
            return waypoints;
        }

        public TravelMode getTravelMode() {
            return travelMode;
        }

        public void setStart(@NonNull LatLng start) {
            this.start = start;
        }

        public void setEnd(@NonNull LatLng end) {
            this.end = end;
        }

        public void setWaypoints(@NonNull List<LatLng> waypoints) {
            this.waypoints = waypoints;
        }

        public void setTravelMode(@NonNull TravelMode travelMode) {
            this.travelMode = travelMode;
        }

        @UrlGenerator.TrafficModel
        public int getTrafficModel() {
            return trafficModel;
        }

        public void setTrafficModel(@UrlGenerator.TrafficModel int trafficModel) {
            this.trafficModel = trafficModel;
        }

        /**
         * getMode returns the value sent as the mode query parameter.
         */
        public enum TravelMode {
            Driving("driving"),
            Walking("walking");

            private final String mode;

            TravelMode(String mode) {
                this.mode = mode;
            }

            public String getMode() {
                return mode;
            }
        }
    }
}
