/*
 * Converts a Place to and from flat JSON with id, address, latitude and longitude at the top
 * level, and renders its coordinates as a query-string fragment. asJson writes no id, so ids do
 * not survive a round trip.
 */
package com.synelia.entity.json;

import com.synelia.entity.MapCoordinates;
import com.synelia.entity.Place;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceJsonParser implements JsonParser<Place> {
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";

	public static final String ADDRESS = "address";
	public static final String ID = "id";

	@Override
	public Place parse(JSONObject json) throws JSONException {
		Place place = new Place();
		// isNull is true for an absent key or an explicit null, and both give id 0.
		if (json.isNull(ID)) {
			place.setId(0L);
		} else {
		place.setId(json.getLong(ID));
		}
		// Required: getString throws JSONException if address is absent.
		place.setDescription(json.getString(ADDRESS));
		MapCoordinates coordinates = new MapCoordinates();
		if (!json.isNull(LATITUDE)) {
			coordinates.setLatitude(json.getDouble(LATITUDE));
		} 
		if (!json.isNull(LONGITUDE)) {
			coordinates.setLongitude(json.getDouble(LONGITUDE));
		}
		place.setMapCoordinates(coordinates);
		return place;
	}

	public JSONObject asJson(Place place) throws JSONException {

		JSONObject jsonObject = new JSONObject();

		if (place.getDescription() != null)
			jsonObject.put(ADDRESS, place.getDescription());

		jsonObject.put(LATITUDE, place.getLatitude());
		jsonObject.put(LONGITUDE, place.getLongitude());

		return jsonObject;
	}
	public String asString(Place place) throws JSONException {

		// Latitude comes first, so values whose strings are 12.5 and 77.25 give
		// start_location[location][]=12.5&start_location[location][]=77.25.
		String strPlace = "start_location[location][]=" + place.getLatitude()
		+ "&start_location[location][]=" + place.getLongitude();

		return strPlace;
	}

}
