/*
 * Turns one cab-location JSON object into a SingleCabLocation. It reads optional coordinates,
 * availability status, id and image id, and a required cab type. Absent optional keys leave the
 * matching fields unset, except the status, which gets a default.
 */
package com.synelia.entity.json;

import com.synelia.entity.MapCoordinates;
import com.synelia.entity.SingleCabLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class CabLocationJsonParser implements JsonParser<SingleCabLocation> {

    public static final String CURRENT_LOCATION = "current_location";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String TYPE = "cab_type";
    public static final String AVAILABILITY_STATUS = "current_status";

    @Override
    public SingleCabLocation parse(JSONObject json) throws JSONException {
        SingleCabLocation singleCabLocation = new SingleCabLocation();

        // isNull is true both when the key is absent and when it holds JSON null, so either case
        // leaves the coordinates unset.
        if(!json.isNull(CURRENT_LOCATION)){
            JSONObject jsonCoords = json.getJSONObject(CURRENT_LOCATION);
            MapCoordinates mapCoordinates = new MapCoordinates();
            //multiplying by 10^-6 because latitude and longitude are sent as integer (* 10^6) from server
            mapCoordinates.setLatitude(jsonCoords.getInt(LATITUDE) / Math.pow(10, 6));
            // Dividing the int by the double from Math.pow gives a double, so no digits are lost.
            // For example, 12345678 becomes 12.345678.
            mapCoordinates.setLongitude(jsonCoords.getInt(LONGITUDE) / Math.pow(10, 6));

            singleCabLocation.setCoordinates(mapCoordinates);
        }

        // has is used here, not isNull, so the default is applied only when the key is missing
        // altogether.
        if(json.has(AVAILABILITY_STATUS))
            singleCabLocation.setAvailabilityStatus(json.getString(AVAILABILITY_STATUS));
        else
            singleCabLocation.setAvailabilityStatus("1"); //if this key doesn't exists, by default set the status to available

        if(json.has("id")) {
            singleCabLocation.setCabId(json.getInt("id"));
        }
        if(json.has("image_id")){
            singleCabLocation.setImage_id(json.getInt("image_id"));
        }

        // cab_type is required. getString throws JSONException when it is missing, and the whole
        // parse then fails.
        singleCabLocation.setType(json.getString(TYPE));

        return singleCabLocation;
    }
}
