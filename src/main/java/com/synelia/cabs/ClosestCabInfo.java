package com.synelia.cabs;

import com.synelia.entity.SingleCabLocation;

/**
 * The cab nearest to a point and its distance; without a cab no taxi is available.
 */
public class ClosestCabInfo
{
	private SingleCabLocation cabLocation;
	private float distanceInMeters;

	public void setCabLocation(SingleCabLocation cabLocation)
	{
		this.cabLocation = cabLocation;
	}

	public void setDistanceInMeters(float distanceInMeters)
	{
		this.distanceInMeters = distanceInMeters;
	}

	public float getDistanceInMeters()
	{
		return distanceInMeters;
	}

	public boolean anyTaxiAvailable()
	{
		return cabLocation != null;
	}
}
