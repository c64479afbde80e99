/*
 * Tests the tracking screen against the test server. track opens it through the app's own intent
 * builder, keeps its TrackingFragment and map in fields, and waits until the title leaves its
 * placeholder, which means the order has loaded. accepted books a ride, has a driver accept it and
 * returns the order JSON with the account attached, so tests can query the server as that
 * customer. The tests cover driver details and a moving car marker, the pending state, the offline
 * dialog, cancel with a reason or backing out, changing the destination, share and call, and the
 * end-of-trip push leading to a saved rating.
 */
package com.synelia.taxiexchange.ui.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.model.LatLng;
import com.synelia.activities.DialogActivity;
import com.synelia.map.ExtendedMapFragment;
import com.synelia.models.Suggestion;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.TripTest;
import com.synelia.taxiexchange.activities.DestinationActivity;
import com.synelia.taxiexchange.activities.GenericPopup;
import com.synelia.taxiexchange.activities.Intents;
import com.synelia.taxiexchange.activities.RateDriver;
import com.synelia.taxiexchange.activities.ReasonsListPopup;

public class TrackingActivityTest extends TripTest {

    /**
     * Set from the map-ready callback and null until then, so wait conditions check it before use.
     */
    private GoogleMap map;
    /**
     * The fragment from the latest track call; the offline test reads its no-network dialog from
     * here.
     */
    private TrackingFragment fragment;

