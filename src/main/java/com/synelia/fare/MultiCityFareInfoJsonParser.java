/*
 * Builds an ApproximatedFareInfo from a fare-estimate JSON response, with trip-level values plus
 * one ApproximatedFareForType per cab category. Top-level distance, duration and fee texts are
 * copied first. Each "fares" entry is then indexed by its "category". The "estimated_cost" entries
 * drive the main loop, and each is joined with the "fares" entry of the same category to add rate
 * details. When "estimated_cost" is absent, the "fares" array drives the loop and only supplies
 * rate details.
 */
package com.synelia.fare;

import android.util.Log;

import com.synelia.entity.json.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing fare JSON information into an {@link ApproximatedFareInfo}
 *
 */
public class MultiCityFareInfoJsonParser implements JsonParser<ApproximatedFareInfo>{

	public static final String TIME_FROM_ME_TAG="duration";
	public static final String ESTIMATED_COST="estimated_cost";
	public static final String ESTIMATED_DISTANCE="estimated_distance";
	public static final String ESTIMATED_DURATION="estimated_duration";
	public static final String CURRENCY="currency";
	
	@Override
	public ApproximatedFareInfo parse(JSONObject jsonObject) throws JSONException {
		// Delegates with days set to null, so every type that has a matching "fares" entry gets
		// null days.
		return parse(jsonObject, null);
	}
	
	
	
