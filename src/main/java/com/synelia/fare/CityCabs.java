/*
 * Indexes cab fare types by country and city. addCityCountryCab records a country, the city under
 * it, and the cab type under the key country + "#" + city, and the lookups read those maps back.
 * Countries and cities are deduplicated, but cab types are not.
 */
package com.synelia.fare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityCabs implements Serializable {
	
	List<String> countries = new ArrayList<String>();
	
	/**
	 * Stored lists are cast to ArrayList when read, so maps passed to the setters must hold
	 * ArrayList values.
	 */
	HashMap<String,List<String>> cities = new HashMap<String,List<String>>();
	
	HashMap<String,List<ApproximatedFareForType>> cabTypes = new HashMap<String,List<ApproximatedFareForType>>();
	
	public List<String> getCountries() {
		return countries;
	}
	public void setCountries(List<String> countries) {
		this.countries = countries;
	}
	public HashMap<String, List<String>> getCities() {
		return cities;
	}
	public void setCities(HashMap<String, List<String>> cities) {
		this.cities = cities;
	}
	public HashMap<String, List<ApproximatedFareForType>> getCabTypes() {
		return cabTypes;
	}
	public void setCabTypes(
			HashMap<String, List<ApproximatedFareForType>> cabTypes) {
		this.cabTypes = cabTypes;
	}
	
	public void addCountry(String country){
		if(!countries.contains(country)){
			countries.add(country);
		}
	}
	
	public void addCity(String country,String city){
		ArrayList<String> cityList = (ArrayList<String>)cities.get(country);
		if(cityList == null){
			cityList = new ArrayList<String>();
			cities.put(country, cityList);
		}
		if(!cityList.contains(city)){
			cityList.add(city);
		}
	}
	
	public void addCabTypes(String country,String city,ApproximatedFareForType cabType){
		// Uses the same key format as the lookups below: country "A" and city "B" give the key
		// "A#B".
		ArrayList<ApproximatedFareForType> cabTypesList = (ArrayList<ApproximatedFareForType>)cabTypes.get(country+"#"+city);
		if(cabTypesList == null){
			cabTypesList = new ArrayList<ApproximatedFareForType>();
			cabTypes.put(country+"#"+city, cabTypesList);
		}
		// There is no duplicate check, so adding the same type twice lists it twice.
		cabTypesList.add(cabType);		
	}
	
	public void addCityCountryCab(String country,String city,ApproximatedFareForType cabType){
		addCountry(country);
		addCity(country,city);
		addCabTypes(country,city,cabType);
		
	}
	
	/**
	 * Returns the stored list itself, or null for an unknown country.
	 */
	public List<String> getCityList(String country){
		return (ArrayList<String>)cities.get(country);		
	}
	
	public List<ApproximatedFareForType> getCabTypes(String country,String city){
		return (ArrayList<ApproximatedFareForType>)cabTypes.get(country+"#"+city);
	}
	
	/**
	 * Concatenates every country's city list, so a city listed under two countries appears twice.
	 * The order follows HashMap iteration.
	 */
	public List<String> getCityList(){
		Object keys[] = cities.keySet().toArray();
		ArrayList<String> mainList = new ArrayList<String>();
		for(int i=0; i < keys.length; i++){			
			ArrayList<String> list= (ArrayList<String>)cities.get(keys[i]);
			mainList.addAll(list);
		}
		return mainList;
	}
	
	/**
	 * When several countries list the city, the last one met in HashMap iteration order wins. When
	 * none does, the key becomes "null#" plus the city.
	 */
	public List<ApproximatedFareForType> getCabTypes(String city){
		Object keys[] = cities.keySet().toArray();
		String country = null;
		for(int i=0; i < keys.length; i++){
			ArrayList<String> list= (ArrayList<String>)cities.get(keys[i]);
			if(list.contains(city)){
				country = (String)keys[i];
			}
		}
		return (ArrayList<ApproximatedFareForType>)cabTypes.get(country+"#"+city);
	}

}
