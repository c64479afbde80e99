/*
 * Turns a settings JSON object into a Properties instance, copying cab types, the multiple-booking
 * flag, the ASAP time lag and an optional Places key.
 */
package com.synelia.taxiexchange.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesJsonParser {

    public Properties parse(JSONObject jsonObject) throws JSONException {
        Properties properties = new Properties();

        ArrayList<String> cabTypes = new ArrayList<String>();
        // default_cab_types, allow_multiple_bookings and asap_time_lag are required, and a missing
        // one makes getJSONArray or getInt throw JSONException.
        JSONArray jsonArr = jsonObject.getJSONArray("default_cab_types");
        if (jsonArr != null) {
            int len = jsonArr.length();
            for (int i = 0; i<len; i++){
                // Elements are converted with toString, so a numeric entry 3 is stored as "3".
                cabTypes.add(jsonArr.get(i).toString());
            }
        }
        properties.setDefaultCabTypes(cabTypes);
        properties.setAllowMultipleCabBookings(jsonObject.getInt("allow_multiple_bookings"));
        properties.setAsapMinTimeLag(jsonObject.getInt("asap_time_lag"));

        // android_place_key is optional; without it the key stays null.
        if(jsonObject.has("android_place_key")) {
            properties.setGooglePlacesKey(jsonObject.getString("android_place_key"));
        }

        return properties;
    }
}
