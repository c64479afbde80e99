/*
 * Parses a Directions-style JSON response into a Route. parse walks every route, leg and step,
 * adding up leg durations and step distances, and appends each step's decoded polyline points in
 * order. Any exception thrown while walking the JSON is caught and logged, so the caller always
 * gets a Route object, possibly only partly filled.
 */
package com.synelia.navigation;

import android.util.Log;

import com.google.android.m4b.maps.model.LatLng;
import com.synelia.entity.Route;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteJsonParser {

	public static final String LEGS = "legs";
	public static final String DURATION = "duration";
	private static final String DURATION_IN_TRAFFIC = "duration_in_traffic";
	public static final String DISTANCE = "distance";
	public static final String ROUTES = "routes";
	public static final String VALUE = "value";
	public static final String OVERVIEW_POLYLINE = "overview_polyline";

	private static final String STEPS = "steps";
	private static final String POLYLINE = "polyline";
	private static final String POINTS = "points";

	/**
	 * Totals are set on the route only after the whole walk succeeds. On a failure midway, the
	 * returned route keeps the points already appended but not the distance or duration totals.
	 * Durations are summed across every route in the array, not only the first.
	 */
	public Route parse(JSONObject jsonObject) throws JSONException {

		Route route = new Route();

		try {

			int time = 0;
			int distanceInt = 0;
			JSONArray foundRoutes = jsonObject.getJSONArray(ROUTES);

			/** Traversing all routes */
			for (int routesIndex = 0; routesIndex < foundRoutes.length(); routesIndex++) {

				JSONArray allLegs = (foundRoutes.getJSONObject(routesIndex)).getJSONArray(LEGS);

				/** Traversing all legs */
				for (int legsIndex = 0; legsIndex < allLegs.length(); legsIndex++) {
					JSONObject legsJson = allLegs.getJSONObject(legsIndex);

					// The traffic-aware duration wins when the key exists and is not an explicit
					// JSON null. Otherwise the plain duration is used, and a leg with neither key
					// throws into the catch below.
					if (legsJson.has(DURATION_IN_TRAFFIC) && !legsJson.isNull(DURATION_IN_TRAFFIC)) {
						time += (legsJson.getJSONObject(DURATION_IN_TRAFFIC)).getInt(VALUE);
					} else {
						time += (legsJson.getJSONObject(DURATION)).getInt(VALUE);
					}

					/** Traversing all steps */
					JSONArray allSteps = legsJson.getJSONArray(STEPS);
					for (int stepsIndex = 0; stepsIndex < allSteps.length(); stepsIndex++) {
						JSONObject stepsAsJson = allSteps.getJSONObject(stepsIndex);

						int distance = (stepsAsJson.getJSONObject(DISTANCE)).getInt(VALUE);

						distanceInt += distance;

						String polyline = (stepsAsJson.getJSONObject(POLYLINE)).getString(POINTS);

						/** Decoding the encoded polyline of the step */
						List<LatLng> routePoints = decodePolyline(polyline);

						route.addAllPoints(routePoints);
					}
				}
			}

			route.setDistance(distanceInt);
			// Pickup time is always reported as zero by this parser.
			route.setEstimatedPickupTime(0L);
			route.setEstimatedArrivalTime(time);

		} catch (Exception e) {
			e.printStackTrace();
			if (jsonObject != null) {
				Log.d("RouteJsonParser: ", jsonObject.toString());
			}
		}
		return route;
	}

	/**
	 * Decodes the encoded polyline format. Each point is stored as two variable-length signed
	 * deltas, latitude then longitude, added to the previous point's running totals. An empty
	 * string gives an empty list.
	 */
	private List<LatLng> decodePolyline(String encoded) {

		List<LatLng> poly = new ArrayList<>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		int shift;
		int b;
		int result;
		int dlat;
		int dlng;
		while (index < len) {

			shift = 0;
			result = 0;
			do {
				// Each character minus 63 yields a 6-bit chunk. The low 5 bits are data, filled in
				// least-significant first, and bit 0x20 means another chunk follows.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);

			// Zigzag sign decoding: an odd result is negative. For example, result 5 gives ~(2) =
			// -3, and result 4 gives 2.
			if ((result & 1) != 0) {
				dlat = ~(result >> 1);
			} else {
				dlat = result >> 1;
			}
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);

			if ((result & 1) != 0) {
				dlng = ~(result >> 1);
			} else {
				dlng = result >> 1;
			}
			lng += dlng;

			// The running totals are in units of 1e-5 degrees. For example, an accumulated lat of
			// 3812345 becomes 38.12345.
			LatLng p = new LatLng((lat / 100000.0), (lng / 100000.0));
			poly.add(p);
		}

		return poly;
	}
}
