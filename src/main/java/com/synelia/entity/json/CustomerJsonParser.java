/*
 * Converts between Customer objects and the JSON exchanged with the server. parse reads only
 * email, phone and name, and all three are required. toJSON builds the outgoing object. Most
 * fields are written only when set, while email, app version, the OS tag and the device's Android
 * ID are always added. The Android ID lookup goes through the injected Context, so toJSON only
 * works on an instance whose context has been injected.
 */
package com.synelia.entity.json;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.synelia.api.ApiConstants;
import com.synelia.entity.Customer;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerJsonParser implements JsonParser<Customer> {

    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String USERNAME = "username";
    public static final String COUNTRY_CODE = "country_code";
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String PASSWORD = "password";
    public static final String DEFAULT_PM = "default_payment_method";
    public static final String FB_ID = "facebook_id";
    public static final String HOME_ADDR = "home_address";
    public static final String WORK_ADDR = "work_address";
    public static final String OS = "os";
    public static final String DEVICE_ID = "device_id";
    public static final String ANDROID = "android";
    public static final String APP_VERSION = "app_version";
    public static final String REFERRAL_CODE = "referral_code";
    public static final String MLOG = "mlog";
    public static final String GOOGLE_ID = "google_id";
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";
    public static final String INVITE_CODE = "invite_code";
    public static final String OAUTH_ID = "oauth_id";
    public static final String OAUTH_TYPE = "oauth_type";
    public static final String OAUTH_TOKEN = "oauth_token";

    /**
     * Filled in by the Guice injector, not by a constructor. It stays null on an instance created
     * with new, and toJSON then fails at the Settings lookup.
     */
    @Inject
    private Context context;

    @Override
    public Customer parse(JSONObject json) throws JSONException {
        Customer customer = new Customer();
        customer.setEmail(json.getString(EMAIL));
        customer.setPhone(json.getString(PHONE));
        customer.setName(json.getString(NAME));
        return customer;
    }

    public JSONObject toJSON(Customer customer) throws JSONException {
        JSONObject json = new JSONObject();
        if (customer.getName() != null)
            json.put(NAME, customer.getName());
        if (customer.getPhone() != null)
            json.put(PHONE, customer.getPhone());
        if (customer.getDefault_payment_method() != null)
            json.put(DEFAULT_PM, customer.getDefault_payment_method());
        // Email is put unconditionally. With org.json, putting a null value removes the key, so a
        // null email is left out rather than sent as null.
        json.put(EMAIL, customer.getEmail());
        // The app version constant is added on every call, whatever the customer holds.
        json.put(APP_VERSION, ApiConstants.CURRENT_APP_VERSION);
        // The referral code uses TextUtils.isEmpty, so an empty string is skipped too. The other
        // optional fields are skipped only when null, so an empty value for them is still sent.
        if (!TextUtils.isEmpty(customer.getReferralCode())) {
            json.put(REFERRAL_CODE, customer.getReferralCode());
        }
        if (customer.getInviteCode() != null) {
            json.put(INVITE_CODE, customer.getInviteCode());
        }
        if (customer.getCountry() != null){
            json.put(COUNTRY,customer.getCountry());
        }
        if (customer.getCountryCode() != null){
            json.put(COUNTRY_CODE,customer.getCountryCode());
        }
        if (customer.getPass() != null){
            json.put(PASSWORD, customer.getPass());
        }
        if(customer.getFb_id()!=null){
            json.put(FB_ID,customer.getFb_id());
        }
        if(customer.getGoogle_id()!=null){
            json.put(GOOGLE_ID,customer.getGoogle_id());
        }

        if (customer.getHomeAddress() != null) {
            json.put(HOME_ADDR, customer.getHomeAddress());
        }
        if (customer.getWorkAddress() != null) {
            json.put(WORK_ADDR, customer.getWorkAddress());
        }

        // The OS key always carries the literal android tag.
        json.put(OS, ANDROID);

        // ANDROID_ID may be null. Putting null leaves device_id out of the object, and the log
        // line only records which case happened.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(android_id!=null){
            Log.d("CustomerJsonParser: ",android_id);
        }else{
            Log.d("CustomerJsonParser: ","Device ID not found");
        }
        json.put(DEVICE_ID, android_id);

        // The three OAuth values are sent together or not at all. If any one is null, none of them
        // is written, so this method never emits a partial set.
        if(customer.getOauthId() != null && customer.getOauthType() !=null && customer.getOauthToken() != null){
            json.put(OAUTH_ID,customer.getOauthId());
            json.put(OAUTH_TYPE,customer.getOauthType());
            json.put(OAUTH_TOKEN,customer.getOauthToken());
        }

        return json;
    }
}
