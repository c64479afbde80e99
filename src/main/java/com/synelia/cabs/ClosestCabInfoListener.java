package com.synelia.cabs;

/**
 * Callback that receives the nearest cab found for a point.
 */
public interface ClosestCabInfoListener
{
	void onNewClosestCabInfo(ClosestCabInfo closestCabInfo);
}
