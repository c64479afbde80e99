package com.synelia.entity;

/**
 * A served city: the element type of CityListFromServer's array parser.
 */
public class City {
}
