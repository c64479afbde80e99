/*
 * Takes a customer who already has one card through the business travel screen. The card is chosen
 * as the monthly payment through the payment picker, an invoice email is typed, and the change is
 * saved through the dialog that appears on back. A newly built screen must then reload both
 * values. PaymentMethodsTest supplies the helpers that add the card, wait for the picker list and
 * read its rows.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.widget.TextView;

import com.synelia.taxiexchange.R;

public class TravelProfileTest extends CustomerTest {

    /**
     * The payment label is filled in after an asynchronous load, so the helper polls until its
     * text equals the expected string exactly.
     */
    private static void waitForPayment(final TravelBusinessActivity t, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) t.findViewById(R.id.default_payment_value)).getText().toString().equals(text);
            }
        });
    }

    @Test
    public void businessProfileGetsCardAndInvoiceEmail() throws Exception {
        customer("travel1@test.example", "9000000601");
        PaymentActivity p = PaymentMethodsTest.cardAdded("5555 5555 5555 4444", "MASTER - 4444");
        // Both labels are localized strings; the picker list is expected to read cash, then the
        // card, then the add-card row, joined with "|".
        String cash = p.getString(R.string.cash), add = p.getString(R.string.add_credit_card);

        SettingsActivity s = settings("Test Rider");
        s.findViewById(R.id.travel_business).performClick();
        final TravelBusinessActivity t = open(s, TravelBusinessActivity.class);
        // Before any choice the label shows the literal "CASH", not the localized cash string used
        // in the picker rows.
        waitForPayment(t, "CASH");
        t.findViewById(R.id.monthly_travel_selection).performClick();
        // Peeking leaves the intent queued for open below, and the copy is kept as the request
        // that the picker's result answers.
        Intent asked = shadowOf(t).peekNextStartedActivity();
        PaymentActivity choose = open(t, PaymentActivity.class);
        PaymentMethodsTest.waitForMethods(choose, cash + "|MASTER - 4444|" + add);
        // Row 1 is the card, between cash at 0 and the add-card row at 2.
        PaymentMethodsTest.row(choose, 1).findViewById(R.id.clickable_container).performClick();
        settle(100);
        // Robolectric does not route results between activities, so the picker's result code and
        // data are handed to t by hand.
        shadowOf(t).receiveResult(asked, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("MASTER - 4444", ((TextView) t.findViewById(R.id.default_payment_value)).getText().toString());
        assertNotNull(prefs().getSelectedCard());

        ((TextView) t.findViewById(R.id.invoice_email)).setText("invoices@firm.example");
        t.findViewById(R.id.back_btn).performClick();
        // Leaving with unsaved edits shows a confirm dialog; save_agree is the button that keeps
        // the changes.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.save_agree).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return t.isFinishing();
            }
        });
        // A fresh activity can only show values that were stored, not state left in t, so this
        // checks that the save persisted.
        TravelBusinessActivity again = Robolectric.buildActivity(TravelBusinessActivity.class).setup().get();
        waitForPayment(again, "MASTER - 4444");
        assertEquals("invoices@firm.example", ((TextView) again.findViewById(R.id.invoice_email)).getText().toString());
    }
}
