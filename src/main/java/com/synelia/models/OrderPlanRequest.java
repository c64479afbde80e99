/*
 * Nests the body under the order_plan key, so Gson writes {"order_plan": {...}}.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper for {@link com.synelia.models.OrderPlanRequestBody}
 */
public class OrderPlanRequest {

	@SerializedName("order_plan")
	OrderPlanRequestBody orderPlan;

	public OrderPlanRequest(OrderPlanRequestBody orderPlan) {
		this.orderPlan = orderPlan;
	}
}
