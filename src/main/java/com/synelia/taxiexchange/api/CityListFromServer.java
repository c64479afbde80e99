/*
 * Fetches the city list from the server's find_city_list endpoint and returns the names as strings
 * through the injected JSON array parser. Network and JSON errors are thrown to the caller.
 */
package com.synelia.taxiexchange.api;

import android.util.Log;

import com.google.inject.Inject;
import com.synelia.entity.City;
import com.synelia.entity.json.CityJsonParser;
import com.synelia.entity.json.JsonArrayParser;
import com.synelia.http.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CityListFromServer {

	@Inject
	private HttpHandler httpHandler;

	@Inject
	private JsonArrayParser<City> cityArrayParser;

	@Inject
	private CityJsonParser cityJsonParser;

	public ArrayList<String> getCityList() throws IOException, JSONException {//get the list of cities
		JSONArray jsonArrayFromWebservice = httpHandler.getJSONArrayFromWebservice(ApiConnector.API_URL + "cab_types/find_city_list");
		// Logs the full raw reply on every call.
		Log.d("PLACES", jsonArrayFromWebservice.toString());
		return returnParsedCities(jsonArrayFromWebservice);
	}

	private ArrayList<String> returnParsedCities(JSONArray jsonArrayFromWebservice) throws JSONException {
		// The parser does all the per-element conversion; this method only passes the array on.
		ArrayList<String> cityList = cityArrayParser.getParsedArray(jsonArrayFromWebservice);
		return cityList;
	}

}
