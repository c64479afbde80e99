/*
 * Plan type that Gson fills, with value equality over all five fields. Types parsed from separate
 * replies therefore compare equal and can be found in lists or used as map keys. hashCode combines
 * the same fields, so equal objects always hash alike.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A kind of monthly plan offered in some countries and cities, with its discount texts.
 */
public class OrderPlanType {

	@SerializedName("id")
	String id;

	@SerializedName("countries")
	List<String> countries;

	@SerializedName("cities")
	List<String> cities;

	@SerializedName("one_way_discount_text")
	String one_way_discount_text;

	@SerializedName("two_way_discount_text")
	String two_way_discount_text;

	public String getId() {
		return id;
	}

	public List<String> getCountries() {
		return countries;
	}

	public List<String> getCities() {
		return cities;
	}

	public String getOne_way_discount_text() {
		return one_way_discount_text;
	}

	public String getTwo_way_discount_text() {
		return two_way_discount_text;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals an
		// OrderPlanType.
		if (o == null || getClass() != o.getClass()) return false;

		OrderPlanType that = (OrderPlanType) o;

		// Each field is compared null-safely: two nulls count as equal, while null and non-null do
		// not.
		if (id != null ? !id.equals(that.id) : that.id != null) return false;
		// List equality depends on order, so the same countries in a different order make two
		// types unequal.
		if (countries != null ? !countries.equals(that.countries) : that.countries != null) return false;
		if (cities != null ? !cities.equals(that.cities) : that.cities != null) return false;
		if (one_way_discount_text != null ? !one_way_discount_text.equals(that.one_way_discount_text) : that.one_way_discount_text != null)
			return false;
		return two_way_discount_text != null ? two_way_discount_text.equals(that.two_way_discount_text) : that.two_way_discount_text == null;
	}

	@Override
	public int hashCode() {
		// A null field counts as 0. The running result is multiplied by 31 before each field is
		// added, so field order affects the hash, as it does in equals.
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (countries != null ? countries.hashCode() : 0);
		result = 31 * result + (cities != null ? cities.hashCode() : 0);
		result = 31 * result + (one_way_discount_text != null ? one_way_discount_text.hashCode() : 0);
		result = 31 * result + (two_way_discount_text != null ? two_way_discount_text.hashCode() : 0);
		return result;
	}
}
