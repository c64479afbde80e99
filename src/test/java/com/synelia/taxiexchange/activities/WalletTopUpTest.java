/*
 * Buys a credit package from the payments screen: recharge, then the second plan, then the
 * select-payment screen. In the first round the server's billing is unpaid. Paying with no method
 * chosen gives a toast, the first row adds a card, paying leads to the failure screen, and retry
 * there closes the select screen back to payments. In the second round the billing flag is on, so
 * paying with the saved card reaches the success screen. The flag is reset at the end so later
 * tests see unpaid billing again.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synelia.taxiexchange.R;

public class WalletTopUpTest extends CustomerTest {

    /** Taps a row of the payment methods list of the select-payment screen. */
    static void tapMethod(Activity select, int i) {
        ListView list = (ListView) select.findViewById(R.id.payment_methods);
        // A fresh row view is built from the adapter with a null convertView. The click goes to
        // clickable_container inside the row, because that view holds the listener.
        list.getAdapter().getView(i, null, list).findViewById(R.id.clickable_container).performClick();
    }

    static void waitForMethods(final Activity select, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) select.findViewById(R.id.payment_methods);
                // Both conditions are needed: the right row count alone would also pass while the
                // loading indicator is still showing.
                return list.getAdapter().getCount() == count
                        && select.findViewById(R.id.loading).getVisibility() != View.VISIBLE;
            }
        });
    }

    /** Payments screen, "recharge", the second AED package: the select-payment screen it opens. */
    static SelectPaymentActivity buyPackage(PaymentActivity payments) throws Exception {
        payments.findViewById(R.id.payment_recharge).performClick();
        final PaymentRechargeActivity recharge = open(payments, PaymentRechargeActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The balance text is polled until it is exactly "AED". The plan list is only read
                // after that.
                return "AED".equals(((TextView) recharge.findViewById(R.id.current_balance_value)).getText().toString());
            }
        });
        ListView plans = (ListView) recharge.findViewById(R.id.plans_list);
        // Index 1 is the second plan, clicked with position 1 and id 1.
        plans.performItemClick(plans.getAdapter().getView(1, null, plans), 1, 1);
        return open(recharge, SelectPaymentActivity.class);
    }

    @Test
    public void packageBoughtWithNewCardIsUnpaidThenPaid() throws Exception {
        customer("topup1@test.example", "9000000701");
        bookingSettingsLoaded();
        PaymentActivity payments = PaymentMethodsTest.payments();
        SelectPaymentActivity select = buyPackage(payments);
        // Before any card is saved the list has a single row.
        waitForMethods(select, 1);
        select.findViewById(R.id.pay_button).performClick();
        // Paying with nothing selected is refused with the select_payment_method toast.
        assertEquals(select.getString(R.string.select_payment_method), ShadowToast.getTextOfLatestToast());
        tapMethod(select, 0);
        addCard(select, "4111 1111 1111 1111");
        // After the card is added the list must grow to two rows before row 0 is tapped again.
        waitForMethods(select, 2);
        tapMethod(select, 0);
        // The short pause lets the selection take effect before pay is pressed.
        settle(100);
        select.findViewById(R.id.pay_button).performClick();
        PaymentFailActivity fail = open(select, PaymentFailActivity.class);
        fail.findViewById(R.id.retry_credit).performClick();
        settle(100);
        // Retry on the failure screen finishes the select screen but leaves the payments screen
        // open, so the second round can start from it.
        assertEquals(true, select.isFinishing());
        assertEquals(false, payments.isFinishing());

        server.setBillingPaidForTests(true);
        // The try/finally turns the paid flag off even if an assertion fails, so the shared server
        // does not stay in the paid state.
        try {
            select = buyPackage(payments);
            waitForMethods(select, 2);
            tapMethod(select, 0);
            settle(100);
            select.findViewById(R.id.pay_button).performClick();
            PaymentSuccessActivity paid = open(select, PaymentSuccessActivity.class);
            // The credited amount is matched with endsWith because the text has something in front
            // of the amount.
            assertEquals(true, ((TextView) paid.findViewById(R.id.payments_amount_credited)).getText().toString().endsWith("AED 220"));
        } finally {
            server.setBillingPaidForTests(false);
        }
    }
}
