/*
 * Gson model of a cab type as a label and value pair, with null-safe value equality on both fields
 * so it can be compared inside lists such as CabsTypeList.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

public class CabsType {

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	@SerializedName("label")
	String label;

	@SerializedName("value")
	String value;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CabsType cabsType = (CabsType) o;

		// Two instances with null labels count as equal on that field, and the same rule applies
		// to value.
		if (label != null ? !label.equals(cabsType.label) : cabsType.label != null) return false;
		return value != null ? value.equals(cabsType.value) : cabsType.value == null;

	}

	@Override
	public int hashCode() {
		int result = label != null ? label.hashCode() : 0;
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}
}
