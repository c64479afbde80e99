/*
 * Drives order pushes end to end: the backend dispatches an order status or message, the test runs
 * the started GCM service, and then it checks what the handlers left behind (inbox rows,
 * broadcasts, the notification and its intent, the screen opened). Handling happens on services
 * and background threads, so progress is found by polling. handled() counts the storage log lines,
 * so that each push can be awaited in turn.
 */
package com.synelia.taxiexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.android.gcm.GCMRegistrar;
import com.synelia.entity.Order;
import com.synelia.taxiexchange.activities.CommonNotificationActivity;
import com.synelia.taxiexchange.activities.DestinationActivity;
import com.synelia.taxiexchange.activities.RateDriver;
import com.synelia.taxiexchange.database.NotificationDatabaseConnector;

/** Pushes from the backend through GCMIntentService to the handler of each action. */
public class GCMIntentServiceTest extends TripTest {

    /**
     * Read once per test instance, and JUnit builds one instance per test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the earliest recorded broadcast with the action, or null; Robolectric keeps every
     * broadcast of the test.
     */
    private static Intent broadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Reads the notification under id 0, so each check sees the latest one posted under that id.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void acceptedPushNotifiesStoresAndBroadcastsThenCancelOpensItsScreen() throws Exception {
        JSONObject account = signedIn("push1@trip.example", "+971501900001");
        registerPush();
        final long id = book(account);
        server.dispatch(id, "accepted");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The push reaches GCMIntentService only as a started service, and Robolectric
                // does not run those by itself, so the poll runs them.
                runServices();
                return broadcast("com.synelia.customer.ACCEPTED") != null;
            }
        });
        assertTrue(inbox().contains("Booking " + id + " accepted"));
        assertEquals(id, ((Order) broadcast("com.synelia.customer.ACCEPTED").getParcelableExtra("order")).getOrderId());
        assertEquals(app.getString(R.string.accepted_order_notification_header), shadowOf(notification()).getContentTitle());
        assertEquals(id, shadowOf(notification().contentIntent).getSavedIntent().getLongExtra("order_id", 0));
        // The cancel push is checked through the screen it opens rather than through a broadcast.
        server.dispatch(id, "canceled");
        CommonNotificationActivity canceled = open(CommonNotificationActivity.class);
        assertTrue(inbox().contains("Booking " + id + " canceled"));
        assertEquals(app.getString(R.string.order_canceled), shadowOf(notification()).getContentTitle());
        canceled.findViewById(R.id.ok_button).performClick();
        assertNotNull(started(DestinationActivity.class.getName()));
    }

    /** How many pushes the handlers have stored, or found stored already (the log each writes). */
    private static int handled() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Counts log lines rather than inbox rows: a repeated push writes a log line but no
            // new row, and move still has to wait for it.
            n += item.msg.contains("a message into storage") ? 1 : 0;
        }
        return n;
    }

    /**
     * Moves the order and waits until its push is handled, as pushes come one after another on a
     * device, then checks its inbox row (none for a repeated title).
     */
    private static void move(long id, String status, String row) throws Exception {
        // Counted before the dispatch, so the wait ends only on a handling that follows it.
        final int before = handled();
        // The status doubles as the failure message if the backend refuses the change.
        assertTrue(status, server.dispatch(id, status));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                runServices();
                return handled() > before;
            }
        });
        if (row != null) {
            assertTrue(inbox().contains("Booking " + id + row));
        }
    }

    /** The republish row must not take the finished row's place, or the rating never opens. */
    @Test
    public void republishedTripStillEndsWithRating() throws Exception {
        JSONObject account = signedIn("push2@trip.example", "+971501900002");
        registerPush();
        long id = book(account);
        move(id, "accepted", " accepted");
        move(id, "republished", " republished");
        // The second accepted push repeats a stored title, so no row is checked for it.
        move(id, "accepted", null);
        move(id, "arrived", " started");
        assertTrue(server.dispatch(id, "started")); // no push: the driver has arrived already
        move(id, "finished", " finished");
        open(RateDriver.class);
        assertNotNull(broadcast("com.synelia.customer.REPUBLISH"));
    }

    @Test
    public void unacceptedAndAdminPushesStoreTheirRows() throws Exception {
        JSONObject account = signedIn("push3@trip.example", "+971501900003");
        registerPush();
        // The elapsed order also keys the generic and download messages below.
        long elapsed = book(account);
        move(elapsed, "elapsed", " not accepted");
        long noService = book(account);
        move(noService, "noservice", ": no service");
        server.pushMessage(elapsed, "generic", "Driver late", "Your driver is 5 minutes late", null);
        // Generic messages are stored under a title built from "Booking ID", the order id and the
        // short message.
        waitForInbox("Booking ID " + elapsed + ":Driver late");
        server.pushMessage(elapsed, "download", "Get the new app", "Version 2 is out", server.baseUrl() + "app");
        waitForInbox("Get the new app");
        NotificationDatabaseConnector db = new NotificationDatabaseConnector(app);
        db.open();
        Cursor rows = db.getAllMess();
        String url = null;
        while (rows.moveToNext()) {
            // Keeps the url of the last DOWNLOAD row in the cursor's order.
            url = "DOWNLOAD".equals(rows.getString(rows.getColumnIndex("type"))) ? rows.getString(rows.getColumnIndex("url")) : url;
        }
        rows.close();
        db.close();
        assertEquals(server.baseUrl() + "app", url); // the inbox's Download opens it
        // The marketing push goes straight through GCMRegistrar to this device's registration id,
        // with no backend order behind it.
        Map<String, String> offer = new HashMap<String, String>();
        offer.put("action", "com.synelia.customer.MARKETING");
        offer.put("short_message", "Weekend offer");
        offer.put("long_message", "20% off on Saturday");
        offer.put("url", server.baseUrl() + "offers");
        assertTrue(GCMRegistrar.deliverMessage(GCMRegistrar.getRegistrationId(app), offer));
        waitForInbox("Weekend offer");
        // These broadcasts are checked last, since every broadcast stays recorded for the whole
        // test.
        assertNotNull(broadcast("com.synelia.customer.ELAPSE"));
        assertNotNull(broadcast("com.synelia.customer.NOSERVICE"));
    }
}
