/*
 * Maps the booking settings JSON onto fields through Gson's SerializedName keys, and keeps the
 * field defaults when a key is absent. The class is Serializable, and settings_list nests further
 * BookingSettings objects with the same keys and defaults.
 */
package com.synelia.taxiexchange.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookingSettings implements Serializable {

	/**
	 * Starts as an empty string rather than null, so the getter returns "" when the JSON omits the
	 * key.
	 */
	@SerializedName("country")
	private String country = "";

	@SerializedName("country_en")
	private String country_en = "";

	@SerializedName("p2p_dest_mandatory")
	private boolean p2p_dest_mandatory = false;

	@SerializedName("hourly_dest_mandatory")
	private boolean hourly_dest_mandatory = false;

	@SerializedName("p2p_one_screen_app")
	private boolean  p2p_one_screen_app = false;

	@SerializedName("hourly_one_screen_app")
	private boolean  hourly_one_screen_app = false;

	@SerializedName("p2p_job_assignment")
	private boolean p2p_job_assignment= false;

	@SerializedName("p2p_use_pubnub")
	private boolean p2p_use_pubnub = false;

	/**
	 * The defaults of 360 and 10 apply when the server sends no value for these keys.
	 */
	@SerializedName("per_km_speed")
	private int per_km_speed = 360;

	@SerializedName("per_100m_speed")
	private int per_100m_speed = 10;

	@SerializedName("packages")
	private List<String> mPackages = new ArrayList<String>();

	/**
	 * No getter exposes this list; only isCreditCardAllowed reads it.
	 */
	@SerializedName("payment_methods")
	private List<String> mPaymentMethods = new ArrayList<String>();

	@SerializedName("packages_id")
	private List<String> mPackagesId = new ArrayList<String>();


	/**
	 * Nested settings entries; the field is public and has no getter.
	 */
	@SerializedName("settings_list")
	public List<BookingSettings> mBookingSettingsList = new ArrayList<BookingSettings>();

	public String getCountry() {
		return country;
	}

	public String getCountry_en() {
		return country_en;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountry_en(String country_en) {
		this.country_en = country_en;
	}

	public List<String> getmPackages() {
		return mPackages;
	}

	public List<String> getmPackagesId() {
		return mPackagesId;
	}

	public boolean isP2p_dest_mandatory() {
		return p2p_dest_mandatory;
	}

	public boolean isP2p_job_assignment() {
		return p2p_job_assignment;
	}

	public boolean isHourly_dest_mandatory() {
		return hourly_dest_mandatory;
	}

	public boolean isP2p_one_screen_app() {
		return p2p_one_screen_app;
	}

	public boolean isHourly_one_screen_app() {
		return hourly_one_screen_app;
	}

	public boolean isP2p_use_pubnub() {
		return p2p_use_pubnub;
	}

	public int getPer_km_speed() {
		return per_km_speed;
	}

	public int getPer_100m_speed() {
		return per_100m_speed;
	}

	public void setPer_100m_speed(int per_100m_speed) {
		this.per_100m_speed = per_100m_speed;
	}

	/**
	 * True when any payment method equals "credit_card" exactly, with case counted; an empty list
	 * gives false. Example: ["cash", "credit_card"] returns true on the second element.
	 */
	public boolean isCreditCardAllowed() {
		for (String payment_method : mPaymentMethods) {
			if (payment_method.equals("credit_card")) {
				return true;
			}
		}
		return false;
	}

}
