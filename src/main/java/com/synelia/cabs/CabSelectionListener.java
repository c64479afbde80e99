/*
 * Callback that receives the cab type string when one is selected.
 */
package com.synelia.cabs;

public interface CabSelectionListener 
{
	void onCabSelected(String type);
}
