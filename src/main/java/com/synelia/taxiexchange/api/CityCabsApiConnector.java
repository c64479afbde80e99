/*
 * Downloads fare and cab type data and groups it by country and city. Each element of a JSON array
 * goes through the approximate-fare parser and is filed into a CityCabs under its own country and
 * city. Hourly fares arrive as one object keyed by package length, which gives one CityCabs per
 * package.
 */
package com.synelia.taxiexchange.api;

import android.util.Log;

import com.google.inject.Inject;
import com.synelia.entity.json.CabTypeJsonParser;
import com.synelia.fare.ApproximatedFareForType;
import com.synelia.fare.ApproximatedFareForTypeParser;
import com.synelia.fare.CityCabs;
import com.synelia.http.HttpHandler;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityCabsApiConnector {

	@Inject
	private HttpHandler httpHandler;

	@Inject
	private CabTypeJsonParser cabTypeJsonParser;

	@Inject
	private ApproximatedFareForTypeParser approxFareTypeJsonParser;



	/**
	 * Cab types and city fares share the same array shape, so both go through parse.
	 */
	public CityCabs getCityCabs() throws IOException, JSONException {
		JSONArray jsonArrayFromWebservice = httpHandler.getJSONArrayFromWebservice(ApiConnector.API_URL + "cab_types/fetch_cab_types");

		CityCabs cityCabs = parse(jsonArrayFromWebservice);
		return cityCabs;
	}

	public CityCabs getCabFares() throws IOException, JSONException {
		JSONArray jsonArrayFromWebservice = httpHandler.getJSONArrayFromWebservice(ApiConnector.API_URL + "fares/city_info");
		Log.d("FARE","json point: "+ jsonArrayFromWebservice.toString());

		CityCabs cityCabs = parse(jsonArrayFromWebservice);
		return cityCabs;
	}


	/**
	 * The reply is one JSON object rather than an array, so parseList splits it by package.
	 */
	public HashMap<String,CityCabs> getCabFaresHourly() throws IOException, JSONException {
		JSONObject jsonArrayFromWebservice = httpHandler.getJSONFromWebservice(ApiConnector.API_URL + "fares/hourly_package_info");
		Log.d("FARE","json hourly: "+ jsonArrayFromWebservice.toString());

		HashMap<String,CityCabs> cityCabsList = parseList(jsonArrayFromWebservice);
		return cityCabsList;
	}

	/**
	 * Always returns a map with the four keys 2hrs, 4hrs, 8hrs and full. A key missing from the
	 * JSON maps to null instead of being absent, so callers must check the values, not
	 * containsKey. Example: a reply with only 2hrs and full gives 4hrs and 8hrs mapped to null.
	 */
	public HashMap<String,CityCabs> parseList(JSONObject json) throws JSONException {
		HashMap<String,CityCabs> cityCabs = new HashMap<String,CityCabs>();
		JSONArray jsonArray = null;
		CityCabs tempCity = null;
		if(json.has("2hrs")){
			// getJSONArray throws JSONException if the key holds anything other than an array.
			jsonArray = json.getJSONArray("2hrs");
			tempCity = parse(jsonArray);
			cityCabs.put("2hrs", tempCity);
			Log.d("FARE","json 2 hrs array: "+ jsonArray.toString());
		}else{
			cityCabs.put("2hrs", null);
		}
		if(json.has("4hrs")){
			jsonArray = json.getJSONArray("4hrs");
			tempCity = parse(jsonArray);
			cityCabs.put("4hrs", tempCity);
			Log.d("FARE","json 4 hrs array: "+ jsonArray.toString());
		}else{
			cityCabs.put("4hrs", null);
		}
		if(json.has("8hrs")){
			jsonArray = json.getJSONArray("8hrs");
			tempCity = parse(jsonArray);
			cityCabs.put("8hrs", tempCity);
			Log.d("FARE","json 8 hrs array: "+ jsonArray.toString());
		}else{
			cityCabs.put("8hrs", null);
		}
		if(json.has("full")){
			jsonArray = json.getJSONArray("full");
			tempCity = parse(jsonArray);
			cityCabs.put("full", tempCity);
			Log.d("FARE","json full hrs array: "+ jsonArray.toString());
		}else{
			cityCabs.put("full", null);
		}
		return cityCabs;
	}


	/**
	 * An empty array yields an empty CityCabs. Entries are added in array order through
	 * addCityCountryCab, so how several entries for the same country and city combine depends on
	 * that method.
	 */
	public CityCabs parse(JSONArray json) throws JSONException {
		CityCabs cityCabs = new CityCabs();

		int jsonArrayLength = json.length();
		for(int i = 0; i < jsonArrayLength; i++) {
			JSONObject jsonObject = json.getJSONObject(i);
			ApproximatedFareForType approximatedFareForType = approxFareTypeJsonParser.parse(jsonObject);
			String country = approximatedFareForType.getCountry();
			String city = approximatedFareForType.getCity();
			cityCabs.addCityCountryCab(country,city,approximatedFareForType);
		}
		return cityCabs;
	}



}
