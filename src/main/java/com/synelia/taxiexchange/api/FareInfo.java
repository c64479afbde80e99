/*
 * Stores fare details by type name; adding a second entry with the same type replaces the first,
 * and unknown names return null.
 */
package com.synelia.taxiexchange.api;

import java.util.HashMap;
import java.util.Map;

public class FareInfo {

	private Map<String, FareInfoForType> typesMaps = new HashMap<String, FareInfoForType>();

	public void addFareInfoForType(FareInfoForType fareInfoForType){
		typesMaps.put(fareInfoForType.getType(), fareInfoForType);
	}

	public FareInfoForType getType(String typeName){
		return typesMaps.get(typeName);
	}

}
