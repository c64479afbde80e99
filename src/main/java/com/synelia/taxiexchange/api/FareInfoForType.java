package com.synelia.taxiexchange.api;

import java.math.BigDecimal;

/**
 * Fares of one cab type: base fare, cost per kilometre by day and by night, and minimum fare.
 */
public class FareInfoForType {

	private String type;
	private BigDecimal baseFare;
	private BigDecimal costPerKilometer;
	private BigDecimal costPerKilometerInNight;
	private BigDecimal minimumFare;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setBaseFare(BigDecimal baseFare) {
		this.baseFare = baseFare;
	}

	public void setCostPerKilometer(BigDecimal costPerKilometer) {
		this.costPerKilometer = costPerKilometer;
	}

	public void setGetCostPerKilometerInNight(BigDecimal costPerKilometerInNight) {
		this.costPerKilometerInNight = costPerKilometerInNight;
	}

	public void setMinimumFare(BigDecimal minimumFare) {
		this.minimumFare = minimumFare;
	}
}
