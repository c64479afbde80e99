/*
 * String keys for intent extras and stored values, request and result codes, country dialing-code
 * prefixes with matching support email addresses, and colour strings, kept as interface constants
 * so any class can read them by name. Nested interfaces give preference and messaging keys their
 * own namespace.
 */
package com.synelia;

public interface Constants {

    String CAB_DETAILS = "cab_details";
    String COUNTRY_CODE = "country_code";
    String MOBILE_NUMBER_WO_CC = "mobile_number_wo_cc";
    String EXTRA_MOBILE_NUMBER = "mobile_number";
    String SYNELIA_LINK = "http://www.cabs.example/";
    String EXTRA_AUTH_CODE = "auth_code";
    String EXTRA_REQUEST_CODE = "request_code";
    String TAG_VERIFICATION = "SMS Verification";
    String NAME = "name";
    String PHONE = "phone";
    String INVITE_CODE = "invite_code";
    String EMAIL = "email";
    String ORDER_ID = "order_id";
    String PICKUP_TIME = "pickup_time";
    String ORDER = "order";
    String PACKAGE_TYPE = "package_type";
    String PARENT_SOURCE = "parent_source";
    String CUSTOMER_SIGNUP = "customer_signup";
    String CUSTOMER_UPDATE = "customer_update";


    /**
     * Geocoding error codes, one for the pickup side and one for the destination, so a failure can
     * be reported against the right field.
     */
    int ERROR_GEOCODING_SERVICE_PICKUP = 23;
    int ERROR_GEOCODING_SERVICE_DESTINATION = 24;

    String DESTINATION_PLACE = "destination_address";
    String PICKUP_PLACE = "pickup_address";

    /**
     * Dialing-code prefixes paired by name with the support addresses below; nothing here links
     * them, so callers must match them up.
     */
    String MALAYSIA_COUNTRY_CODE = "+6";
    String SAUDI_COUNTRY_CODE = "+966";
    String AZB_COUNTRY_CODE = "+994";
    String SAUDI_EMAIL_ADDRESS = "care.saudi@cabs.example";
    String AZB_EMAIL_ADDRESS = "destek@cabs.example";
    String MALAYSIA_EMAIL_ADDRESS = "care@cabs.example";
    String DEFAULT_EMAIL_ADDRESS = "care@cabs.example";

    String DISTANCE = "distance";
    String PROMO_CODE = "promo_code";

    /**
     * ARGB hex colour strings in the form Color.parseColor accepts; both buttons share one value.
     */
    String forward_button_color = "#ffec0000";
    String negative_button_color = "#ffec0000";

    String DRIVER_REFERRAL = "driver_referral";

    interface Preferences {
        String EXTRA_GOOGLE_PLACES_KEY = "google_places_key";
    }

    interface Gcm {
        String SENDER_ID = "YOUR_GCM_SENDER_ID";
    }

    /**
     * REQUEST_TYPE_ADDRESS is a request code, while RESULT_SUCCESS and RESULT_FAILURE are result
     * values that callers compare against.
     */
    int REQUEST_TYPE_ADDRESS = 12345;
    int RESULT_FAILURE = 2;
    int RESULT_SUCCESS = 1;
    String EXTRA_RESULT_RECEIVER = "result_receiver";

}
