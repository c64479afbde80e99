/*
 * Builds a CabType from one JSON object describing a vehicle category. Country, city, category and
 * display name are required, and every other key is copied only when present. A missing required
 * key makes getString throw JSONException, so no partially filled object is returned.
 */
package com.synelia.entity.json;

import com.synelia.entity.CabType;

import org.json.JSONException;
import org.json.JSONObject;

public class CabTypeJsonParser implements JsonParser<CabType> {

    @Override
    public CabType parse(JSONObject json) throws JSONException {
        CabType cabType = new CabType();

        cabType.setCountry(json.getString("country"));
        cabType.setCity(json.getString("city"));

        // The optional keys below are all tested with has. An absent key keeps the CabType
        // default, while a present value that cannot be read as the requested type still throws
        // JSONException.
        if(json.has("id"))
            cabType.setId(json.getString("id"));

        cabType.setCategory(json.getString("category"));
        cabType.setDisplayCategoryName(json.getString("display_category_name"));

        if(json.has("language")){
            cabType.setLanguage(json.getString("language"));
        }
        if(json.has("alarm")){
            cabType.setAlarm(json.getInt("alarm"));
        }
        if(json.has("cancel_cost")) {
            // The cancel and no-show costs are read as doubles. The day, night, minimum,
            // initial-fee and waiting values below are read with getInt.
            cabType.setCancelCost(json.getDouble("cancel_cost"));
        }
        if(json.has("no_show_cost")) {
            cabType.setNoShowCost(json.getDouble("no_show_cost"));
        }
        if(json.has("currency")) {
            cabType.setCurrency(json.getString("currency"));
        }
        if(json.has("min_hrs_to_accept")){
            cabType.setMinHrsToAcceptJob(json.getInt("min_hrs_to_accept"));
        }
        if(json.has("day")){
            // Day and night fares are stored separately, and the initial fees further down follow
            // the same day and night split.
            cabType.setDayFare(json.getInt("day")); //Day Fare
        }
        if(json.has("night")){
            cabType.setNightFare(json.getInt("night")); //Night Fare
        }
        if(json.has("minimum")){
            cabType.setMinDistance(json.getInt("minimum"));
        }
        if(json.has("image_id")){
            cabType.setImageID(json.getInt("image_id"));
        }
        if(json.has("cab_model")){
            cabType.setCabModels(json.getString("cab_model"));
        }
        if(json.has("initial_fee_day")){
            cabType.setInitialFeeDay(json.getInt("initial_fee_day")); // Initial Fee for Day
        }
        if(json.has("initial_fee_night")){
            cabType.setInitialFeeNight(json.getInt("initial_fee_night")); // Initial Fee for Night
        }
        if(json.has("wait_time_fare")){
            cabType.setWaitingFare(json.getInt("wait_time_fare"));
        }
        // The waiting fare and the waiting duration are independent keys, so either one can be set
        // without the other.
        if(json.has("wait_time_duration")){
            cabType.setWaitingTime(json.getInt("wait_time_duration"));
        }

        return cabType;
    }
}
