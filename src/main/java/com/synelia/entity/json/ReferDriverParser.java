/*
 * Maps a referred driver between JSON and ReferDriver, logging the JSON at debug level both ways.
 * parse requires id, driver_phone, driver_name, driver_city, status and created_at, and each get
 * throws JSONException if its key is absent. asJson writes just name, phone and city.
 */
package com.synelia.entity.json;

import android.util.Log;

import com.synelia.entity.ReferDriver;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferDriverParser implements JsonParser<ReferDriver> {
	@Override
	public ReferDriver parse(JSONObject json) throws JSONException {

		Log.d("ReferDriverJsonParser: ",json.toString());
		ReferDriver referDriver = new ReferDriver();
		referDriver.setReferID(json.getLong("id"));
	    referDriver.setDriverPhone(json.getString("driver_phone"));
	    referDriver.setDriverName(json.getString("driver_name"));
	    referDriver.setDriverCity(json.getString("driver_city"));
	    referDriver.setStatus(json.getString("status"));
	    referDriver.setReferDate(json.getLong("created_at"));

		return referDriver;
	}

	public JSONObject asJson(ReferDriver referDriver) throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("driver_name", referDriver.getDriverName());
		jsonObject.put("driver_phone", referDriver.getDriverPhone());
		jsonObject.put("driver_city", referDriver.getDriverCity());

		Log.d("ReferDriverJsonParser: asJson: ",jsonObject.toString());
		return jsonObject;
	}

	/**
	 * Pattern.matches must cover the whole string, so "0123" is true while "", "-5" and "1.5" are
	 * false; a null str throws NullPointerException.
	 */
	public boolean isNumeric(String str)
	{
		return Pattern.matches("\\d+", str);
	}
}
