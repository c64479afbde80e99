/*
 * Converts orders between the server's JSON and Order objects. parse reads a received order,
 * delegating nested objects to the place, driver, fare and array parsers held as fields. It reads
 * the start location, then either package data or an end location depending on order type. It also
 * reads status, creation time, fare info chosen by API version, pickup time, driver, cab types and
 * trip figures. asJson builds the full booking request and asPromoJson a smaller request carrying
 * the coupon. Both add the current app version.
 */
package com.synelia.entity.json;

import android.util.Log;

import com.synelia.api.ApiConstants;
import com.synelia.entity.Order;
import com.synelia.fare.ApproximatedFareInfoJsonParser;
import com.synelia.fare.MultiCityFareInfoJsonParser;
import com.synelia.http.HttpHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderJsonParser implements JsonParser<Order> {

    private PlaceJsonParser placeJsonParser;
    private DriverJsonParser driverJsonParser;
    private JsonArrayParser jsonArrayParser;
    private ApproximatedFareInfoJsonParser approximatedFareInfoJsonParser;
    private MultiCityFareInfoJsonParser multiCityFareInfoJsonParser;

    public OrderJsonParser() {
        placeJsonParser = new PlaceJsonParser();
        driverJsonParser = new DriverJsonParser();
        jsonArrayParser = new JsonArrayParser();
        approximatedFareInfoJsonParser = new ApproximatedFareInfoJsonParser();
        multiCityFareInfoJsonParser = new MultiCityFareInfoJsonParser();
    }

    private static final String APP_VERSION = "app_version";
    private static final String PICKUP_TIME_ESTIMATED = "estimated_pickup_time";
    private static final String ARRIVAL_TIME_ESTIMATED = "estimated_arrival_time";
    private static final String DISTANCE = "distance";
    private static final String SYNELIA_MESSAGE = "synelia_message";
    private static final String PICKUP_TIME = "pickup_time";
    private static final String ARRIVAL_TIME = "arrival_time";
    private static final String FAKE_JOB = "fake_job";
    private static final String COST_ESTIMATED = "estimated_cost";
    private static final String DISTANCE_ESTIMATED = "estimated_distance";
    private static final String DURATION_ESTIMATED = "estimated_duration";
    private static final String PICKUP_TIME_REQUESTED = "requested_pickup_time";
    private static final String CAB = "cab";
    private static final String DAY_DIST = "act_day_dist";
    private static final String NIGHT_DIST = "act_night_dist";
    private static final String FARE = "act_total_fare";
    private static final String TIME = "act_str_tot_time";
    private static final String WAIT_TIME = "act_str_tot_wait_time";

    @Override
    public Order parse(JSONObject json) throws JSONException {
        Order order = new Order();
        order.setOrderId(json.getLong("id"));
        order.setStartLocation(placeJsonParser.parse(json.getJSONObject("start_location")));

        // time stays null for point-to-point orders and otherwise holds the day count as text. It
        // is later passed to the multi-city fare parser.
        String time = null;
        if(json.has("order_type")){
            order.setBookingType(json.getString("order_type"));
        }

        // A missing order_type and "p2p" both take the else branch and require end_location. Any
        // other type requires package_type and days, and throws if either is absent.
        if(order.getBookingType() != null && !order.getBookingType().equals("p2p")){
            order.setPackageType(json.getString("package_type"));
            order.setDays(json.getInt("days"));
            time = ""+json.getInt("days");
        }
        else{
            order.setEndLocation(placeJsonParser.parse(json.getJSONObject("end_location")));
        }

        if (json.has("payment_method")) {
            order.setPaymentMethod(json.getString("payment_method"));
        }

        order.setPhone(json.getString("phone"));
        order.setStatus(json.getString("status"));
        if (json.has("sub_status")) {
            order.setSubStatus(Order.SubStatus.findStatusByName(json.getString("sub_status")));
        }
        // created_at itself is required, so getString throws when the key is absent. Only a badly
        // formatted value is tolerated below.
        String dtStart = json.getString("created_at");
        // The quoted 'Z' is matched as a literal character, so the zone is set to UTC. A created_at
        // that does not match leaves the date unset, and the error is only printed.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            Date date = format.parse(dtStart);
            order.setDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An order without api_version is treated as version 0. Version 0 selects the approximated
        // fare parser on the whole order JSON, and any other version the multi-city parser, which
        // also receives time. For example, api_version 2 on an hourly order with days 3 calls
        // multiCityFareInfoJsonParser.parse(json, "3").
        if(json.has("api_version")){
            order.setApi_version(json.getInt("api_version"));
        }
        else{
            order.setApi_version(0);
        }

        if(order.getApi_version() == 0){
            order.setApproximatedFareInfo(approximatedFareInfoJsonParser.parse(json));
        }
        else{
            order.setApproximatedFareInfo(multiCityFareInfoJsonParser.parse(json,time));
            Log.d("FARE","JSON "+json.toString());
        }
        // The estimated duration and distance are read as ints. An absent or null value leaves
        // them unset.
        if (!json.isNull(DURATION_ESTIMATED))
            order.setDurationEstimated(json.getInt(DURATION_ESTIMATED));
        if (!json.isNull(DISTANCE_ESTIMATED))
            order.setDistanceEstimated(json.getInt(DISTANCE_ESTIMATED));

        // Two formats are accepted. A string made only of digits is stored unchanged as a long.
        // Anything else is parsed as an ISO 8601 date-time without milliseconds and stored as
        // epoch seconds.
        if(!json.isNull(PICKUP_TIME_REQUESTED)) {
            if(isNumeric(json.getString(PICKUP_TIME_REQUESTED)))
                order.setRequestedPickupTime(json.getLong(PICKUP_TIME_REQUESTED));
            else{
            	 DateTimeFormatter formatter_new;
                 DateTime datetime;
                 try {
                 	String date_str = json.getString(PICKUP_TIME_REQUESTED);
                 	formatter_new = ISODateTimeFormat.dateTimeNoMillis();
                 	datetime = formatter_new.parseDateTime(date_str);
                 	Log.d("OrderJSONParse: Date ",datetime.toString());
                 	Log.d("OrderJSONParse: Date in milliseconds",""+datetime.getMillis());
                 	// getMillis gives epoch milliseconds, and integer division by 1000 drops the
                 	// remainder. For example, 90500 ms is stored as 90.
                 	order.setRequestedPickupTime(datetime.getMillis()/1000);
                 	Log.d("OrderJSONParse: Order pickuptime",""+order.getRequestedPickupTime());
                 	
                 }catch (Exception e){
                 	// Any failure in the ISO branch only logs the raw string and leaves the
                 	// requested pickup time unset. The order is still returned.
                 	Log.e("OrderJsonParser: Error parsing date: ",json.getString("requested_pickup_time"));
                 }
            }
        }

        // A present cab object goes to DriverJsonParser, whose required keys can make the whole
        // order parse throw.
        if(!json.isNull(CAB)){
            order.setDriver(driverJsonParser.parse(json.getJSONObject(CAB)));
        }

        if(!json.isNull(SYNELIA_MESSAGE)){
            order.setSyneliaMessage(json.getString(SYNELIA_MESSAGE));
        }

        // Both arrays use the string overload of JsonArrayParser, so an unreadable entry is
        // dropped rather than failing the order.
        if(json.has("requested_cab_types")){
            order.setCabTypes(jsonArrayParser.getParsedArray(json.getJSONArray("requested_cab_types")));
        }

        if(json.has("requested_cab_desc")){
            order.setCab_types_desc(jsonArrayParser.getParsedArray(json.getJSONArray("requested_cab_desc")));
        }

        if(json.has("city")){
            order.setCity(json.getString("city"));
        }

        if(json.has("country")){
            order.setCountry(json.getString("country"));
        }

        // The actual trip figures are optional and set only when present and non-null. Day and
        // night distances and the fare are doubles, while total time and waiting time arrive as
        // ready-made strings.
        if(!json.isNull(DAY_DIST)){
            order.setActualDistanceDay(json.getDouble(DAY_DIST));
        }

        if(!json.isNull(NIGHT_DIST)){
            order.setActualDistanceNight(json.getDouble(NIGHT_DIST));
        }

        if(!json.isNull(FARE)){
            order.setActualFare(json.getDouble(FARE));
        }
        if(!json.isNull(TIME)){
            order.setActualTimeTotalStr(json.getString(TIME));
        }
        if(!json.isNull(WAIT_TIME)){
            order.setActualWaitTimeStr(json.getString(WAIT_TIME));
        }

        return order;
    }

    public JSONObject asJson(Order order) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // org.json drops keys whose value is null, so unset fields such as the promotion code are
        // simply not sent.
        jsonObject.put("order_type", order.getBookingType());
        jsonObject.put("phone", order.getPhone());
        jsonObject.put("email", order.getEmailId());
        jsonObject.put("name", order.getName());
        jsonObject.put("promotion_code", order.getPromoCode());
        jsonObject.put("os", order.getOsVersion());
        jsonObject.put("order_mark", order.getOrderMark());
        jsonObject.put("requested_pickup_time", order.getRequestedPickupTime());

        // The card token is sent only when it is neither null nor empty.
        if(order.getCardToken() != null && (!order.getCardToken().equals(""))){
            jsonObject.put("card_token",order.getCardToken());
        }
        jsonObject.put("start_location", placeJsonParser.asJson(order.getStartLocation()));

        // getBookingType must be non-null from here on. end_location is added only for p2p orders
        // that have one, and package type and days only for "hourly", so any other type sends
        // neither.
        if(order.getBookingType().equals("p2p") && order.getEndLocation() != null){
            jsonObject.put("end_location", placeJsonParser.asJson(order.getEndLocation()));
        }

        if(order.getBookingType().equals("hourly")){
            jsonObject.put("package_type", order.getPackageType());
            jsonObject.put("days", order.getDays());
        }

        // requested_cab_types is written on every call here. asPromoJson, by contrast, leaves it
        // out when the list is null.
        jsonObject.put("requested_cab_types", new JSONArray(order.getCabTypes()));
        jsonObject.put(APP_VERSION, ApiConstants.CURRENT_APP_VERSION);
        jsonObject.put("language", HttpHandler.getLanguage());

        return jsonObject;
    }

    /**
     * Each field is added only when non-null, except the app version, which is always added. The
     * code goes under coupon_code rather than the promotion_code key used by asJson.
     */
    public JSONObject asPromoJson(Order order) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if(order.getRequestedPickupTime() != null){
            jsonObject.put("requested_pickup_time", order.getRequestedPickupTime());
        }
        if(order.getStartLocation() != null){
            jsonObject.put("start_location", placeJsonParser.asJson(order.getStartLocation()));
        }
        if(order.getPromoCode() != null){
            jsonObject.put("coupon_code", order.getPromoCode());
        }
        if(order.getCabTypes() != null){
            jsonObject.put("requested_cab_types", new JSONArray(order.getCabTypes()));
        }
        jsonObject.put(APP_VERSION, ApiConstants.CURRENT_APP_VERSION);
        return jsonObject;
    }

    /**
     * Java's \d matches only 0 to 9, and + needs at least one digit. So "1500" passes, while "",
     * "-5" and "12.0" fail and fall through to ISO parsing.
     */
    public boolean isNumeric(String str)
    {
      return Pattern.matches("\\d+", str);
    }
}
