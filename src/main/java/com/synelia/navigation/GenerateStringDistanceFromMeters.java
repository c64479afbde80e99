package com.synelia.navigation;

import java.util.Locale;

/**
 * Formats a distance for display: whole metres below one kilometre ("850 m"), else kilometres
 * with one decimal ("1.2 km").
 */
public class GenerateStringDistanceFromMeters {

    public String generateFromMeters(int meters) {
        if (meters < 1000) {
            return meters + " m";
        }
        return String.format(Locale.US, "%.1f km", meters / 1000f);
    }
}
