/*
 * Turns a fare JSON object into a FareInfo that holds one FareInfoForType per car type. parse
 * walks ApproximatedFareForType.getStringsOfAllTypes() and reads the nested object stored under
 * each type name. It hands that object to getFareInfoForType, which maps four numeric fields into
 * BigDecimal amounts.
 */
package com.synelia.taxiexchange.api;

import android.util.Log;

import com.synelia.entity.json.JsonParser;
import com.synelia.fare.ApproximatedFareForType;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class FareInfoJsonParser implements JsonParser<FareInfo> {

	@Override
	public FareInfo parse(JSONObject object) throws JSONException {
		Log.i("FareInfoJsonParser: JSON: ", object.toString());

		FareInfo fareinfo = new FareInfo();

		// Every listed type must be a key holding an object, or getJSONObject throws
		// JSONException, so one missing type fails the whole parse.
		for (String type : ApproximatedFareForType.getStringsOfAllTypes()) {
			fareinfo.addFareInfoForType(getFareInfoForType(type, object
					.getJSONObject(type)));
		}

		return fareinfo;
	}

	private FareInfoForType getFareInfoForType(String type, JSONObject object)
			throws JSONException {
		FareInfoForType fareinfotype = new FareInfoForType();
		Log.i("FareInfoForType: Car Type: ", type);
		fareinfotype.setType(type);
		// BigDecimal.valueOf goes through Double.toString, so a fee of 0.1 becomes exactly 0.1
		// rather than the long binary expansion that new BigDecimal(0.1) would give.
		fareinfotype.setBaseFare(BigDecimal.valueOf(object.getDouble("fee")));
		fareinfotype.setCostPerKilometer(BigDecimal.valueOf(object
				.getDouble("day")));
		Log.i("FareInfoForType: Day Fare: ", object.getString("day"));
		fareinfotype.setGetCostPerKilometerInNight(BigDecimal.valueOf(object
				.getDouble("night")));
		fareinfotype.setMinimumFare(BigDecimal.valueOf(object
				.getDouble("minimum")));
		return fareinfotype;
	}
}
