/*
 * Builds a CabType from one JSON object describing a vehicle category. Country, city, category and
 * display name must be present, and the remaining keys are copied only when found. A missing
 * required key makes getString throw JSONException, and the caller receives no object.
 */
package com.synelia.entity.json;

import com.synelia.entity.CabType;

import org.json.JSONException;
import org.json.JSONObject;

public class CabTypeJsonParserBackUp implements JsonParser<CabType> {

    @Override
    public CabType parse(JSONObject json) throws JSONException {
        CabType cabType = new CabType();

        cabType.setCountry(json.getString("country"));
        cabType.setCity(json.getString("city"));

        // The id is read as a string, and only when the key exists.
        if(json.has("id"))
            cabType.setId(json.getString("id"));

        cabType.setCategory(json.getString("category"));
        cabType.setDisplayCategoryName(json.getString("display_category_name"));

        // Every key from here on is guarded by has. A missing key leaves the CabType default in
        // place, but a present value of the wrong type still throws JSONException.
        if(json.has("language")){
            cabType.setLanguage(json.getString("language"));
        }
        if(json.has("alarm")){
            cabType.setAlarm(json.getInt("alarm"));
        }
        // Both costs are read with getDouble. The fare, minimum and waiting values below use
        // getInt.
        if(json.has("cancel_cost")) {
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
        // Fares come as a day and night pair, and the initial fees further down use the same
        // split.
        if(json.has("day")){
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
        // The waiting time and the waiting fare are read separately, so one can be present without
        // the other.
        if(json.has("wait_time_duration")){
            cabType.setWaitingTime(json.getInt("wait_time_duration"));
        }

        return cabType;
    }
}
