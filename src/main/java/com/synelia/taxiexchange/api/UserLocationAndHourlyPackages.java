package com.synelia.taxiexchange.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.synelia.taxiexchange.SyneLiaApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static helpers over the "prefs_user_location" preferences file: user country, city and
 * hourly-package availability. Also lists the countries that have hourly packages, taken from
 * booking settings.
 */
public class UserLocationAndHourlyPackages {

	/**
	 * Maps city names to the single region name "Delhi/NCR". getUserLocationCity uses it to merge
	 * these aliases into one value.
	 */
	public static HashMap<String, String> delhiNCR = new HashMap<String, String>(7);
	static {
		delhiNCR.put("New Delhi", "Delhi/NCR");
		delhiNCR.put("Noida", "Delhi/NCR");
		delhiNCR.put("Gurgaon", "Delhi/NCR");
		delhiNCR.put("Manesar", "Delhi/NCR");
		delhiNCR.put("Greater Noida", "Delhi/NCR");
		delhiNCR.put("Faridabad", "Delhi/NCR");
		delhiNCR.put("Ghaziabad", "Delhi/NCR");
		delhiNCR.put("Delhi", "Delhi/NCR");
	}
	/**
	 * store the country and the city of the user
	 * 
	 * @param context
	 *            - Application or Activity context
	 * @param userCountry
	 *            - the country of the user (NULL) if unknown
	 * @param userCity
	 *            - the city of the user (NULL) if unknown
	 */
	public static void setUserLocationData(Context context, String userCountry,
			String userCity) {
		SharedPreferences userLocationData = context.getSharedPreferences(
				"prefs_user_location", Context.MODE_PRIVATE);
		SharedPreferences.Editor userLocationDataEditor = userLocationData
				.edit();
		// Passing null removes the key, so readers then get their default "" back.
		userLocationDataEditor.putString("user_country", userCountry);
		userLocationDataEditor.putString("user_city", userCity);
		// commit() writes synchronously, and both values are saved in one write.
		userLocationDataEditor.commit();
	}

	/**
	 * Store the hourly package availability
	 * 
	 * @param context
	 *            - Application or Activity context
	 * @param isHourlyPackagesAvailable
	 *            - if the hourly packages are available
	 */
	public static void setHourlyPackageAvailability(Context context,
			Boolean isHourlyPackagesAvailable) {
		SharedPreferences userLocationData = context.getSharedPreferences(
				"prefs_user_location", Context.MODE_PRIVATE);
		SharedPreferences.Editor userLocationDataEditor = userLocationData
				.edit();
		// isHourlyPackagesAvailable must not be null, because it is unboxed here.
		userLocationDataEditor.putBoolean("has_hourly_packages",
				isHourlyPackagesAvailable);
		userLocationDataEditor.commit();
	}

	/**
	 * sets the countries in which the hourly packages are available
	 * 
	 * @param context
	 *            - Application or Activity context
	 * @param countriesWithHourlyPackages
	 *            - a unique string that will be used to identify the countries
	 *            with active hourly packages
	 */
	public static void setCountriesWithHourlyPackages(Context context,
			String countriesWithHourlyPackages) {
		SharedPreferences userLocationData = context.getSharedPreferences(
				"prefs_user_location", Context.MODE_PRIVATE);
		SharedPreferences.Editor userLocationDataEditor = userLocationData
				.edit();
		// The key is spelled "countrie_with_hourly_packages", and any reader must use the same
		// spelling.
		userLocationDataEditor.putString("countrie_with_hourly_packages",
				countriesWithHourlyPackages);
		userLocationDataEditor.commit();
	}

