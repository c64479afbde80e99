/*
 * Parses a Place whose coordinates sit in a nested location object, requiring id, address and both
 * coordinates. asJson writes address and coordinates flat at the top level instead, so its output
 * does not match what parse reads.
 */
package com.synelia.entity.json;

import com.synelia.entity.MapCoordinates;
import com.synelia.entity.Place;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceJsonParser2 implements JsonParser<Place> {
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";

	public static final String ADDRESS = "address";
	public static final String LOCATION = "location";
	public static final String ID = "id";

	@Override
	public Place parse(JSONObject json) throws JSONException {
		Place place = new Place();

		// Unlike PlaceJsonParser, a missing or null id throws JSONException here instead of
		// defaulting to 0.
		place.setId(json.getLong(ID));
		place.setDescription(json.getString(ADDRESS));

		JSONObject locationJsonObj = json.getJSONObject(LOCATION);

		Double latitude = locationJsonObj.getDouble(LATITUDE);
		Double longtitude = locationJsonObj.getDouble(LONGITUDE);
		MapCoordinates coordinates = new MapCoordinates();
		coordinates.setLatitude(latitude);
		coordinates.setLongitude(longtitude);

		place.setMapCoordinates(coordinates);

		return place;
	}

	public JSONObject asJson(Place place) throws JSONException {

		JSONObject jsonObject = new JSONObject();

		// With a null description, org.json's put leaves no address key.
		jsonObject.put(ADDRESS, place.getDescription());

		jsonObject.put(LATITUDE, place.getLatitude());
		jsonObject.put(LONGITUDE, place.getLongitude());

		return jsonObject;
	}

}
