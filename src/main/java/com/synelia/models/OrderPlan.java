/*
 * Read-only plan that Gson fills from the reply: its type and mark, whether it is one-way, its
 * start and end places, departure and return times as display text, and the requested cab types
 * with their display names.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's monthly plan, as returned by POST /order_plans and GET /order_plans/active.
 */
public class OrderPlan {

	@SerializedName("id")
	String id;

	@SerializedName("order_plan_type")
	OrderPlanType orderPlanType;

	@SerializedName("order_mark")
	String orderMark;

	@SerializedName("one_way")
	boolean oneWay;

	@SerializedName("start_location")
	LeavingLocation startLocation;

	@SerializedName("end_location")
	LeavingLocation endLocation;

	@SerializedName("depart_time_text")
	String departTimeText;

	@SerializedName("return_time_text")
	String returnTimeText;

	/**
	 * Declared as an ArrayList, the same type OrderPlanRequestBody sends, so it can be passed into
	 * a new request without conversion.
	 */
	@SerializedName("requested_cab_types")
	ArrayList<String> requestedCabTypes;

	@SerializedName("requested_display_names")
	List<String> requestedDisplayNames;

	public String getId() {
		return id;
	}

	public OrderPlanType getOrderPlanType() {
		return orderPlanType;
	}

	public String getOrderMark() {
		return orderMark;
	}

	public boolean isOneWay() {
		return oneWay;
	}

	public LeavingLocation getStartLocation() {
		return startLocation;
	}

	/**
	 * Null for a plan without a return leg destination.
	 */
	public LeavingLocation getEndLocation() {
		return endLocation;
	}

	public String getDepartTimeText() {
		return departTimeText;
	}

	public String getReturnTimeText() {
		return returnTimeText;
	}

	/**
	 * Returns the field itself, so changes made by the caller alter this plan.
	 */
	public ArrayList<String> getRequestedCabTypes() {
		return requestedCabTypes;
	}

	public List<String> getRequestedDisplayNames() {
		return requestedDisplayNames;
	}
}