	/**
	 * get the countries in which the hourly packages are available
	 * 
	 * @return countries - the countries (local and English name) in which
	 *         the hourly packages are available
	 */
	public static ArrayList<String> getCountriesWithHourlyPackages(
			Activity activity) {
		// Built from the app's booking settings, not from stored preferences. Each country with at
		// least one package adds two entries, local name then English name, so two such countries
		// give four entries.
		ArrayList<String> countries = new ArrayList<String>();
		Log.d("FARE", "countries " + countries.toString());

		SyneLiaApp syneLiaApp = (SyneLiaApp) activity.getApplication();
		BookingSettings bookingSettings = syneLiaApp.getBookingSettings();

		// Null settings or a null list give an empty result.
		if (bookingSettings != null && bookingSettings.mBookingSettingsList != null) {
			for (BookingSettings bs : bookingSettings.mBookingSettingsList) {
				final String country = bs.getCountry();
				if (bs.getmPackages() != null && bs.getmPackages().size() > 0) {
					countries.add(country);
					countries.add(bs.getCountry_en());
				}
			}
		}

		return countries;
	}

	/**
	 * Get the user's city if available If the city is recognized as an aliase
	 * of an other city the result is modified to contain only one version of the
	 * name
	 * 
	 * @param context
	 *            - Application or Activity context
	 * @return userCity - the user city
	 */
	public static String getUserLocationCity(Context context) {
		SharedPreferences userLocationData = context.getSharedPreferences(
				"prefs_user_location", Context.MODE_PRIVATE);
		// An unset city gives "".
		String userCity = userLocationData.getString("user_city", "");
	
		
		// The match is exact and case-sensitive: "Gurgaon" becomes "Delhi/NCR", while "gurgaon" or
		// "" are returned unchanged.
		if (userCity != null & UserLocationAndHourlyPackages.delhiNCR.get(userCity) != null) {
			userCity = UserLocationAndHourlyPackages.delhiNCR.get(userCity);
		}

		return userCity;
	}

	/**
	 * sets the user's city
	 * 
	 * @param context
	 *            - Application or Activity context
	 * @param userCity
	 *            - the city of the user
	 */
	public static void setUserLocationCity(Context context, String userCity) {
		SharedPreferences userLocationData = context.getSharedPreferences(
				"prefs_user_location", Context.MODE_PRIVATE);
		SharedPreferences.Editor userLocationDataEditor = userLocationData
				.edit();
		userLocationDataEditor.putString("user_city", userCity);
		userLocationDataEditor.commit();
	}

	/**
	 * Get the user's city as it was stored without modifications. For the modifed version use the getUserLocationCity function
	 * 
	 * @param context
	 *            - Application or Activity context
	 * @return userCity - the user city
	 */
	public static String getNonModifiedUserCity(Context context) {
		SharedPreferences userLocationData = context.getSharedPreferences(
				"prefs_user_location", Context.MODE_PRIVATE);
		// No alias mapping is applied, so "Noida" stays "Noida".
		String userCity = userLocationData.getString("user_city", "");
		return userCity;
		
	}
	/**
	 * Get the user's country if available
	 * 
	 * @param context
	 *            - Application or Activity context
	 * @return userLocation - the user country
	 */
	public static String getUserLocationCountry(Context context) {
		SharedPreferences userLocationData = context.getSharedPreferences(
				"prefs_user_location", Context.MODE_PRIVATE);
		// Returns "" when no country is stored.
		return userLocationData.getString("user_country", "");
	}

	/**
	 * sets the user's country
	 * 
	 * @param context
	 *            - Application or Activity context
	 * @param userCountry
	 *            - the country of the user
	 */
	public static void setUserLocationCountry(Context context,
			String userCountry) {
		SharedPreferences userLocationData = context.getSharedPreferences(
				"prefs_user_location", Context.MODE_PRIVATE);
		SharedPreferences.Editor userLocationDataEditor = userLocationData
				.edit();
		userLocationDataEditor.putString("user_country", userCountry);
		userLocationDataEditor.commit();
	}

	/**
	 * get if the user has hourly packages available in his location
	 * 
	 * @param context
	 *            - Application or Activity context
	 * @return hasHourlyPackages - a boolean that represents if the hourly
	 *         packages are available
	 */
	public static Boolean getHourlyPackageAvailability(Context context) {
		Boolean hasHourlyPackages = false;
		SharedPreferences userLocationData = context.getSharedPreferences(
				"prefs_user_location", Context.MODE_PRIVATE);
		// Returns false when the flag was never stored.
		hasHourlyPackages = userLocationData.getBoolean("has_hourly_packages",
				false);
		return hasHourlyPackages;
	}
}
