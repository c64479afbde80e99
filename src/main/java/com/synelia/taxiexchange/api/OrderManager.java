/*
 * Builds order-related requests as JSON: fare estimates, order lists and lookup, cancellation,
 * location updates, cancel reasons, submission, coupon checks and destination changes. Each
 * request is sent synchronously through the injected HttpHandler. Replies become entity objects
 * via injected parsers or parsers created inside the method. The methods are independent of each
 * other. The one piece of shared state they read is the static HttpHandler.statusCode, which
 * validatePromoCode checks right after its own POST.
 */
package com.synelia.taxiexchange.api;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.m4b.maps.model.LatLng;
import com.google.inject.Inject;
import com.synelia.entity.Order;
import com.synelia.entity.Place;
import com.synelia.entity.PromoCodes;
import com.synelia.entity.Reason;
import com.synelia.entity.json.JsonArrayParser;
import com.synelia.entity.json.OrderJsonParser;
import com.synelia.entity.json.PlaceJsonParser;
import com.synelia.entity.json.PromoCodeJsonParser;
import com.synelia.fare.ApproximatedFareInfo;
import com.synelia.fare.MultiCityFareInfoJsonParser;
import com.synelia.http.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager {

    @Inject private JsonArrayParser<Order> ordersArrayParser;
    @Inject private OrderJsonParser orderJsonParser;
    @Inject private HttpHandler httpHandler;
    @Inject private MultiCityFareInfoJsonParser multiCityFareInfoJsonParser;
    @Inject private PreOrderJsonParser preOrderJsonParser;

    /**
     * Always sends order_type and start_location. end_location is sent for "p2p", and for "hourly"
     * only when one is set; hourly also adds package_type and days. For example, an hourly
     * PreOrder whose days was never set sends days 1 through getDays. onlyFares is forwarded only
     * when TextUtils.isEmpty is false, so null and "" are treated alike.
     */
    public ApproximatedFareInfo getApproximatedOrderData(PreOrder approxOrder, String onlyFares)
            throws IOException, JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("order_type", approxOrder.getBookingType());
        PlaceJsonParser placeJsonParser = new PlaceJsonParser();
        jsonObject.put("start_location", placeJsonParser.asJson(approxOrder.getStartLocation()));
        // The booking type must be non-null, since equals is called on it.
        if(approxOrder.getBookingType().equals("p2p")) {
            jsonObject.put("end_location", placeJsonParser.asJson(approxOrder.getEndLocation()));
        }
        if(approxOrder.getBookingType().equals("hourly")) {
            jsonObject.put("package_type", approxOrder.getPackageType());
            jsonObject.put("days", approxOrder.getDays());
            if(approxOrder.getEndLocation() != null) {
                jsonObject.put("end_location", placeJsonParser.asJson(approxOrder.getEndLocation()));
            }
        }
        if(!TextUtils.isEmpty(onlyFares)){
            jsonObject.put("only_fares", onlyFares);
        }
        Log.d("jsonObjectresult",onlyFares+"/"+jsonObject.toString());
        String jsonString = httpHandler.executePost(ApiConnector.API_URL + "services/multi_order_fare", jsonObject.toString());
        Log.i("OrderManager", "getApproximatedOrderData jsonString=" + jsonString);

        // The comparison is against the exact raw reply text, so any other spacing or key order in
        // an error reply would be handed to the fare parser instead.
        if(jsonString.equals("{\"error\":\"area isn't supported\"}")) {
            return null;
        }

        return multiCityFareInfoJsonParser.parse(new JSONObject(jsonString));
    }

    public List<Order> getOrders() throws IOException, JSONException {
        final JSONArray jsonArray = httpHandler.getJSONArrayFromWebservice(ApiConnector.API_URL + "customers/orders");
        return ordersArrayParser.getParsedArray(jsonArray, orderJsonParser);
    }

    /**
     * Differs from getOrders only by the template=minim query; both replies go through the same
     * OrderJsonParser.
     */
    public List<Order> getOrdersMini() throws IOException, JSONException {
        final JSONArray jsonArray = httpHandler.getJSONArrayFromWebservice(ApiConnector.API_URL + "customers/orders?template=minim");
        return ordersArrayParser.getParsedArray(jsonArray, orderJsonParser);
    }

    public Order getOrderById(long id) throws IOException, JSONException {
        JSONObject jsonObject = httpHandler.getJSONFromWebservice(ApiConnector.API_URL + "orders/" + id);
        Log.d("jsonreply", String.valueOf(jsonObject));
        return orderJsonParser.parse(jsonObject);
    }

    /**
     * Any JSONException inside the try yields null, whether unrated_order is missing or the parser
     * rejects its content; IOException still propagates.
     */
    public Order getUnratedOrder() throws IOException, JSONException {

        Order unratedOrder = null;
        try {
            JSONObject jsonObject = httpHandler.getJSONFromWebservice(ApiConnector.API_URL + "customers/orders/unrated")
                    .getJSONObject("unrated_order");
            unratedOrder = orderJsonParser.parse(jsonObject);
        }catch (JSONException e) {
            // no unrated order in the response
        }

        return unratedOrder;
    }

    /**
     * reasonId must be non-null. When it is empty, the PUT is sent with a null body. The free-text
     * message is added only when reason is non-null and non-empty.
     */
    public void cancelOrder(long orderId, String reasonId, String reason) throws IOException, JSONException {

        String cancelingMsg = null;

        if(!reasonId.equals("")) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cancel_reason_id", reasonId);
            if(reason != null && !reason.equals("")){
                jsonObject.put("cancel_reason_message", reason);
            }
            cancelingMsg = jsonObject.toString();
        }

        httpHandler.executePut(ApiConnector.API_URL +"customers/orders/" + orderId + "/cancel", cancelingMsg);
    }

    public void updateOrderDestination(long orderId, String endLocation) {

    }

    public String sendLocation(LatLng Actuallocation)
            throws JSONException, IOException {

        JSONObject jsonObject = new JSONObject();
        // Coordinates are sent as integer microdegrees, truncated toward zero: 12.5 becomes
        // 12500000 and -0.1234567 becomes -123456.
        jsonObject.put("latitude", (int)(Actuallocation.latitude * 1E6));
        jsonObject.put("longitude", (int)(Actuallocation.longitude * 1E6));

        String putUrl = ApiConnector.API_URL +"customers/location";
        // The raw body returned by executePutResponce is passed back to the caller unchanged.
        String res = httpHandler.executePutResponce(putUrl, jsonObject.toString());
        Log.e("reali_loc",putUrl+ " "+jsonObject.toString()+ " "+ res +"_");
        return res;
    }

    public List<Reason> getReasons() throws IOException, JSONException {
        JSONArray jsonArray = httpHandler.getJSONArrayFromWebservice(ApiConnector.API_URL + "customers/orders/cancel_reasons");
        List<Reason> list_reasons = new ArrayList<Reason>();

        // Each element must carry string "id" and "title", or getString throws JSONException and
        // no list is returned; with a one-element array that single reason is the commentable one.
        for(int i=0; i< jsonArray.length(); i++){
            String id = jsonArray.getJSONObject(i).getString("id");
            String title = jsonArray.getJSONObject(i).getString("title");
            // only the last reason accepts a free-text comment
            boolean is_commentable = (i == jsonArray.length() - 1) ? true : false;

            list_reasons.add(new Reason(id, title, is_commentable));

        }
        return list_reasons;
    }
    /**
     * payment must be non-null; a non-empty value is appended unencoded as the card_token query
     * parameter. The new order id is read from the reply, and getLong throws JSONException if it
     * is absent.
     */
    public long submitNewOrder(Order order, String payment) throws IOException, JSONException {
        OrderJsonParser orderJsonParser = new OrderJsonParser();
        JSONObject json = new JSONObject();
        json.put("order", orderJsonParser.asJson(order));
        String jsonString;
        if(!payment.equals("")) {
            jsonString = httpHandler.executePost(ApiConnector.API_URL + "orders/multi_city_save?card_token="+payment, json.toString());
        } else {
            jsonString = httpHandler.executePost(ApiConnector.API_URL + "orders/multi_city_save", json.toString());
        }
        return new JSONObject(jsonString).getLong("id");
    }

    /**
     * Returns null when the status is not 200, when the reply has "error", or when the coupon's
     * categories are missing or exclude the order's first cab type. The order needs at least one
     * cab type, or get(0) throws.
     */
    public PromoCodes validatePromoCode(Order order) throws IOException, JSONException {
        OrderJsonParser orderJsonParser = new OrderJsonParser();
        JSONObject json = orderJsonParser.asPromoJson(order);
        String jsonString;
        jsonString = httpHandler.executePost(ApiConnector.API_URL + "orders/check_coupon", json.toString());
        Log.e("OrderManager","jsonString=" + jsonString);

        PromoCodeJsonParser promoCodeJsonParser;
        PromoCodes promoCodes = null;
        String selectedCabtype = order.getCabTypes().get(0);

        if(HttpHandler.statusCode == 200) {
            JSONObject jsonObject = new JSONObject(jsonString);
            if(jsonObject.has("error")){
                promoCodes = null;
            }
            else {
                promoCodeJsonParser = new PromoCodeJsonParser();
                promoCodes = promoCodeJsonParser.parse(jsonObject);
                // Example: with categories ["sedan","van"], an order whose first cab type is "van"
                // keeps the coupon, while "suv" gets null.
                if(promoCodes.getCab_categories() == null || !promoCodes.getCab_categories().contains(selectedCabtype)){
                    promoCodes = null;
                }
            }
        }

        return promoCodes;
    }

    /**
     * Posts the new end location with the order id as a query parameter; the reply is ignored, so
     * only exceptions signal failure.
     */
    public void updateOrderDestination(long orderId, Place endlocation) throws JSONException, IOException {
        PlaceJsonParser placeJsonParser = new PlaceJsonParser();
        JSONObject json = new JSONObject();
        json.put("end_location", placeJsonParser.asJson(endlocation));
        httpHandler.executePost(ApiConnector.API_URL + "orders/update_destination?id="+ orderId, json.toString());
    }
}
