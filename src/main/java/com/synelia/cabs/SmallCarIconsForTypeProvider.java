/*
 * Looks up marker drawable ids by cab type in three static tables: free, busy and new. There is no
 * fallback entry, so a null or unknown type makes get return null, and unboxing that to int throws
 * NullPointerException.
 */
package com.synelia.cabs;

import com.synelia.R;

import java.util.HashMap;
import java.util.Map;

public class SmallCarIconsForTypeProvider 
{
	private static Map<String, Integer> icons_free 	= new HashMap<String, Integer>();
	private static Map<String, Integer> icons_busy 	= new HashMap<String, Integer>();
	private static Map<String, Integer> icons_new 	= new HashMap<String, Integer>();
	
	static 
	{
		// Free instance
		icons_free.put("economy", 			R.drawable.map_cab_type_1);
		icons_free.put("economy_plus", 		R.drawable.map_cab_type_2);
		icons_free.put("regular", 			R.drawable.map_cab_type_3);
		icons_free.put("regular_plus", 		R.drawable.map_cab_type_4);
		icons_free.put("premium", 			R.drawable.map_cab_type_5);

		// Busy instance
		icons_busy.put("economy", 			R.drawable.map_cab_type_1);
		icons_busy.put("economy_plus", 		R.drawable.map_cab_type_2);
		icons_busy.put("regular", 			R.drawable.map_cab_type_3);
		icons_busy.put("regular_plus", 		R.drawable.map_cab_type_4);
		icons_busy.put("premium", 			R.drawable.map_cab_type_5);

		// New instance
		icons_new.put("economy", 			R.drawable.economy_new);
		icons_new.put("economy_plus", 		R.drawable.economy_plus_new);
		icons_new.put("regular", 			R.drawable.regular_new);
		// regular_plus shares the regular_new drawable in this table.
		icons_new.put("regular_plus", 		R.drawable.regular_new);
		icons_new.put("premium", 			R.drawable.premium_new);
	}
	
	public int getIconDrawableResIdForType(String type, String cabAvailable) 
	{	
		// Only the exact string "0" selects the busy table, and null or any other value selects
		// free. This is the reverse of CarIconsForTypeProvider, which needs "1" to select free.
		return cabAvailable!=null && cabAvailable.equals("0")?icons_busy.get(type):icons_free.get(type);
	}
	
	public int getNewIconsDrawableResIdForType(String type) 
	{	
		return icons_new.get(type);
	}
}
