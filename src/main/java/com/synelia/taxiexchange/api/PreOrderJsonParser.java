/*
 * Serializes a PreOrder's start and end locations into a JSON object using the injected
 * PlaceJsonParser.
 */
package com.synelia.taxiexchange.api;

import com.google.inject.Inject;
import com.synelia.entity.json.JsonParser;
import com.synelia.entity.json.PlaceJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PreOrderJsonParser implements JsonParser<PreOrder> {


    @Inject
    private PlaceJsonParser placeJsonParser;

    public PreOrder parse(JSONObject jsonObject) throws JSONException {
        return null;
    }

    /**
     * Writes start_location and end_location whatever the booking type; booking type, package type
     * and days are not included.
     */
    public JSONObject toJSON(PreOrder object) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("start_location", placeJsonParser.asJson(object.getStartLocation()));
        json.put("end_location", placeJsonParser.asJson(object.getEndLocation()));
        return json;
    }
}
