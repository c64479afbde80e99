/*
 * Read-only description of a top-up package that Gson fills from JSON: id, name, currency, an
 * image, and price and credit percentage as numbers.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

/**
 * A wallet top-up package of a currency group.
 */
public class WalletPackage {

	@SerializedName("id")
	String id;

	@SerializedName("name")
	String name;

	@SerializedName("price")
	double price;

	/**
	 * Parsed as a double, so a reply without this key leaves it at 0.
	 */
	@SerializedName("credit_percent")
	double creditPercent;

	@SerializedName("currency")
	String currency;

	@SerializedName("photos")
	ResponseImageUpload.Image photos;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public double getCreditPercent() {
		return creditPercent;
	}

	public String getCurrency() {
		return currency;
	}

	public ResponseImageUpload.Image getPhotos() {
		return photos;
	}
}
