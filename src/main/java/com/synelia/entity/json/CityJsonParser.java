package com.synelia.entity.json;

import com.synelia.entity.City;

import org.json.JSONException;
import org.json.JSONObject;

public class CityJsonParser implements JsonParser<City> {

    public static final String NAME = "name";

    /**
     * A missing name throws JSONException.
     */
    @Override
    public City parse(JSONObject json) throws JSONException {
        City city = new City();
        city.setName(json.getString(NAME));
        return city;
    }
}
