/*
 * Wraps a registration id in a JSON object with the single key registration_id.
 */
package com.synelia.entity.json;

import com.synelia.entity.GcmRegistration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the body of POST notifications/customers.
 */
public class GcmRegistrationJsonParser {

    public static final String REGISTRATION_ID = "registration_id";

    public JSONObject toJson(GcmRegistration registration) throws JSONException {
        JSONObject json = new JSONObject();
        // In org.json, put with a null value removes the key, so a null id yields {}.
        json.put(REGISTRATION_ID, registration.getRegistrationId());
        return json;
    }
}
