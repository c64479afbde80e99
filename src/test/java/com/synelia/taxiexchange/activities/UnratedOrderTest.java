/*
 * Moves an order through accepted, started and finished on the test server without registering for
 * pushes. It then opens the main screen, which must start RateDriver for that order. Sending with
 * no stars must show a toast and store nothing, and the close button must finish the rating
 * screen.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.synelia.entity.Order;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.TripTest;

public class UnratedOrderTest extends TripTest {

    /** A trip that ended without its push: the main screen finds it unrated and asks for stars. */
    @Test
    public void mainScreenOpensRatingOfAnUnratedTripAndStarsAreRequired() throws Exception {
        JSONObject account = signedIn("unrated1@trip.example", "+971501800001");
        long id = book(account);
        server.dispatch(id, "accepted");
        server.dispatch(id, "started");
        server.dispatch(id, "finished");
        Robolectric.buildActivity(DestinationActivity.class).setup();
        RateDriver rate = open(RateDriver.class);
        // The started intent carries the order as the "order" parcel, and its id must be the one
        // just booked.
        assertEquals(id, ((Order) started(RateDriver.class.getName()).getParcelableExtra("order")).getOrderId());
        assertEquals(get(account, "orders/" + id).getJSONObject("cab").getString("name"), ((TextView) rate.findViewById(R.id.driver_name)).getText().toString());
        rate.findViewById(R.id.btn_send).performClick();
        // No stars have been set, so sending is refused with the rate_dr toast.
        assertEquals(rate.getString(R.string.rate_dr), ShadowToast.getTextOfLatestToast());
        // The pause gives any request time to reach the server before the test checks that no
        // rating was stored.
        settle(500);
        assertFalse(get(account, "orders/" + id).has("rating"));
        // Even without a push, the finished notice is still expected in the inbox.
        assertEquals(true, inbox().contains("Booking " + id + " finished"));
        rate.findViewById(R.id.rating_close).performClick();
        assertEquals(true, rate.isFinishing());
    }
}
