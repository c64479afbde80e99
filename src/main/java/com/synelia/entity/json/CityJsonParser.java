package com.synelia.entity.json;

/**
 * The city parser CityListFromServer has injected; the city list arrives as plain names.
 */
public class CityJsonParser {
}
