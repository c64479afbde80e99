/*
 * Gson model holding the list of cab types and the order plan type from one response; equals and
 * hashCode are null-safe on both fields.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CabsTypeList {

	@SerializedName("cab_types")
	ArrayList<CabsType>	cabsType;

	@SerializedName("order_plan_type")
	OrderPlanType		cabsPlanType;

	public OrderPlanType getCabsPlanType() {
		return cabsPlanType;
	}

	public ArrayList<CabsType> getCabsType() {
		return cabsType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CabsTypeList that = (CabsTypeList) o;

		// List equality is element-wise and order-sensitive and uses CabsType.equals, so the same
		// types in a different order compare unequal.
		if (cabsType != null ? !cabsType.equals(that.cabsType) : that.cabsType != null) return false;
		return cabsPlanType != null ? cabsPlanType.equals(that.cabsPlanType) : that.cabsPlanType == null;

	}

	@Override
	public int hashCode() {
		int result = cabsType != null ? cabsType.hashCode() : 0;
		result = 31 * result + (cabsPlanType != null ? cabsPlanType.hashCode() : 0);
		return result;
	}


}
