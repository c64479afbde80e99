/*
 * Carries every field of a new plan for Gson to write. It has no getters or setters, so the
 * constructor is the only way to fill it.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A new monthly plan. Times are seconds after midnight; holidays are "yyyy-MM-dd" dates. A null
 * end location is left out of the JSON.
 */
public class OrderPlanRequestBody {

	/**
	 * For example, a departure at 7:30 is 7 * 3600 + 30 * 60 = 27000.
	 */
	@SerializedName("depart_time")
	int departTime;

	@SerializedName("return_time")
	int returnTime;

	@SerializedName("one_way")
	boolean oneWay;

	@SerializedName("order_plan_type_id")
	String orderPlanTypeId;

	@SerializedName("order_mark")
	String orderMark;

	@SerializedName("requested_cab_types")
	ArrayList<String> requestedCabTypes;

	/**
	 * An empty list is written as []; a null list is left out.
	 */
	@SerializedName("holidays")
	ArrayList<String> holidays;

	@SerializedName("start_location")
	LeavingLocation startLocation;

	@SerializedName("end_location")
	LeavingLocation endLocation;

	/**
	 * Both times are plain ints, so swapping departTime and returnTime here compiles without any
	 * warning.
	 */
	public OrderPlanRequestBody(int departTime, int returnTime, boolean oneWay, String orderPlanTypeId,
			String orderMark, ArrayList<String> requestedCabTypes, ArrayList<String> holidays,
			LeavingLocation startLocation, LeavingLocation endLocation) {
		this.departTime = departTime;
		this.returnTime = returnTime;
		this.oneWay = oneWay;
		this.orderPlanTypeId = orderPlanTypeId;
		this.orderMark = orderMark;
		this.requestedCabTypes = requestedCabTypes;
		this.holidays = holidays;
		this.startLocation = startLocation;
		this.endLocation = endLocation;
	}
}
