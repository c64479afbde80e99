/*
 * Builds a Driver from a cab JSON object, such as the cab object OrderJsonParser finds inside an
 * order. Name, id, phone, cab type, car and registration number are required, and getString or
 * getLong throws JSONException when one is missing. The remaining values are optional and tested
 * with isNull, so an absent key and a JSON null are both skipped. Start hours, phone code and
 * currency come from a nested cab_category_type object, not from the top level.
 */
package com.synelia.entity.json;

import com.synelia.entity.Driver;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverJsonParser implements JsonParser<Driver> {

    public static final String NAME = "name";
    private static final String ID = "id";
    private static final String PHONE = "phone";
    private static final String CAB_TYPE = "cab_type";
    private static final String CAR = "car";
    private static final String REGISTRATION_NUMBER = "registration_number";
    public static final String CAB_CATEGORY_TYPE = "cab_category_type";
    public static final String DISPLAY_CATEGORY_NAME = "display_category_name";
    public static final String START_DAY_HR = "start_day_hr";
    public static final String START_NIGHT_HR = "start_night_hr";
    public static final String COUNTRY_PHONE_CODE = "country_phone_code";
    public static final String CURRENCY = "currency";
    public static final String SMS_BASED = "sms_based";
    public static final String INACTIVE = "inactive";
    public static final String COMPANY_NAME = "company_name";
    public static final String IMAGE_LINK = "driver_img_link";

    @Override
    public Driver parse(JSONObject json) throws JSONException {
        Driver driver = new Driver();
        driver.setName(json.getString(NAME));
        // The JSON id is read as a long and stored as the cab id.
        driver.setCabId(json.getLong(ID));
        driver.setPhone(json.getString(PHONE));
        driver.setCabType(json.getString(CAB_TYPE));
        driver.setCar(json.getString(CAR));
        driver.setRegistration(json.getString(REGISTRATION_NUMBER));
        // sms_based and inactive are integer flags read with getInt. A non-numeric value throws.
        if(!json.isNull(SMS_BASED))
            driver.setSmsBased(json.getInt(SMS_BASED));
        if(!json.isNull(INACTIVE))
            driver.setInactive(json.getInt(INACTIVE));

        // The nested object is entered only when present and non-null. Inside it, each key is
        // again optional, so a partial category sets only the fields it contains.
        if(!json.isNull(CAB_CATEGORY_TYPE)) {
            JSONObject jsonCat = json.getJSONObject(CAB_CATEGORY_TYPE);
            if(!jsonCat.isNull(DISPLAY_CATEGORY_NAME))
                driver.setDisplayCategoryName(jsonCat.getString(DISPLAY_CATEGORY_NAME));

            if(!jsonCat.isNull(START_DAY_HR))
                driver.setStartDayHr(jsonCat.getInt(START_DAY_HR));

            if(!jsonCat.isNull(START_NIGHT_HR))
                driver.setStartNightHr(jsonCat.getInt(START_NIGHT_HR));

            if(!jsonCat.isNull(COUNTRY_PHONE_CODE))
                driver.setCountryPhoneCode(jsonCat.getString(COUNTRY_PHONE_CODE));

            if(!jsonCat.isNull(CURRENCY))
                driver.setCurrency(jsonCat.getString(CURRENCY));
        }

        // The company name and image link sit at the top level, not in the category object, and
        // are copied unchanged when present.
        if(!json.isNull(COMPANY_NAME)){
            driver.setCompanyName(json.getString(COMPANY_NAME));
        }

        if(!json.isNull(IMAGE_LINK)){
            driver.setDriverImageLink(json.getString(IMAGE_LINK));
        }

        return driver;
    }
}
