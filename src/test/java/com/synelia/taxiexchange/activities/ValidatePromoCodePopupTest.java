/*
 * Covers the promo code flow from the booking confirmation bar. enterPromo opens the entry popup,
 * types a code, waits for the popup to finish and hands its result back to the main screen. The
 * main screen then starts either the success popup or the failed popup. The valid case checks that
 * the code ends up in the order; the expired case checks that retry reopens entry with the static
 * sPromoCode cleared.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.synelia.entity.Order;
import com.synelia.taxiexchange.R;

public class ValidatePromoCodePopupTest extends BookingTest {

    /** Opens the promo popup from the booking confirmation, enters the code and hands back its answer. */
    static void enterPromo(DestinationActivity a, String code) throws Exception {
        bottomBar(a).getView().findViewById(R.id.promoarea).performClick();
        // getNextStartedActivity removes the intent from the queue; it is kept so receiveResult
        // can answer that exact request.
        Intent ask = shadowOf(a).getNextStartedActivity();
        final ValidatePromoCodePopup popup = Robolectric.buildActivity(ValidatePromoCodePopup.class, ask).setup().get();
        ((EditText) popup.findViewById(R.id.validatePromoCodeEditText)).setText(code);
        popup.findViewById(R.id.startValidation).performClick();
        // Validation is asynchronous, and the popup finishes only once it has an answer, so
        // finishing marks the result as ready.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return popup.isFinishing();
            }
        });
        // Robolectric does not deliver activity results by itself, so the popup's code and data
        // are passed to the main screen by hand.
        shadowOf(a).receiveResult(ask, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    @Test
    public void validCodeIsShownAndGoesIntoTheOrder() throws Exception {
        DestinationActivity a = openDestination("j11", DUBAI);
        confirmBar(a);
        enterPromo(a, "WELCOME10");
        // Once the main screen has the result it starts one of two popups; for a valid code it
        // must be the success popup, with the server's title.
        Intent success = next(a, true);
        assertEquals(ValidatePromoCodeSuccessPopup.class.getName(), success.getComponent().getClassName());
        assertEquals("10% off your ride", success.getStringExtra("title"));
        assertEquals("WELCOME10", ((TextView) bottomBar(a).getView().findViewById(R.id.promo_title)).getText().toString());
        bottomBar(a).getView().findViewById(R.id.bookingConfirm).performClick();
        // Confirming the booking starts the next screen with the order in the "ORDER" extra, which
        // must carry the applied code.
        Order order = next(a, true).getParcelableExtra("ORDER");
        assertEquals("WELCOME10", order.getPromoCode());
    }

    @Test
    public void expiredCodeShowsTheFailedPopupWhichOffersARetry() throws Exception {
        DestinationActivity a = openDestination("j11bad", DUBAI);
        confirmBar(a);
        enterPromo(a, "OLD2015");
        Intent failed = next(a, true);
        assertEquals(ValidatePromoCodeFailedPopup.class.getName(), failed.getComponent().getClassName());
        // The failed popup is built from its own intent so its retry button can be pressed.
        ValidatePromoCodeFailedPopup popup = Robolectric.buildActivity(ValidatePromoCodeFailedPopup.class, failed).setup().get();
        popup.findViewById(R.id.retryValidation).performClick();
        // Retry produces a result that the main screen handles by starting the entry popup again.
        shadowOf(a).receiveResult(failed, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertEquals(ValidatePromoCodePopup.class.getName(), next(a, true).getComponent().getClassName());
        // The entered code is kept in a static field, and it must be emptied on retry so the
        // reopened popup does not keep the expired code.
        assertEquals("", ValidatePromoCodePopup.sPromoCode);
    }
}
