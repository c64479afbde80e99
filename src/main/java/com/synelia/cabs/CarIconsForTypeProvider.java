/*
 * Maps the five cab type keys, economy through premium, to drawable resource ids for map markers
 * and for selection wheel buttons. It uses four static tables that the static block fills once,
 * when the class loads. Both lookup methods pick a table from a flag, look up the type and fall
 * back to that table's economy entry when the type is missing. The free and busy tables hold the
 * same drawable for each type, so the availability flag does not change which marker is returned.
 */
package com.synelia.cabs;

import com.synelia.R;

import java.util.HashMap;
import java.util.Map;

public class CarIconsForTypeProvider 
{
	/**
	 * The four tables share the same five keys. A type absent from them resolves to the economy
	 * entry of the chosen table.
	 */
	private static Map<String, Integer> 	icons = new HashMap<String, Integer>();
	private static Map<String, Integer>		iconsBusy = new HashMap<String, Integer>();
	private static Map<String, Integer>		wheel_images = new HashMap<String, Integer>();
	private static Map<String, Integer>		wheel_selected_images = new HashMap<String, Integer>();
	
	static 
	{
		// Free instance
		icons.put("economy", 		R.drawable.map_cab_type_1);
		icons.put("economy_plus", 	R.drawable.map_cab_type_2);
		icons.put("regular", 		R.drawable.map_cab_type_3);
		icons.put("regular_plus", 	R.drawable.map_cab_type_4);
		icons.put("premium", 		R.drawable.map_cab_type_5);
		
		// Busy Instance
		iconsBusy.put("economy", 		R.drawable.map_cab_type_1);
		iconsBusy.put("economy_plus", 	R.drawable.map_cab_type_2);
		iconsBusy.put("regular",		R.drawable.map_cab_type_3);
		iconsBusy.put("regular_plus",	R.drawable.map_cab_type_4);
		iconsBusy.put("premium", 		R.drawable.map_cab_type_5);
		
		// Selection wheel toggle buttons
		wheel_images.put("economy", 		R.drawable.economy);
		wheel_images.put("economy_plus", 	R.drawable.economy_plus);
		wheel_images.put("regular",			R.drawable.regular);
		wheel_images.put("regular_plus",	R.drawable.regular_plus);
		wheel_images.put("premium", 		R.drawable.premium);
		
		// Selection wheel toggle selected buttons
		wheel_selected_images.put("economy", 		R.drawable.economy_selected);
		wheel_selected_images.put("economy_plus", 	R.drawable.economy_plus_selected);
		wheel_selected_images.put("regular",		R.drawable.regular_selected);
		wheel_selected_images.put("regular_plus",	R.drawable.regular_plus_selected);
		wheel_selected_images.put("premium", 		R.drawable.premium_selected);
	}
	
	/**
	 * A cabAvailable of "1" selects the free map. Any other value, including null, selects the
	 * busy map. An unknown type or a stored id of 0 or -1 falls back to the economy entry.
	 */
	public int getIconDrawableResIdForType(String type, String cabAvailable) 
	{	
		Integer iconID;
		
		if (cabAvailable != null && cabAvailable.equals("1"))
		{
			iconID = icons.get(type);
			if (iconID == null || iconID == 0 || iconID == -1)
			{
				iconID = icons.get("economy");
			}
		}
		else
		{
			iconID = iconsBusy.get(type);
			if (iconID == null || iconID == 0 || iconID == -1)
			{
				iconID = iconsBusy.get("economy");
			}
		}
		
		// Unboxed to int. This cannot be null, because every table has an economy entry.
		return iconID;
	}
	
	/**
	 * isCabSelected chooses between the selected and plain button tables. A null or unknown type
	 * gets that table's economy image: ("premium", true) gives premium_selected, while (null,
	 * false) or ("van", false) gives economy.
	 */
	public int getWheelIconDrawableResId(String newSelectedType, boolean isCabSelected) 
	{
		Integer iconId;
		if (isCabSelected == false)
		{
			if (newSelectedType != null)
			{
				iconId = wheel_images.get(newSelectedType);
				if (iconId == null || iconId == 0 || iconId == -1)
				{
					iconId = wheel_images.get("economy");
				}
			}
			else 
			{
				iconId = wheel_images.get("economy");
			}
		}
		else
		{
			if (newSelectedType != null)
			{
				iconId = wheel_selected_images.get(newSelectedType);
				if (iconId == null || iconId == 0 || iconId == -1)
				{
					iconId = wheel_selected_images.get("economy");
				}
			}
			else
			{
				iconId = wheel_selected_images.get("economy");
			}
		}
		return iconId;
	}
}
