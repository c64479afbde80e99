/*
 * Holds a fare estimate for one trip: its distance, duration, text fields such as booking fees and
 * disclaimer, and a list of per-type fares. Lookups by type scan that list. setTypes replaces null
 * with an empty list, and getTypes hands out a copy.
 */
package com.synelia.fare;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApproximatedFareInfo implements Serializable{

	/**
	 * The SerializedName annotations give Gson's JSON key for these two fields. The list starts
	 * empty so lookups work before any types are set.
	 */
	@SerializedName("fares")
	private List<ApproximatedFareForType>types = new ArrayList<ApproximatedFareForType>();
	
	@SerializedName("allow_multiple_cab_selection")
	private boolean allowMultipleCabSelection = false;
	
	private int distanceInMeters;
	
	private int durationInSeconds;

	private String economyNonACFare;

	private String bookingFees;
	
	private String disclaimer;
	
	private String nightCharges;
	
	private String countryCode;

	/**
	 * Stores the list reference as passed, without the null replacement that setTypes applies.
	 */
	public ApproximatedFareInfo(int distanceInMeters,
			int durationInSeconds,
			String economyNonACFare, String bookingFees, 
			String disclaimerText, String nightCharges,String countryCode,
			List<ApproximatedFareForType> types, boolean allowMultipleCabSelection) {
		super();
		this.distanceInMeters = distanceInMeters;
		this.durationInSeconds = durationInSeconds;
		this.economyNonACFare = economyNonACFare;
		this.bookingFees = bookingFees;
		this.disclaimer = disclaimerText;
		this.nightCharges = nightCharges;
		this.countryCode = countryCode;
		this.types = types;
		this.allowMultipleCabSelection = allowMultipleCabSelection;
	}

	public ApproximatedFareInfo(){}
	
	/**
	 * Linear scan returning the first entry whose type equals the argument, or null when none
	 * matches. Every entry needs a non-null type, since equals is called on it.
	 */
	public ApproximatedFareForType getFareInfoForType(String type){
		for(ApproximatedFareForType fi: types)
			if(fi.getType().equals(type)){
				return fi;
			}
		return null;
	}

	/**
	 * Returns a shallow copy, so adding or removing entries on the result leaves this object's
	 * list unchanged, though the entries themselves are shared.
	 */
	public List<ApproximatedFareForType> getTypes() {
		return new ArrayList<ApproximatedFareForType>(types);
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show
	 * through here.
	 */
	public void setTypes(List<ApproximatedFareForType> types) {
		this.types = types == null ? new ArrayList<ApproximatedFareForType>() : types;
	}

	public int getDistanceInMeters() {
		return distanceInMeters;
	}

	public void setDistanceInMeters(int distanceInMeters) {
		this.distanceInMeters = distanceInMeters;
	}

	public int getDurationInSeconds() {
		return durationInSeconds;
	}

	public void setDurationInSeconds(int durationInSeconds) {
		this.durationInSeconds = durationInSeconds;
	}

	public String getEconomyNonACFare() {
		return economyNonACFare;
	}

	public void setEconomyNonACFare(String economyNonACFare) {
		this.economyNonACFare = economyNonACFare;
	}

	public String getBookingFees() {
		return bookingFees;
	}

	public void setBookingFees(String bookingFees) {
		this.bookingFees = bookingFees;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(String disclaimerText) {
		this.disclaimer = disclaimerText;
	}

	public String getNightCharges() {
		return nightCharges;
	}

	public void setNightCharges(String nightCharges) {
		this.nightCharges = nightCharges;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public boolean isAllowMultipleCabSelection() {
		return allowMultipleCabSelection;
	}

	public void setAllowMultipleCabSelection(boolean allowMultipleCabSelection) {
		this.allowMultipleCabSelection = allowMultipleCabSelection;
	}
	
	
}
