/*
 * Builds a Place from an Android Address plus a latitude and longitude passed in separately. The
 * coordinates go into a new MapCoordinates, the description comes from the address lines, and the
 * country name and locality become the user's current country and city.
 */
package com.synelia.addresses;

import android.location.Address;

import com.synelia.entity.Customer;
import com.synelia.entity.MapCoordinates;
import com.synelia.entity.Place;

public class AddressToPlaceConverter {


	public Place addressToPlace(Address address, double lati, double longi) {


		Place place = new Place();
		Customer c = new Customer();
		MapCoordinates pickupCoordinates = new MapCoordinates();
		pickupCoordinates.setLatitude(lati);
		pickupCoordinates.setLongitude(longi);
		place.setMapCoordinates(pickupCoordinates);
		String description = address.getAddressLine(0);
		if (address.getMaxAddressLineIndex() > 1) {
			description += ", " + address.getAddressLine(1);
		}
		String userCurrentCountry = address.getCountryName();
		String userCurrentCity = address.getLocality();
		place.setDescription(description);
		place.setUserCurrentCity(userCurrentCity);
		place.setUserCurrentCountry(userCurrentCountry);
		return place;
	}

}
