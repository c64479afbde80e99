/*
 * Looks up country data in string-array resources whose entries are comma-separated. In the
 * CountryCodes array, the first field holds a code and the second a two-letter ISO country. The
 * methods resolve the SIM's country, translate between index, code, ISO and display name, and turn
 * the ISO into a flag drawable named flag_<iso>. Name lookups that find nothing return "", 0 or -1
 * instead of throwing, while the index-based methods need an index inside the array.
 */
package com.synelia.taxiexchange.api;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.synelia.taxiexchange.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CountryCodes {
	/**
	 * Grab the Country Zip Code based on User Current Country ISO
	 */
	public static String getCountryZipCode(Context ctx) {
		// US is the fallback when there is no telephony service or the SIM reports no country; the
		// SIM value is upper-cased to match the resource entries.
		String CountryID = "US";
		String CountryZipCode = "";

		TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Activity.TELEPHONY_SERVICE);
		if (manager != null && manager.getSimCountryIso() != null)
			CountryID = manager.getSimCountryIso().toUpperCase();
		String[] rl = ctx.getResources().getStringArray(R.array.CountryCodes);
		for ( int i = 0 ; i < rl.length ; i++) {
			String[] g = rl[i].split(",");
			// Example: an entry "<code>, GB" splits so that its second field is " GB", which trims
			// to match a SIM country of GB and returns "<code>". With no match the result stays
			// "".
			if (g[1].trim().equals(CountryID.trim())) {
				CountryZipCode = g[0];
				break;
			}
		}
		return CountryZipCode;
	}

	public static int getCountryFlag(Context ctx) {
		String CountryID = "US";

		TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Activity.TELEPHONY_SERVICE);
		if (manager != null && manager.getSimCountryIso() != null)
			CountryID = manager.getSimCountryIso();
		// getIdentifier returns 0 when no drawable named flag_<iso> exists.
		return ctx.getResources().getIdentifier("drawable/"+"flag_"+(CountryID.toLowerCase()), null, ctx.getPackageName());
	}

	public static String[] getAllCountries(Context ctx) {
		String[] rl = ctx.getResources().getStringArray(R.array.CountryCodes);

		String[] array = new String[rl.length];

		for (int j = 0; j < rl.length ; j++) {
			String[] g = rl[j].split(",");

			Locale loc = new Locale("", g[1].trim());

			// Names come out in English and in resource order, so index j here matches index j of
			// getAllFlags.
			array[j] = loc.getDisplayCountry(Locale.ENGLISH);
		}

		return array;
	}

	public static Integer[] getAllFlags(Context ctx) {
		String[] rl = ctx.getResources().getStringArray(R.array.CountryCodes);

		Integer[] array = new Integer[rl.length];
		String[] g;
		String pngname;

		for (int j = 0; j < rl.length ; j++) {
			g = rl[j].split(",");
			pngname = g[1].trim().toLowerCase();
			array[j] = ctx.getResources().getIdentifier("drawable/"+"flag_"+(pngname), null, ctx.getPackageName());
		}

		return array;
	}

	public static int getCountryFlag(Activity ctx, int item) {

		String[] rl = ctx.getResources().getStringArray(R.array.CountryCodes);

		String[] g = rl[item].split(",");

		String pngname = g[1].trim().toLowerCase();
		return ctx.getResources().getIdentifier("drawable/"+"flag_"+(pngname), null, ctx.getPackageName());
	}
	public static int getCountryFlag(Activity ctx, String item) {
		int flag = 0;
		String str = "";
		String[] rl = ctx.getResources().getStringArray(R.array.CountryCodes);
		String[] g = new String[rl.length];
		for ( int i = 0 ; i < rl.length ; i++) {
			if(item.equals(rl[i].split(",")[0])){
				str = rl[i].split(",")[1];
				break;
			}
		}
		// The first field must equal item exactly; with no match the result is 0, the same value
		// getIdentifier gives for a missing drawable.
		return str.equals("") ? flag: ctx.getResources().getIdentifier("drawable/"+"flag_"+(str.trim().toLowerCase()), null, ctx.getPackageName());
	}
	public static String getCountryZipCode(Context ctx, int item) {

		String[] rl = ctx.getResources().getStringArray(R.array.CountryCodes);

		String[] g = rl[item].split(",");

		return g[0];
	}

	public static String getCountryName(Context ctx, int item) {

		String[] rl = ctx.getResources().getStringArray(R.array.CountryCodes);
		ArrayList<String> country = new ArrayList<String>(Arrays.asList(rl));
		// A trailing "Country" entry is appended, so an item equal to the resource length returns
		// the placeholder "Country" instead of failing; any entry without a comma also yields it.
		country.add("Country");
		rl = new String[country.size()];
		rl = country.toArray(rl);

		String[] g;
		String name;
		if(rl[item].contains(",")) {
			g = rl[item].split(",");
			Locale loc = new Locale("", g[1].trim());
			name = loc.getDisplayCountry(Locale.ENGLISH);
		}else
			name = "Country";
		return name;
	}

	public static String getEngCountryName(Context ctx, int item) {

		String[] rl = ctx.getResources().getStringArray(R.array.CountryCodesFull);

		String[] g = rl[item].split(",");

		return g[1].trim();
	}

	public static String getCountryname(Context ctx, String item) {

		String[] rl = ctx.getResources().getStringArray(R.array.CountryCodes);
		String[] g = null;

		for(String str : rl){
			// Matches by prefix, so the first entry that begins with item wins even when a longer
			// code was meant. The name uses the device's default locale, unlike getCountryName,
			// which uses English.
			if(str.startsWith(item)){
				g = str.split(",");
				break;
			}
		}

		String name;
		if(g != null) {
			Locale loc = new Locale("", g[1].trim());
			name = loc.getDisplayCountry();
		}else
			name = "";
		return name;
	}

	public static String getEngCountryName(Context ctx, String item) {

		String[] rl = ctx.getResources().getStringArray(R.array.CountryCodesFull);

		String[] g = null;
		for(String str : rl){
			if(str.startsWith(item)){
				g = str.split(",");
				break;
			}
		}

		return g != null ? g[1].trim(): "";
	}

	public static String getCountryCodeFromCountryName(Context ctx, String item) {

		String[] rl = ctx.getResources().getStringArray(R.array.CountryCodesFull);

		String[] g = null;
		for(String str : rl){
			// contains matches item anywhere in the entry, including inside the code field, and
			// the first hit is used.
			if(str.contains(item)){
				g = str.split(",");
				break;
			}
		}
		return g != null ? g[0].trim(): "";
	}

	public static String getShort(Context ctx, String country){
		String[] rl = ctx.getResources().getStringArray(R.array.CountryCodesShortFull);

		String[] g = null;
		for(String str : rl){
			if(str.contains(country)){
				g = str.split(",");
				break;
			}
		}

		return g != null ? g[0].trim(): "";
	}

	public static int getCountryIdFromName(Context ctx, String item) {
		int id = -1;
		String[] rl = ctx.getResources().getStringArray(R.array.CountryCodes);
		for(int i = 0; i < rl.length; i++){
			// Compares against the untrimmed second field, so a space after the comma prevents a
			// match; returns -1 when nothing matches.
			if(item.equals(rl[i].split(",")[1])){
				id = i;
				break;
			}
		}
		return id;
	}
}
