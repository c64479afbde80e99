/*
 * Unit tests for PropertiesJsonParser on hand-written JSON. Mixed cab types come out as strings,
 * allow_multiple_bookings 1 maps to Properties.MULTIPLE, and an absent places key yields null.
 * JSON without allow_multiple_bookings must throw JSONException.
 */
package com.synelia.taxiexchange.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertiesJsonParserTest {

    @Test
    public void parsesCabTypesAsStringsAndLeavesMissingPlacesKeyNull() throws Exception {
        Properties p = new PropertiesJsonParser().parse(new JSONObject(
                "{\"default_cab_types\":[\"mini\",7],\"allow_multiple_bookings\":1,\"asap_time_lag\":15}"));
        // The numeric entry 7 is turned into the string "7", in its original position.
        assertEquals(Arrays.asList("mini", "7"), p.getDefaultCabTypes());
        assertEquals(Properties.MULTIPLE, p.allowMutipleCabBookings());
        assertEquals(15, p.getAsapMinTimeLag());
        assertNull(p.getGooglePlacesKey());
    }

    @Test(expected = JSONException.class)
    public void missingRequiredKeyThrows() throws Exception {
        // This JSON differs from the first test's only by lacking allow_multiple_bookings, so that
        // key is the one treated as required.
        new PropertiesJsonParser().parse(new JSONObject("{\"default_cab_types\":[],\"asap_time_lag\":15}"));
    }
}
