/*
 * Static, non-final values any class can read or overwrite: the app version, the API and Graph
 * base URLs, flags, and the previous country and city.
 */
package com.synelia.api;

public class ApiConstants {

    public static String CURRENT_APP_VERSION = "37";
    public static String API_URL = "https://staging.cabs.example/";
    public static String FACEBOOK_GRAPH_URL = "https://graph.facebook.com/";
    public static int actived = 0;

    public static boolean duplicate = false;
    public static String previousCountry = "India";
    public static String previousCity = "New Delhi";

}
