package com.synelia.entity.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one object of type T from a JSON object.
 */
public interface JsonParser<T> {

    T parse(JSONObject json) throws JSONException;
}
