/*
 * Fetches settings from two endpoints by POSTing an empty JSON object and parsing the reply with
 * PropertiesJsonParser. Both methods follow the same steps and differ only in the URL. Checked
 * JSON and IO exceptions are rethrown as RuntimeException with the original cause attached.
 * Callers therefore never receive a partial or null Properties from these methods.
 */
package com.synelia.taxiexchange.api;

import android.util.Log;

import com.google.inject.Inject;
import com.synelia.http.HttpHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesManager {

    @Inject
    private PropertiesJsonParser propertiesJsonParser;
    @Inject private HttpHandler httpHandler;

    public PropertiesManager() {

    }

    /**
     * A reply that is not JSON, or that lacks a field PropertiesJsonParser requires, ends up as a
     * RuntimeException.
     */
    public Properties loadProperties() {
        try {
            JSONObject jsonObject = new JSONObject();
            String responseJsonString = httpHandler.executePost(ApiConnector.API_URL + "customers/load_properties", jsonObject.toString());
            Log.d("PropertiesManager: loadProperties: Json String:", responseJsonString);
            JSONObject responseJsonobject = new JSONObject(responseJsonString);

            return propertiesJsonParser.parse(responseJsonobject);
        } catch(JSONException e) {
            Log.e("PropertiesManager: JSONException", "Failed loading properties");
            throw new RuntimeException("Runtime error during generating json, this should not happen", e);
        } catch(IOException e) {
            Log.e("PropertiesManager: IO Error", "Failed loading properties");
            throw new RuntimeException("IO error, this should not happen", e);
        }
    }


    /**
     * Same steps as loadProperties against customers/booking_settings; it logs under the
     * loadProperties tag, so log lines from the two methods look alike.
     */
    public Properties loadBookingSettings() {
        try {
            JSONObject jsonObject = new JSONObject();
            String responseJsonString = httpHandler.executePost(ApiConnector.API_URL + "customers/booking_settings", jsonObject.toString());
            Log.d("PropertiesManager: loadProperties: Json String:", responseJsonString);
            JSONObject responseJsonobject = new JSONObject(responseJsonString);

            return propertiesJsonParser.parse(responseJsonobject);
        } catch(JSONException e) {
            Log.e("PropertiesManager: JSONException", "Failed loading properties");
            throw new RuntimeException("Runtime error during generating json, this should not happen", e);
        } catch(IOException e) {
            Log.e("PropertiesManager: IO Error", "Failed loading properties");
            throw new RuntimeException("IO error, this should not happen", e);
        }
    }
}
