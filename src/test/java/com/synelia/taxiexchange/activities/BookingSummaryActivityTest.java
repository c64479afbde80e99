/*
 * Walks one Riyadh booking through every screen. The user picks a destination on the map, gets a
 * cab-type summary, then fills in contact details with country, checks and a promo code.
 * Phone-verification popups and an SMS code come last, ending in a received order. Each screen is
 * built with open from the intent the previous one started, and returnTo passes results back, so
 * the flow ends with the first screen finishing. The SMS code is read from the server's record of
 * codes it sent.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synelia.entity.Order;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.CountryCodes;
import com.synelia.verification.SmsProcessor;

public class BookingSummaryActivityTest extends BookingTest {

    @Test
    public void twoScreenBookingWithVerifiedPhone() throws Exception {
        final DestinationActivity a = openDestination("j10", RIYADH); // Riyadh books on two screens
        View submit = a.findViewById(R.id.submitBtn);
        submit.performClick(); // the destination field shows, fed by the map centre
        settle(800);
        moveMap(a, RIYADH_MALL);
        final TextView dest = (TextView) a.findViewById(R.id.destination_address).findViewById(R.id.widget_address);
        // The address is shortened on screen, so the full text is checked later in the order extra
        // that the details screen receives.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dest.getText().toString().equals("Olaya St, Al Olaya, Riyadh, Saudi ...");
            }
        });
        submit.performClick(); // the pickup time shows
        submit.performClick();
        final BookingSummaryActivity summary = open(a, BookingSummaryActivity.class, true);
        final ListView types = (ListView) summary.findViewById(R.id.cab_types_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls until the list has rendered exactly two cab-type rows.
                return types.getChildCount() == 2; // economy, chosen by default, and regular
            }
        });
        summary.findViewById(R.id.btnSubmitLayout).performClick();
        final BookingDetailsActivity details = open(summary, BookingDetailsActivity.class, true);
        Order order = details.getIntent().getParcelableExtra("order");
        assertEquals("Olaya St, Al Olaya, Riyadh, Saudi Arabia", order.getEndLocation().getDescription());

        details.findViewById(R.id.img_flag_booking_details).performClick();
        // The dialog item is picked by the country's position in CountryCodes' own list, so the
        // test holds whatever order that list has.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(
                Arrays.asList(CountryCodes.getAllCountries(details)).indexOf("Saudi Arabia"));
        assertEquals("+966", ((TextView) details.findViewById(R.id.countryCode)).getText().toString());
        type(details, R.id.name, "Sara");
        type(details, R.id.bookingDetailEmail, "sara@booking");
        // Clearing the phone makes the next click fail the missing-field check, whatever profile
        // data was filled in.
        type(details, R.id.bookingDetailPhone, ""); // the stored profile's phone may be filled in
        final View next = findText(details.getWindow().getDecorView(), details.getString(R.string.next));
        next.performClick();
        assertEquals(details.getString(R.string.fill_gaps), ShadowToast.getTextOfLatestToast()); // no phone yet
        type(details, R.id.bookingDetailPhone, "500000101");
        next.performClick();
        // With every field filled, the email check comes next, and nothing may start while it
        // fails.
        assertEquals(details.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
        type(details, R.id.bookingDetailEmail, "sara@booking.example");
        type(details, R.id.bookingDetailPromo, "WELCOME10");
        details.findViewById(R.id.bookingApplyButton).performClick();
        final Intent[] asked = new Intent[1];
        // Next is clicked on every poll because the promo code is applied asynchronously; the
        // first intent it starts is the phone-validation popup.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next.performClick(); // refused (invalid_promo) until the server has accepted the code
                asked[0] = shadowOf(details).getNextStartedActivity();
                return asked[0] != null;
            }
        });
        PopupPhoneValidation decline = Robolectric.buildActivity(PopupPhoneValidation.class, asked[0]).setup().get();
        decline.findViewById(R.id.phone_validation_no).performClick();
        returnTo(details, decline);
        // After a decline, none of the services started so far may be the SMS processor.
        for (Intent started : shadowOf(details).getAllStartedServices()) { // no SMS until the user confirms
            assertNotEquals(SmsProcessor.class.getName(), started.getComponent().getClassName());
        }
        // A second click on Next asks again, and this time the user accepts.
        next.performClick();
        PopupPhoneValidation ask = Robolectric.buildActivity(PopupPhoneValidation.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ask.findViewById(R.id.phone_validation_yes).performClick();
        returnTo(details, ask);
        PopupSms sms = open(details, PopupSms.class, true);
        final String phone = sms.getIntent().getStringExtra("mobile_number");
        assertEquals("+966500000101", phone);
        // Runs pending services on each poll until the server has recorded a code for the number,
        // so the typed code matches the one sent.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                runServices();
                return server.lastSmsCode(phone) != null;
            }
        });
        type(sms, R.id.manualAuthCodeEditText, server.lastSmsCode(phone));
        sms.findViewById(R.id.manualConfirmButton).performClick();
        runServices();
        // The received order must carry the promo code and the full number, +966 followed by the
        // typed 500000101.
        Order sent = open(sms, PopupBookingReceived.class, true).getIntent().getParcelableExtra("order");
        assertEquals("WELCOME10", sent.getPromoCode());
        assertEquals(phone, sent.getPhone());
        // Results are handed back from the innermost screen outward, and the first screen must be
        // finishing once the summary returns.
        returnTo(details, sms);
        returnTo(summary, details);
        returnTo(a, summary);
        assertTrue(a.isFinishing());
    }
}
