/*
 * Reads one cab type's fare rules from a JSON object into an ApproximatedFareForType. The
 * one-argument parse makes a fresh object and hands it to the two-argument parse, which fills the
 * given object field by field. Four keys are required. The others are copied only when present, so
 * absent keys leave whatever the object already held.
 */
package com.synelia.fare;

import android.util.Log;

import com.synelia.entity.json.JsonParser;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproximatedFareForTypeParser implements JsonParser<ApproximatedFareForType>{

	/**
	 * Starts from a new object each time, so optional fields missing from the JSON keep that
	 * object's own initial values.
	 */
	@Override
	public ApproximatedFareForType parse(JSONObject json) throws JSONException {
		ApproximatedFareForType typeInfo = new ApproximatedFareForType();
		return parse(json, typeInfo);
	}

	/**
	 * Fills the caller's object in place and returns it, and a null json returns it unchanged.
	 * Only present keys are written, so calling this on an already filled object merges the JSON
	 * over it.
	 */
	public ApproximatedFareForType parse(JSONObject json,ApproximatedFareForType typeInfo) throws JSONException {

		try {
			if(json != null){
				// display_category_name, day, night and currency are mandatory: getString and
				// getDouble throw JSONException when a key is missing, which the handler below
				// logs and rethrows.
				typeInfo.setDisplayCategoryName(json.getString("display_category_name"));
				// BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1
				// rather than the long binary expansion that new BigDecimal(double) would give.
				typeInfo.setPerKmCostDay(BigDecimal.valueOf(json.getDouble("day")));
				typeInfo.setPerKmCostNight(BigDecimal.valueOf(json.getDouble("night")));
				typeInfo.setCurrency(json.getString("currency"));

				if(json.has("category")){
					typeInfo.setType(json.getString("category"));
				}
				if(json.has("city")){
					typeInfo.setCity(json.getString("city"));
				}
				if(json.has("country")){
					typeInfo.setCountry(json.getString("country"));
				}
				
				if(json.has("show_total_fare")){
					typeInfo.setShowTotalFare(json.getInt("show_total_fare"));
				}
				 
				if(json.has("start_day_hr")){
					typeInfo.setDayStartHr(json.getInt("start_day_hr"));
					 
				}
				if(json.has("start_night_hr")){
					typeInfo.setNightStartHr(json.getInt("start_night_hr"));
					 
				}

				// Unlike the other optional keys, availability is reset to 0 when absent, so a
				// reused object never keeps an older availability.
				if(json.has("availability")){
					int availability = json.getInt("availability");
					typeInfo.setAvailability(availability);
				}else{
					int availability = 0;
					Log.d("MultiCityFareInfoJsonParser: parse", "Availability not found");
					typeInfo.setAvailability(availability);
				}

				if(json.has("initial_fee_day")){
					typeInfo.setInitialFeeDay(BigDecimal.valueOf(json.getDouble("initial_fee_day")));
				}
				if(json.has("initial_fee_night")){
					typeInfo.setInitialFeeNight(BigDecimal.valueOf(json.getDouble("initial_fee_night")));
				}
				if(json.has("minimum")){
					typeInfo.setMinimum(json.getInt("minimum"));
				}

				if(json.has("wait_time_fare")){
					typeInfo.setWaitTimeFare(BigDecimal.valueOf(json.getDouble("wait_time_fare")));
				}
				if(json.has("wait_time_duration")){
					typeInfo.setWaitTimeMinutes(json.getInt("wait_time_duration"));
				}
				if(json.has("wait_time_unit")){
					typeInfo.setWaitTimeUnit(json.getString("wait_time_unit"));
				}
				
				if(json.has("cab_model")){
					typeInfo.setCabModel(json.getString("cab_model"));
				}
				
				if(json.has("image_id")){
					typeInfo.setImageID(json.getInt("image_id"));
				}
				
				if(json.has("driver_charges")){
					typeInfo.setDriverCharges(BigDecimal.valueOf(json.getDouble("driver_charges")));
				}
				if(json.has("car_capacity")){
					typeInfo.setCarCapacity(json.getString("car_capacity")); 
				}
				
				if(json.has("distance_unit")){
					typeInfo.setDistanceUnit(json.getString("distance_unit")); 
				}
				if(json.has("subsequent_dis_unit")){
					typeInfo.setSubsequentDistUnit(json.getString("subsequent_dis_unit")); 
				}
				if(json.has("minimum_fare_day")){
					typeInfo.setMinFareDay(BigDecimal.valueOf(json.getDouble("minimum_fare_day")));
				}
				if(json.has("minimum_fare_night")){
					typeInfo.setMinFareNight(BigDecimal.valueOf(json.getDouble("minimum_fare_night")));
				}
				if(json.has("default_selected")){
					typeInfo.setDefaultSelected(json.getInt("default_selected"));
				}
				if(json.has("wt_inital_fare")){
					typeInfo.setWaitTimeInitialFare(BigDecimal.valueOf(json.getDouble("wt_inital_fare")));

				}
				if(json.has("wt_inital_duration")){
					typeInfo.setWaitTimeInitialMinutes(json.getInt("wt_inital_duration"));
				}
				if(json.has("wt_initial_unit")){
					typeInfo.setWaitTimeInitialUnit(json.getString("wt_initial_unit"));
				}
				if(json.has("fee_incl_initial_fee")){
					typeInfo.setFeeInclInitialFee(json.getInt("fee_incl_initial_fee"));
				}
				if(json.has("fee")){
					typeInfo.setFee(BigDecimal.valueOf(json.getDouble("fee")));
				}
				if(json.has("hire_time_fare_day")){
					typeInfo.setHireTimeFareDay(BigDecimal.valueOf(json.getDouble("hire_time_fare_day")));
				}
				if(json.has("hire_time_fare_night")){
					typeInfo.setHireTimeFareNight(BigDecimal.valueOf(json.getDouble("hire_time_fare_night")));
				}

				if(json.has("show_distance")){
					typeInfo.setShowDistance(json.getInt("show_distance"));
				}

			}

		} catch (JSONException e) {
			// JSON errors are logged and rethrown to the caller. The next handler turns any other
			// exception into a null result instead, so callers must handle both outcomes.
			Log.e("ApproximatedFareForTypeParser", e.getMessage());
			e.printStackTrace();
			throw e;
		}catch (Exception e) {
			Log.e("ApproximatedFareForTypeParser", e.getMessage());
			e.printStackTrace();
			return null;
		}
		return typeInfo;
	}
}
