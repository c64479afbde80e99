/*
 * Builds an ApproximatedFareInfo from a fare-estimate JSON response. Trip distance, duration and a
 * few optional text fields are read first. Then, for each type name from
 * ApproximatedFareForType.getStringsOfAllTypes, an entry is built from that type's object under
 * estimated_cost. When a fares object exists, the entry is refined with that type's per-km rates,
 * availability and fees.
 */
package com.synelia.fare;

import android.util.Log;

import com.synelia.entity.json.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproximatedFareInfoJsonParser implements JsonParser<ApproximatedFareInfo>{

	public static final String ESTIMATED_DISTANCE = "estimated_distance";

	public static final String ESTIMATED_DURATION = "estimated_duration";

	public static final String ESTIMATED_COST = "estimated_cost";
	
	public static final String TIME_FROM_ME_TAG = "duration";
	
	@Override
	public ApproximatedFareInfo parse(JSONObject json) throws JSONException {
		
		ApproximatedFareInfo approximatedFareInfo = new ApproximatedFareInfo();
		// estimated_distance and estimated_duration are required, and a missing key throws
		// JSONException out of parse.
		approximatedFareInfo.setDistanceInMeters(json.getInt(ESTIMATED_DISTANCE));
		approximatedFareInfo.setDurationInSeconds(json.getInt(ESTIMATED_DURATION));
		
		if(json.has("economy_non_ac_cost")){
			approximatedFareInfo.setEconomyNonACFare(json.getString("economy_non_ac_cost"));
		}
		
		if(json.has("booking_fees")){
			approximatedFareInfo.setBookingFees(json.getString("booking_fees"));
		}else{
			Log.d("ApproximatedFareInfoJsonParser: parse", "Booking Fees not found");
			
		}
		if(json.has("disclaimer")){
			approximatedFareInfo.setDisclaimer(json.getString("disclaimer"));
		}else{
			Log.d("ApproximatedFareInfoJsonParser: parse", "disclaimer not found");
		}
		
		if(json.has("night_charges")){
			approximatedFareInfo.setNightCharges(json.getString("night_charges"));
		}else{
			Log.d("ApproximatedFareInfoJsonParser: parse", "night_charges not found");
		}
		
		String[] typesStr = ApproximatedFareForType.getStringsOfAllTypes();
		// estimated_cost must hold an object for every type name, since getJSONObject throws
		// JSONException for a missing key and aborts the whole parse.
		JSONObject allTypesApproxJson = json.getJSONObject(ESTIMATED_COST);
		JSONObject allTypesFaresJson = null;
		if(json.has("fares"))
			allTypesFaresJson = json.getJSONObject("fares");
		
		// Entries are added in the order of the type names array.
		List<ApproximatedFareForType> typesToPass = new ArrayList<ApproximatedFareForType>();
		for(String typeStr: typesStr){
			JSONObject typeJson = allTypesApproxJson.getJSONObject(typeStr);
			if(typeJson != null){
				
				ApproximatedFareForType approximatedFareForType = new ApproximatedFareForType();
				approximatedFareForType.setType(typeStr);
				approximatedFareForType.setApproxCostDay(BigDecimal.valueOf(typeJson.getDouble("day")));
				approximatedFareForType.setApproxCostNight(BigDecimal.valueOf(typeJson.getDouble("night")));
				if(typeJson.has("fee")){
					approximatedFareForType.setFee(BigDecimal.valueOf(typeJson.getDouble("fee")));
				}else{
					// -1 marks an absent fee. For example, an entry {"day":120,"night":150} yields
					// approximate costs 120 and 150 with fee -1.
					approximatedFareForType.setFee(BigDecimal.valueOf(-1));
					Log.d("ApproximatedFareInfoJsonParser: parse", "Fee not found");
				}
				// per_km fills only the day per-km rate. The night rate comes only from fares.
				if(typeJson.has("per_km")){
					approximatedFareForType.setPerKmCostDay(BigDecimal.valueOf(typeJson.getDouble("per_km")));
				}
				
				// Per-type fare details override the per_km value when present
				if(allTypesFaresJson != null){
					// Once fares is present it must also hold every type name, for the same
					// getJSONObject reason.
					JSONObject typeFareJson = allTypesFaresJson.getJSONObject(typeStr);
					if(typeFareJson != null){
						approximatedFareForType.setPerKmCostDay(BigDecimal.valueOf(typeFareJson.getDouble("day")));
						approximatedFareForType.setPerKmCostNight(BigDecimal.valueOf(typeFareJson.getDouble("night")));
					    
						if(typeFareJson.has("availability")){
							// A missing availability becomes 0 here, matching the single-type
							// parser.
							approximatedFareForType.setAvailability(typeFareJson.getInt("availability"));
						}else{
							int availability = 0;
							Log.d("ApproximatedFareInfoJsonParser: parse", "Availability not found");
							approximatedFareForType.setAvailability(availability);
						}
						
						if(typeFareJson.has("initial_fee_day")){
							approximatedFareForType.setInitialFeeDay(BigDecimal.valueOf(typeFareJson.getDouble("initial_fee_day")));
						}	
						
						if(typeFareJson.has("initial_fee_night")){
							approximatedFareForType.setInitialFeeNight(BigDecimal.valueOf(typeFareJson.getDouble("initial_fee_night")));
						}
						if(typeFareJson.has("minimum")){
							approximatedFareForType.setMinimum(typeFareJson.getInt("minimum"));
						}
						
					}
				}
				
				// The isNull check skips a JSON null duration, which getInt would reject with
				// JSONException, and leaves the approximate time unset.
				if(typeJson.has(TIME_FROM_ME_TAG) && !typeJson.isNull(TIME_FROM_ME_TAG)){
					approximatedFareForType.setApproxTimeInSeconds(typeJson.getInt(TIME_FROM_ME_TAG));
				}
				typesToPass.add(approximatedFareForType);
			}
		}
		// setTypes stores this list directly rather than copying it.
		approximatedFareInfo.setTypes(typesToPass);
		return approximatedFareInfo;
	}
}
