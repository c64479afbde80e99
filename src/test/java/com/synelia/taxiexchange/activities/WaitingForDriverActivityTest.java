/*
 * Books an immediate ride from the main screen and opens the waiting screen that the booking
 * starts. Order status is then driven on the test server: "accepted" leads to tracking and
 * "elapsed" leads to notifications. A destination picked in the waiting screen's address field
 * must be stored on the order, and cancel must set its status to canceled. onServer reads the
 * order back through the app's injected OrderManager, using the id from the waiting screen's
 * intent.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.synelia.entity.Order;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.ui.tracking.TrackingActivity;

import roboguice.RoboGuice;

public class WaitingForDriverActivityTest extends BookingTest {

    /** Books a ride now from the main screen and opens the waiting screen the app starts. */
    static WaitingForDriverActivity waitForDriver(String user) throws Exception {
        DestinationActivity a = openDestination(user, DUBAI);
        // Push registration happens before booking; the later tests rely on dispatched status
        // changes reaching the waiting screen.
        registerPush();
        confirmBar(a);
        bottomBar(a).getView().findViewById(R.id.bookingConfirm).performClick();
        Intent waiting = next(a, true);
        // Confirming a ride for now must lead to the waiting screen and not to some other screen.
        assertEquals(WaitingForDriverActivity.class.getName(), waiting.getComponent().getClassName());
        return Robolectric.buildActivity(WaitingForDriverActivity.class, waiting).setup().get();
    }

    static Order onServer(WaitingForDriverActivity w) throws Exception {
        long id = ((Order) w.getIntent().getParcelableExtra("ORDER")).getOrderId();
        // The order is fetched by id through the OrderManager taken from the app's RoboGuice
        // injector, so it is read the same way the app reads it.
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(OrderManager.class).getOrderById(id);
    }

    @Test
    public void acceptedRideOpensTracking() throws Exception {
        WaitingForDriverActivity w = waitForDriver("j14accept");
        // After just over a second the countdown must read below 90. parseInt throws if the timer
        // text is not a plain number.
        settle(1100);
        assertTrue(Integer.parseInt(((TextView) w.findViewById(R.id.tv_timer)).getText().toString()) < 90);
        // The dispatch call's own result is asserted true before the test checks which screen
        // follows.
        assertTrue(server.dispatch(onServer(w).getOrderId(), "accepted"));
        assertEquals(TrackingActivity.class.getName(), next(w, true).getComponent().getClassName());
        assertTrue(w.isFinishing());
    }

    @Test
    public void newDestinationGoesToTheServerAndCancelEndsTheRide() throws Exception {
        final WaitingForDriverActivity w = waitForDriver("j14cancel");
        final AutoCompleteTextView field = (AutoCompleteTextView) w.findViewById(R.id.destination_address_timer)
                .findViewById(R.id.widget_address);
        field.setText("Dubai Mall");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Suggestions arrive asynchronously, so the test waits until the adapter holds at
                // least one.
                return field.getAdapter().getCount() > 0;
            }
        });
        // The listener is called directly with null parent and view, position 0 and id 0. This
        // picks the first suggestion without opening a dropdown.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The destination_updated toast marks the end of the update request, and only then
                // is the server copy read.
                return w.getString(R.string.destination_updated).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("Dubai Mall", onServer(w).getEndLocation().getDescription());

        w.findViewById(R.id.iv_btn_cancel).performClick();
        // Cancelling from the waiting screen leads to account settings.
        assertEquals(AccountSettingsActivity.class.getName(), next(w, true).getComponent().getClassName());
        assertEquals("canceled", onServer(w).getStatus());
    }

    @Test
    public void noDriverFoundOpensNotifications() throws Exception {
        WaitingForDriverActivity w = waitForDriver("j14elapse");
        // "elapsed" stands for no driver taking the ride; the waiting screen must then move on to
        // notifications.
        assertTrue(server.dispatch(onServer(w).getOrderId(), "elapsed"));
        assertEquals(NotificationsActivity.class.getName(), next(w, true).getComponent().getClassName());
    }
}
