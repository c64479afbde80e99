/*
 * Tests the order history screen against the backend. One user gets an accepted order and a
 * canceled one, and the list must show both, newest first, with tracking opened only for the
 * upcoming order. A user with no orders sees the no_bookings view, whose button starts
 * DestinationActivity.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.TripTest;
import com.synelia.taxiexchange.ui.tracking.TrackingActivity;

public class AccountSettingsActivityTest extends TripTest {

    @Test
    public void historyListsOrdersAndOpensTrackingOfAnUpcomingOne() throws Exception {
        JSONObject account = signedIn("history1@trip.example", "+971501700001");
        long upcoming = book(account);
        server.dispatch(upcoming, "accepted");
        long canceled = book(account);
        server.dispatch(canceled, "canceled");
        TimeZone zone = TimeZone.getDefault();
        // The screen is built and loaded in a zone four hours ahead of UTC. The finally block
        // restores the old default even if the wait fails, so later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dubai")); // a device outside UTC
        AccountSettingsActivity history;
        final ListView list;
        try {
            history = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
            list = (ListView) history.findViewById(android.R.id.list);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Polls until the adapter exists and holds exactly the two booked orders.
                    return list.getAdapter() != null && list.getAdapter().getCount() == 2;
                }
            });
        } finally {
            TimeZone.setDefault(zone);
        }
        com.synelia.entity.Order last = (com.synelia.entity.Order) list.getAdapter().getItem(0);
        assertEquals(canceled, last.getOrderId());
        // A gap of more than 60 s from now would show that the booking time was shifted by a zone
        // offset, such as four hours.
        assertTrue(last.getDate().toString(), Math.abs(System.currentTimeMillis() - last.getDate().getTime()) < 60000); // booked just now
        // Row 0 is the newer, canceled order and must not open tracking; row 1 is the accepted
        // one, whose intent carries its id and isBack set to true.
        list.performItemClick(null, 0, 0);
        assertNull(started(TrackingActivity.class.getName()));
        list.performItemClick(null, 1, 1);
        Intent tracking = started(TrackingActivity.class.getName());
        assertEquals(upcoming, tracking.getLongExtra("order_id", 0));
        assertTrue(tracking.getBooleanExtra("isBack", false));
    }

    @Test
    public void noBookingsOffersNewBooking() throws Exception {
        signedIn("history2@trip.example", "+971501700002");
        final AccountSettingsActivity history = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls until the no_bookings view is visible for this user, who has no orders.
                return history.findViewById(R.id.no_bookings).getVisibility() == View.VISIBLE;
            }
        });
        history.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(DestinationActivity.class.getName(), started(DestinationActivity.class.getName()).getComponent().getClassName());
    }
}
