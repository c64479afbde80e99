package com.synelia.cabs;

import com.synelia.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps cab type keys, "economy" through "premium", to the string resource naming their cars.
 */
public class CarNamesForTypeProvider
{
	private static Map<String, Integer> names = new HashMap<String, Integer>();

	static
	{
		names.put("economy", 		R.string.car_names_economy);
		names.put("economy_plus", 	R.string.car_names_economy_plus);
		names.put("regular", 		R.string.car_names_regular);
		names.put("regular_plus", 	R.string.car_names_regular_plus);
		names.put("premium", 		R.string.car_names_premium);
	}

	/**
	 * Returns 0 for an unknown or null type.
	 */
	public int get(String cabType)
	{
		Integer name = names.get(cabType);
		return name == null ? 0 : name;
	}
}
