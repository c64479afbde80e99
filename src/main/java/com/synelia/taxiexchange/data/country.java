/*
 * Pairs a country name, fixed at construction, with a list of city names that stays null until
 * setCities_list is called.
 */
package com.synelia.taxiexchange.data;

import java.util.List;

public class country {
    private String name;
    private List<String> cities_list;

    public country(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getCities_list() {
        return cities_list;
    }

    public void setCities_list(List<String> cities_list) {
        this.cities_list = cities_list;
    }
}
