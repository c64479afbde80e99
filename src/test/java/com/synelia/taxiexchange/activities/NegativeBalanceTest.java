/*
 * Checks that a rider who finishes a card ride is sent from the main screen to the settle-balance
 * screen. A failed charge must give a retry toast, and a successful one must close that screen.
 * cardRide books the ride through the API with the card chosen on the payments screen, and the
 * server then moves the ride through its states. A billing flag on the server decides whether the
 * charge succeeds, and it is reset in a finally block.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.TextView;

import com.synelia.taxiexchange.R;

public class NegativeBalanceTest extends CustomerTest {

    /** A card ride booked in Dubai as the booking screen sends it; returns the order id. */
    private static long cardRide(String token, String cardToken) throws Exception {
        JSONObject start = new JSONObject().put("address", "Sheikh Zayed Rd").put("latitude", 25.2048).put("longitude", 55.2708);
        JSONObject end = new JSONObject().put("address", "Financial Centre Rd").put("latitude", 25.1972).put("longitude", 55.2796);
        // A p2p order from the start to the end location with the personal mark and the economy
        // cab type; the card token goes both in the body and in the query string.
        JSONObject order = new JSONObject().put("order_type", "p2p").put("promotion_code", "").put("os", "android")
                .put("order_mark", "personal").put("requested_pickup_time", System.currentTimeMillis()).put("card_token", cardToken)
                .put("start_location", start).put("end_location", end).put("requested_cab_types", new JSONArray().put("economy"));
        // The response's id field is the order id later passed to server.dispatch.
        return new JSONObject(postAs(token, "orders/multi_city_save?card_token=" + cardToken,
                new JSONObject().put("order", order).toString())).getLong("id");
    }

    @Test
    public void unpaidCardRideMustBeSettledBeforeBooking() throws Exception {
        String token = customer("neg1@test.example", "9000000801").getString("sso_token");
        PaymentMethodsTest.cardAdded("4111 1111 1111 1111", "VISA - 1111");
        long order = cardRide(token, prefs().getSelectedCard().getToken());
        // Each state change must be accepted by the server, in this order, ending with a finished
        // ride.
        for (String step : new String[]{"accepted", "started", "finished"}) {
            assertEquals(true, server.dispatch(order, step));
        }
        final DestinationActivity main = Robolectric.buildActivity(DestinationActivity.class).setup().get();
        // The main screen may start other activities first. Any queued intent that is not the
        // settle screen is removed so the next check sees the one behind it. The settle screen's
        // intent is only peeked, so open below can still take it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadowOf(main).peekNextStartedActivity();
                if (i != null && !i.getComponent().getClassName().equals(ClearNegotivePayActivity.class.getName())) {
                    shadowOf(main).getNextStartedActivity();
                }
                return i != null && i.getComponent().getClassName().equals(ClearNegotivePayActivity.class.getName());
            }
        });
        final ClearNegotivePayActivity clear = open(main, ClearNegotivePayActivity.class);
        // The outstanding amount is shown as a negative AED value.
        assertEquals(true, ((TextView) clear.findViewById(R.id.negative_value)).getText().toString().startsWith("-AED "));
        // Waits for two payment methods on the settle screen, then picks the first.
        WalletTopUpTest.waitForMethods(clear, 2);
        WalletTopUpTest.tapMethod(clear, 0);
        settle(100);
        clear.findViewById(R.id.pay_button).performClick();
        // With billing not marked paid on the server, the first attempt must end in the retry
        // toast.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Please try again".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        server.setBillingPaidForTests(true);
        // The flag is reset in finally, so the server is left unpaid whatever happens during the
        // wait.
        try {
            clear.findViewById(R.id.pay_button).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return clear.isFinishing();
                }
            });
        } finally {
            server.setBillingPaidForTests(false);
        }
    }
}