    /** Opens tracking as the app does for an order (Intents.getTrackingActivityIntent). */
    private TrackingActivity track(long orderId) throws Exception {
        final TrackingActivity activity = Robolectric.buildActivity(TrackingActivity.class,
                Intents.getTrackingActivityIntent(RuntimeEnvironment.getApplication(), orderId, false)).setup().get();
        fragment = (TrackingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        ((ExtendedMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mapRegion)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // The title starts as track_title and changes once order status arrives, so later
        // assertions see loaded data.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !text(activity, R.id.SL_titleText).equals(activity.getString(R.string.track_title));
            }
        });
        return activity;
    }

    /** Books a ride for a new customer and has a driver accept it. */
    private JSONObject accepted(String email, String phone) throws Exception {
        JSONObject account = signedIn(email, phone);
        long id = book(account);
        server.dispatch(id, "accepted");
        // JSONObject.put returns the same object, so the order is returned with its account under
        // "account".
        return get(account, "orders/" + id).put("account", account);
    }

    private static String header(Activity a, int status) {
        // The title shows status strings in upper case, so the expected text is uppercased the
        // same way, using the default locale.
        return a.getString(status).toUpperCase();
    }

    @Test
    public void acceptedTripShowsDriverRatingStatusAndMovingCar() throws Exception {
        JSONObject order = accepted("track1@trip.example", "+971501600001");
        final TrackingActivity a = track(order.getLong("id"));
        JSONObject driver = order.getJSONObject("cab");
        assertEquals(driver.getString("name"), text(a, R.id.name));
        assertEquals(driver.getString("registration_number"), text(a, R.id.license));
        assertEquals(header(a, R.string.arriving), text(a, R.id.SL_titleText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cancel).getVisibility());
        // The server's average is cast to float before String.valueOf to match how the screen
        // prints it; for example 4.5 gives "4.5" and 4 gives "4.0".
        final String rating = String.valueOf((float) get(order.getJSONObject("account"), "cabs/" + driver.getLong("id") + "/avg_rating").getDouble("rating"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rating.equals(text(a, R.id.rating)) && map != null && !map.getMarkers().isEmpty();
            }
        });
        // The first marker's position is saved, and the next wait passes only once that marker has
        // moved, showing that live car positions are applied.
        final LatLng first = map.getMarkers().get(0).getPosition();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !map.getMarkers().get(0).getPosition().equals(first);
            }
        });
    }

    @Test
    public void pendingTripShowsOnlyItsCancelButton() throws Exception {
        TrackingActivity a = track(book(signedIn("track2@trip.example", "+971501600002")));
        assertEquals(header(a, R.string.order_status_pending), text(a, R.id.SL_titleText));
        // A pending order has no driver yet, so the driver details are hidden and only
        // cancel_pending is offered.
        assertEquals(View.GONE, a.findViewById(R.id.driver_details).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cancel_pending).getVisibility());
    }

    @Test
    public void lostConnectionShowsNoNetworkDialogUntilItReturns() throws Exception {
        final TrackingActivity a = track(accepted("track3@trip.example", "+971501600003").getLong("id"));
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is saved so the connection can be restored afterwards.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline to the screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.alertDialogNotNet != null && fragment.alertDialogNotNet.isShowing();
            }
        });
        // Restoring the saved info must make the screen dismiss its dialog by itself.
        shadowOf(cm).setActiveNetworkInfo(online);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !fragment.alertDialogNotNet.isShowing();
            }
        });
    }

    @Test
    public void cancelWithReasonAndCommentGoesBackToMainScreen() throws Exception {
        JSONObject order = accepted("track4@trip.example", "+971501600004");
        TrackingActivity a = track(order.getLong("id"));
        a.findViewById(R.id.cancel).performClick();
        GenericPopup confirm = open(GenericPopup.class);
        confirm.findViewById(R.id.btn_yes).performClick();
        // answer passes the popup's result back to the tracking screen, which then opens the
        // reasons list.
        answer(a, confirm);
        ReasonsListPopup reasons = open(ReasonsListPopup.class);
        ListView list = (ListView) reasons.findViewById(R.id.listView2);
        // Position 3 is picked, and the server is then expected to store reason id "4", so the ids
        // sent are not the list positions.
        list.performItemClick(null, 3, 3);
        ((EditText) reasons.findViewById(R.id.et_comment)).setText("Found another ride");
        reasons.findViewById(R.id.bt_submit_comment).performClick();
        answer(a, reasons);
        // After cancelling, the app opens the main screen and finishes tracking.
        open(DestinationActivity.class);
        assertTrue(a.isFinishing());
        JSONObject canceled = get(order.getJSONObject("account"), "orders/" + order.getLong("id"));
        assertEquals("canceled", canceled.getString("status"));
        assertEquals("4", canceled.getString("cancel_reason_id"));
        assertEquals("Found another ride", canceled.getString("cancel_reason_message"));
    }

    @Test
    public void declinedConfirmOrClosedReasonsKeepTheTrip() throws Exception {
        JSONObject order = accepted("track5@trip.example", "+971501600005");
        TrackingActivity a = track(order.getLong("id"));
        a.findViewById(R.id.cancel).performClick();
        GenericPopup confirm = open(GenericPopup.class);
        confirm.findViewById(R.id.btn_no).performClick();
        answer(a, confirm);
        // The pause gives a wrongly opened reasons list time to start before the test checks that
        // none did.
        settle(500);
        assertNull(started(ReasonsListPopup.class.getName()));
        a.findViewById(R.id.cancel).performClick();
        confirm = open(GenericPopup.class);
        confirm.findViewById(R.id.btn_yes).performClick();
        answer(a, confirm);
        ReasonsListPopup reasons = open(ReasonsListPopup.class);
        reasons.findViewById(R.id.reason_close).performClick();
        answer(a, reasons);
        // Closing the reasons list must neither finish tracking nor change the order, which stays
        // "accepted" on the server.
        settle(1000);
        assertFalse(a.isFinishing());
        assertEquals("accepted", get(order.getJSONObject("account"), "orders/" + order.getLong("id")).getString("status"));
    }

    @Test
    public void destinationPickedFromPlacesUpdatesTheTrip() throws Exception {
        final JSONObject order = accepted("track6@trip.example", "+971501600006");
        TrackingActivity a = track(order.getLong("id"));
        final AutoCompleteTextView destination = (AutoCompleteTextView) a.findViewById(R.id.destination);
        destination.setText("Airport");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return destination.getAdapter().getCount() > 0;
            }
        });
        // The dropdown is shown and the main looper idled after each step, so list selection and
        // completion act on the real popup list. Completion then replaces the text with the first
        // suggestion's description.
        destination.showDropDown(); // the first suggestion, picked in the dropdown
        shadowOf(Looper.getMainLooper()).idle();
        destination.setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        destination.performCompletion();
        assertEquals(((Suggestion) destination.getAdapter().getItem(0)).getDescription(), destination.getText().toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls the server until the stored end latitude equals a fixed value under an
                // exact double comparison.
                return get(order.getJSONObject("account"), "orders/" + order.getLong("id"))
                        .getJSONObject("end_location").getDouble("latitude") == 25.2532;
            }
        });
    }

    @Test
    public void shareSendsTripLinkAndCallDialsDriver() throws Exception {
        JSONObject order = accepted("track7@trip.example", "+971501600007");
        TrackingActivity a = track(order.getLong("id"));
        a.findViewById(R.id.share).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Share goes through a chooser, so the test waits for an ACTION_CHOOSER start.
                return started(Intent.ACTION_CHOOSER) != null;
            }
        });
        // The real share intent is the chooser's EXTRA_INTENT, and its text is the trip link.
        String link = ((Intent) started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The "\\A" delimiter makes Scanner return the whole stream as one token, so the full body
        // of the link is parsed as JSON.
        JSONObject shared = new JSONObject(new Scanner(new URL(link).openStream(), "UTF-8").useDelimiter("\\A").next());
        assertEquals(order.getLong("id"), shared.getLong("order_id"));
        a.findViewById(R.id.call_driver).performClick();
        // Call must start ACTION_DIAL with a tel: URI built from the driver's phone.
        assertEquals("tel:" + order.getJSONObject("cab").getString("phone"), started(Intent.ACTION_DIAL).getDataString());
    }

    @Test
    public void endOfTripPushClosesTrackingThenRatingIsSaved() throws Exception {
        final JSONObject account = signedIn("track8@trip.example", "+971501600008");
        // Pushes are registered so status changes arrive as messages; each inbox wait confirms one
        // before the next status is sent.
        registerPush();
        final long id = book(account);
        server.dispatch(id, "accepted");
        waitForInbox("Booking " + id + " accepted");
        TrackingActivity a = track(id);
        server.dispatch(id, "started");
        waitForInbox("Booking " + id + " started");
        server.dispatch(id, "finished");
        // The finished push opens the rating screen and also a thank-you dialog whose message must
        // contain the care address.
        RateDriver rate = open(RateDriver.class);
        Intent thanks = started(DialogActivity.class.getName());
        assertEquals("Thank you for choosing us", thanks.getStringExtra(DialogActivity.EXTRA_TITLE));
        assertTrue(thanks.getStringExtra(DialogActivity.EXTRA_MESSAGE).contains("care@cabs.example"));
        open(DestinationActivity.class);
        assertTrue(a.isFinishing());
        // Counts END_JOURNEY broadcasts among all the broadcasts Robolectric recorded for the
        // application.
        int ends = 0;
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            ends += "com.synelia.customer.END_JOURNEY".equals(b.getAction()) ? 1 : 0;
        }
        assertEquals(1, ends); // the push's; the rating screen sends none again
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4f);
        ((EditText) rate.findViewById(R.id.et_enter_improvment)).setText("Smooth ride");
        rate.findViewById(R.id.btn_send).performClick();
        // Sending the rating is asynchronous, so the server order is polled until it has a rating.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return get(account, "orders/" + id).has("rating");
            }
        });
        assertEquals("Smooth ride", get(account, "orders/" + id).getString("rating_comments"));
        // Once rated, the order must no longer appear in the customer's unrated list.
        assertEquals(0, get(account, "customers/orders/unrated").length());
    }
}
