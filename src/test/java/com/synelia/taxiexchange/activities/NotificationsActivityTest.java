/*
 * Checks the inbox end to end. A booked ride is accepted on the server, and the push this causes
 * must be stored. The notifications screen must then list it, open its booking in the tracking
 * screen, and delete all messages.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.TripTest;
import com.synelia.taxiexchange.ui.tracking.TrackingActivity;

public class NotificationsActivityTest extends TripTest {

    @Test
    public void inboxListsPushedMessagesOpensTheBookingAndDeletesAll() throws Exception {
        final long id = book(signedIn("inbox1@trip.example", "+971502100001"));
        registerPush();
        server.dispatch(id, "accepted");
        // Services are run on every check so the pushed message gets processed; the wait ends once
        // the inbox holds the accepted-booking title.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                runServices();
                return inbox().contains("Booking " + id + " accepted");
            }
        });
        final NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listMessages);
        // The list's adapter is set after loading, so a null adapter is tolerated until exactly
        // one message is shown.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // The row is built from the adapter directly rather than taken from the screen's children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Booking " + id + " accepted", ((TextView) row.findViewById(R.id.tv_mess_title)).getText().toString());
        row.findViewById(R.id.btn_action_view_book).performClick();
        // The tracking screen must be started with the booking's id in the order_id extra.
        assertEquals(id, started(TrackingActivity.class.getName()).getLongExtra("order_id", 0));
        // Delete clears every message: the empty layout shows, a toast confirms it and the adapter
        // holds nothing.
        screen.findViewById(R.id.message_delete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.layout_noMessages).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(screen.getString(R.string.messages_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }
}