	/**
	 * Throws JSONException when a key that is read without a has() check, such as "category",
	 * "day", "night" or "currency", is missing or has the wrong type.
	 */
	public ApproximatedFareInfo parse(JSONObject jsonObject,String days) throws JSONException {
		ApproximatedFareInfo approximatedFareInfo=new ApproximatedFareInfo();
		JSONArray jsonFareArry=null;
		
		//estimated distance between the locations
		if( jsonObject.has(ESTIMATED_DISTANCE)) {
			approximatedFareInfo.setDistanceInMeters(jsonObject.getInt(ESTIMATED_DISTANCE));//distance is in meters
		}
		
		//estimated duration between the locations
		if( jsonObject.has(ESTIMATED_DURATION)) {
			approximatedFareInfo.setDurationInSeconds(jsonObject.getInt(ESTIMATED_DURATION));//duration is in seconds
		}
		
		if (jsonObject.has("economy_non_ac_cost")){
			approximatedFareInfo.setEconomyNonACFare(jsonObject.getString("economy_non_ac_cost"));
		}
		
		if (jsonObject.has("booking_fees")){
			approximatedFareInfo.setBookingFees(jsonObject.getString("booking_fees"));
		}else{
			Log.d("ApproximatedFareInfoJsonParser: parse","Booking Fees not found");
		}
		
		if (jsonObject.has("disclaimer")){
			approximatedFareInfo.setDisclaimer(jsonObject.getString("disclaimer"));
		}else{
			Log.d("ApproximatedFareInfoJsonParser: parse","disclaimer not found");
		}
		
		if (jsonObject.has("night_charges")){
			approximatedFareInfo.setNightCharges(jsonObject.getString("night_charges"));
		}else{
			Log.d("ApproximatedFareInfoJsonParser: parse","night_charges not found");
		}
				
		// The value may be an array or a single object. The else branch wraps a single object in a
		// one-element array, so {"category":"mini","day":120,"night":150} is handled exactly like
		// [{...}].
		if( jsonObject.has(ESTIMATED_COST)) {
			Object obj=jsonObject.get(ESTIMATED_COST);
			if (obj instanceof JSONArray){
				jsonFareArry=jsonObject.getJSONArray(ESTIMATED_COST);
			}else{
				jsonFareArry=new JSONArray();
				jsonFareArry.put(0, jsonObject.get(ESTIMATED_COST));
			}
		}
		
		// Keyed by category, so a duplicate category keeps only the last entry in the array.
		HashMap<String, JSONObject> fareList=new HashMap<String, JSONObject>();
		JSONArray costList=null;

		if (jsonObject.has("fares")){
			costList=jsonObject.getJSONArray("fares");
			for (int i=0;i<costList.length();i++) {
				JSONObject obj=costList.getJSONObject(i);
				String cabType=obj.getString("category");
				fareList.put(cabType, obj);

				// The country code is read only from the first "fares" entry. If that entry lacks
				// "country_phone_code", the whole parse throws.
				if (i==0){
					approximatedFareInfo.setCountryCode(obj.getString("country_phone_code"));
				}
			}
		}
		
		List<ApproximatedFareForType> typesToPass=new ArrayList<ApproximatedFareForType>();
		// "estimated_cost" takes priority over "fares" for the loop count. If neither key is
		// present, size stays 0 and the result gets an empty type list.
		int size=0;
		if (jsonFareArry!=null) size=jsonFareArry.length();
		else if (costList!=null) size=costList.length();
		
		for(int i=0;i<size;i++) {
			ApproximatedFareForType type=new ApproximatedFareForType();
			String types=null;
			
			JSONObject obj=null;
			// When "fares" drives the loop, obj stays null here, so the estimated-cost block below
			// is skipped.
			if (jsonFareArry!=null){
				obj=jsonFareArry.getJSONObject(i);
				types=obj.getString("category");
			}else{
				types=costList.getJSONObject(i).getString("category");
			}
			
			type.setCategory(types);
			type.setType(types);
			
			
			if (obj!=null){
				type.setApproxCostDay(BigDecimal.valueOf(obj.getDouble("day")));
				type.setApproxCostNight(BigDecimal.valueOf(obj.getDouble("night")));
				
				if( obj.has("fee")) {
					type.setFee(BigDecimal.valueOf(obj.getDouble("fee")));
				}else{					
					Log.d("ApproximatedFareInfoJsonParser: parse","Fee not found");
					// -1 marks a missing fee instead of leaving it unset.
					type.setFee(BigDecimal.valueOf(-1));
				}
				
				if( obj.has("per_km")) {
					// A matching "fares" entry later overwrites this value with its "day" rate.
					type.setPerKmCostDay(BigDecimal.valueOf(obj.getDouble("per_km")));
				}

			}
			
			// keep the estimated cost entry, obj is reused for the fare entry below
			JSONObject costJson=obj;
			// When no "fares" entry has this category, the type keeps only its category, its type
			// and the estimated-cost values.
			obj=fareList.get(types);
			
			if (obj!=null){
				type.setDisplayCategoryName(obj.getString("display_category_name"));
				type.setPerKmCostDay(BigDecimal.valueOf(obj.getDouble("day")));
				type.setPerKmCostNight(BigDecimal.valueOf(obj.getDouble("night")));
				type.setCurrency(obj.getString(CURRENCY));
				type.setShowTotalFare(obj.getInt("show_total_fare"));
				type.setDayStartHr(obj.getInt("start_day_hr"));
				type.setNightStartHr(obj.getInt("start_night_hr"));
				
				// A present but JSON-null availability is treated the same as a missing one and
				// defaults to 0.
				if (obj.has("availability") && (!obj.isNull("availability"))){
					type.setAvailability(obj.getInt("availability"));
				}else{
					Log.d("MultiCityFareInfoJsonParser: parse","Availability not found");
					type.setAvailability(0);
				}
				
				if (obj.has("initial_fee_day")){
					type.setInitialFeeDay(BigDecimal.valueOf(obj.getDouble("initial_fee_day")));
				}
				
				if (obj.has("initial_fee_night")){
					type.setInitialFeeNight(BigDecimal.valueOf(obj.getDouble("initial_fee_night")));
				}

				if (obj.has("minimum")){
					type.setMinimum(obj.getInt("minimum"));
				}
				
				if (obj.has("wait_time_fare")){
					type.setWaitTimeFare(BigDecimal.valueOf(obj.getDouble("wait_time_fare")));
				}
				
				if (obj.has("wait_time_duration")){
					type.setWaitTimeMinutes(obj.getInt("wait_time_duration"));
				}
				
				if (obj.has("wait_time_unit")){
					type.setWaitTimeUnit(obj.getString("wait_time_unit"));
				}
				
				if (obj.has("cab_model")){
					type.setCabModel(obj.getString("cab_model"));
				}
				
				if (obj.has("image_id")){
					type.setImageID(obj.getInt("image_id"));
				}
				
				if (obj.has("driver_charges")){
					type.setDriverCharges(BigDecimal.valueOf(obj.getDouble("driver_charges")));
				}
				
				if (obj.has("car_capacity")){
					type.setCarCapacity(obj.getString("car_capacity"));
				}
				
				if (obj.has("distance_unit")){
					type.setDistanceUnit(obj.getString("distance_unit"));
				}
				
				if (obj.has("subsequent_dis_unit")){
					type.setSubsequentDistUnit(obj.getString("subsequent_dis_unit"));
				}
				
				if (obj.has("minimum_fare_day")){
					type.setMinFareDay(BigDecimal.valueOf(obj.getDouble("minimum_fare_day")));
				}
				
				if (obj.has("minimum_fare_night")){
					type.setMinFareNight(BigDecimal.valueOf(obj.getDouble("minimum_fare_night")));
				}
				
				if (obj.has("default_selected")){
					type.setDefaultSelected(obj.getInt("default_selected"));
				}
				
				if (obj.has("wt_inital_fare")){
					type.setWaitTimeInitialFare(BigDecimal.valueOf(obj.getDouble("wt_inital_fare")));
				}
				
				if (obj.has("wt_inital_duration")){
					type.setWaitTimeInitialMinutes(obj.getInt("wt_inital_duration"));
				}
				
				if (obj.has("wt_initial_unit")){
					type.setWaitTimeInitialUnit(obj.getString("wt_initial_unit"));
				}
				
				if (obj.has("fee_incl_initial_fee")){
					type.setFeeInclInitialFee(obj.getInt("fee_incl_initial_fee"));
				}
				
				if (obj.has("hire_time_fare_day")){
					type.setHireTimeFareDay(BigDecimal.valueOf(obj.getDouble("hire_time_fare_day")));
				}
				
				if (obj.has("hire_time_fare_night")){
					type.setHireTimeFareNight(BigDecimal.valueOf(obj.getDouble("hire_time_fare_night")));
				}
				
				if (obj.has("show_distance")){
					type.setShowDistance(obj.getInt("show_distance"));
				}

				type.setDays(days);
				
				// The distance comes from the top-level response, so every matched type gets the
				// same value.
				if( jsonObject.has("estimated_distance")) {
					type.setEstimatedDistance(jsonObject.getInt("estimated_distance"));
				}
			}
			

			// costJson is non-null only when "estimated_cost" drives the loop, so the approximate
			// time comes only from those entries. A JSON-null duration is skipped.
			if (costJson!=null && costJson.has(TIME_FROM_ME_TAG) && (!costJson.isNull(TIME_FROM_ME_TAG)) ) { 
				type.setApproxTimeInSeconds(costJson.getInt(TIME_FROM_ME_TAG));//duration is in seconds
			}
			typesToPass.add(type);
		}
		// The types keep the order of the array that drove the loop, not the order of "fares".
		approximatedFareInfo.setTypes(typesToPass);

		return approximatedFareInfo;
	}
}
