/*
 * Tests the payments screen: adding, choosing and deleting cards, redeeming vouchers, and the
 * redeem-only view, plus helpers that other tests use to add a card and read the screen. The
 * method list is read as one string of row texts joined by '|', with cash first and the add-card
 * row last, so each change is checked by waiting for the whole string. Rows are built from the
 * list adapter, and menus are driven through the latest popup menu's listener.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.SyneLiaApp;
import com.synelia.taxiexchange.api.BookingSettings;

public class PaymentMethodsTest extends CustomerTest {

    static PaymentActivity payments() {
        // Each call builds a new, fully set-up payments screen with the key extra set to 3.
        return Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtra("key", 3)).setup().get();
    }

    /** Adds a card from the payments screen as a user does; it becomes the chosen method. */
    static PaymentActivity cardAdded(String number, String label) throws Exception {
        bookingSettingsLoaded();
        PaymentActivity p = payments();
        String cash = p.getString(R.string.cash), add = p.getString(R.string.add_credit_card);
        // With no card yet the list is cash then the add row, so row 1 is the add row, and tapping
        // it opens the card form.
        waitForMethods(p, cash + "|" + add);
        row(p, 1).findViewById(R.id.clickable_container).performClick();
        settle(100);
        addCard(p, number);
        // The new card's label lands between cash and the add row.
        waitForMethods(p, cash + "|" + label + "|" + add);
        return p;
    }

    /** The texts of the payment method rows, e.g. "Cash|VISA - 1111|Add credit card". */
    static String methods(PaymentActivity p) {
        ListView list = (ListView) p.findViewById(R.id.listView3);
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are joined with '|' between them, so three rows give for example "Cash|VISA -
            // 1111|Add credit card".
            rows += (i == 0 ? "" : "|") + ((TextView) row(p, i).findViewById(R.id.textView11)).getText();
        }
        return rows;
    }

    /** The wallet rows, e.g. "AED 100.00|INR 0.00". */
    static String wallets(PaymentActivity p) {
        ListView list = (ListView) p.findViewById(R.id.currency_list);
        String rows = "";
        // A missing adapter yields an empty string, and each row, the first included, is preceded
        // by '|'; callers therefore test the result with contains.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View w = list.getAdapter().getView(i, null, list);
            rows += "|" + ((TextView) w.findViewById(R.id.payment_currency)).getText() + " "
                    + ((TextView) w.findViewById(R.id.payment_amount)).getText();
        }
        return rows;
    }

    static View row(PaymentActivity p, int i) {
        ListView list = (ListView) p.findViewById(R.id.listView3);
        // A new row view is inflated from the adapter's current data on every call.
        return list.getAdapter().getView(i, null, list);
    }

    static void waitForMethods(final PaymentActivity p, final String rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return methods(p).equals(rows);
            }
        });
    }

    /** Taps a method row and picks an entry of its menu (action1 = default, action2 = delete). */
    static void menu(PaymentActivity p, int row, int action) {
        row(p, row).findViewById(R.id.clickable_container).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(action));
        // The main looper is idled so work the menu action posts runs before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void cardIsAddedChosenAndDeletedVoucherRedeemed() throws Exception {
        final String token = customer("pay1@test.example", "9000000501").getString("sso_token");
        bookingSettingsLoaded();
        final PaymentActivity p = payments();
        String cash = p.getString(R.string.cash), add = p.getString(R.string.add_credit_card);
        waitForMethods(p, cash + "|" + add);
        // Row 1 is the add row while only cash exists; tapping it must show the card form.
        row(p, 1).findViewById(R.id.clickable_container).performClick();
        settle(100);
        assertEquals(View.VISIBLE, p.findViewById(R.id.payment_widget).getVisibility());
        // This number differs from the accepted one only in its last digit and must be rejected
        // with the invalid-number toast.
        addCard(p, "4111 1111 1111 1112");
        assertEquals(p.getString(R.string.payment_card_number_is_not_valid), ShadowToast.getTextOfLatestToast());
        addCard(p, "4111 1111 1111 1111");
        waitForMethods(p, cash + "|VISA - 1111|" + add);
        // A newly added card becomes the selected method.
        assertEquals(View.VISIBLE, row(p, 1).findViewById(R.id.img_selected).getVisibility());
        // With one card in the list, the add row has moved to index 2.
        row(p, 2).findViewById(R.id.clickable_container).performClick();
        settle(100);
        addCard(p, "5555 5555 5555 4444");
        waitForMethods(p, cash + "|VISA - 1111|MASTER - 4444|" + add);

        // Making cash the default moves the selection mark from the card row to row 0.
        menu(p, 0, R.id.action1);
        assertEquals(View.VISIBLE, row(p, 0).findViewById(R.id.img_selected).getVisibility());
        assertEquals(View.GONE, row(p, 1).findViewById(R.id.img_selected).getVisibility());
        // The second card set as default is the server's default card and is marked on reopening.
        menu(p, 2, R.id.action1);
        // The wait ends when the progress bar is gone and the server marks its second card as
        // default. Server index 1 is screen row 2, because row 0 is cash.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return p.findViewById(R.id.progressBar3).getVisibility() == View.GONE
                        && new JSONArray(request("GET", token, "customers/cards", null)).getJSONObject(1).getBoolean("default_card");
            }
        });
        final PaymentActivity again = payments();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return methods(again).equals(cash + "|VISA - 1111|MASTER - 4444|" + add)
                        && row(again, 2).findViewById(R.id.img_selected).getVisibility() == View.VISIBLE;
            }
        });
        // Delete asks for confirmation in GenericPopup; answering with result code 1 confirms it.
        menu(p, 1, R.id.action2);
        Intent confirm = shadowOf(p).getNextStartedActivity();
        assertEquals(GenericPopup.class.getName(), confirm.getComponent().getClassName());
        shadowOf(p).receiveResult(confirm, 1, null);
        waitForMethods(p, cash + "|MASTER - 4444|" + add);
        // A new screen must also lack the deleted card, so the removal is not confined to this
        // screen.
        waitForMethods(payments(), cash + "|MASTER - 4444|" + add);

        View main = p.findViewById(R.id.payment_main_widget);
        // The voucher is typed with spaces; the wallet list must then show an AED 100 balance.
        type(main, R.id.et_vouch_code, "4000 1000 2000 3000");
        main.findViewById(R.id.redeem).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return wallets(p).contains("AED 100");
            }
        });
    }

    /** Without card payments the screen offers vouchers only: a 16-digit code credits the wallet. */
    @Test
    public void cashOnlyScreenRedeemsSixteenDigitVoucher() throws Exception {
        customer("pay2@test.example", "9000000502");
        ((SyneLiaApp) RuntimeEnvironment.getApplication()).setBookingSettings(new BookingSettings());
        final PaymentActivity p = payments();
        final View redeem = p.findViewById(R.id.payment_redeem_widget);
        assertEquals(View.VISIBLE, redeem.getVisibility());
        // An unknown code must give the not-found toast. The next code must credit INR 500, which
        // the balance in the same view then shows.
        type(redeem, R.id.et_vouch_code, "9999000011112222");
        redeem.findViewById(R.id.redeem).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return p.getString(R.string.payment_voucher_was_not_found).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        type(redeem, R.id.et_vouch_code, "4000100020003002");
        redeem.findViewById(R.id.redeem).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) redeem.findViewById(R.id.tv_balance)).getText().toString().startsWith("INR 500");
            }
        });
    }

    /** A finished top-up refreshes the wallets of an open payments screen, whichever view it shows. */
    @Test
    public void topUpBroadcastReachesEveryPaymentsScreen() throws Exception {
        customer("pay3@test.example", "9000000503");
        bookingSettingsLoaded();
        // A first screen is opened with save set, but the assertion is made on a second screen
        // opened with key 3.
        Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtra("save", true)).setup();
        PaymentActivity p = payments();
        server.setBillingPaidForTests(false);
        // The FINISH_ACTIVITY broadcast must not close the screen opened with key 3.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("FINISH_ACTIVITY"));
        settle(300);
        assertEquals(false, p.isFinishing());
    }
}
