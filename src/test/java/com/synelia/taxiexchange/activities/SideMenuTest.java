/*
 * Checks the main screen's side menu and the shared header back button. The first test puts two
 * notifications into the local database before the main screen is built. It then checks the header
 * fields (name, phone, unread count, app version) and that each menu entry starts the matching
 * screen, pairing the two arrays by index. The second test shows that back leads to the splash
 * screen only when nobody is signed in.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.view.View;

import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.database.NotificationDatabaseConnector;

public class SideMenuTest extends CustomerTest {

    @Test
    public void menuShowsUserBadgeVersionAndOpensEachScreen() throws Exception {
        customer("menu1@test.example", "9000000101");
        // Two rows are inserted before the main screen is built, so its badge reads "2"; the
        // connector is opened before and closed after the inserts.
        NotificationDatabaseConnector inbox = new NotificationDatabaseConnector(RuntimeEnvironment.getApplication());
        inbox.open();
        inbox.insertMess("t1", "m1", "GENERIC", "a", "", "1", "s", "1");
        inbox.insertMess("t2", "m2", "GENERIC", "a", "", "2", "s", "2");
        inbox.close();
        DestinationActivity main = Robolectric.buildActivity(DestinationActivity.class).setup().get();
        // The wait lets the profile and badge loads finish before the header is read.
        settle(1000);
        assertEquals("Test Rider", text(main, R.id.username));
        assertEquals(prefs().getPhoneNumber(), text(main, R.id.usernumber));
        assertEquals("2", text(main, R.id.tv_notif_field));
        assertEquals(true, text(main, R.id.bookappversion).endsWith(com.synelia.api.ApiConstants.CURRENT_APP_VERSION));
        // items[i] must start screens[i], so both arrays keep the same length and order.
        int[] items = {R.id.menu_item_book_history, R.id.menu_item_share, R.id.menu_item_notif, R.id.menu_item_payments,
                R.id.menu_item_fare_info, R.id.menu_item_settings, R.id.menu_item_help, R.id.menu_item_about, R.id.menu_item_emergency};
        Class<?>[] screens = {AccountSettingsActivity.class, InviteActivity.class, NotificationsActivity.class, PaymentActivity.class,
                FareInfoActivity.class, SettingsActivity.class, HelpActivity.class, AboutActivity.class, EmergencyActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.getWindow().findViewById(items[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // screen started by the click just made.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Tapping this title reveals the duration blocks.
        main.findViewById(R.id.DL_titleText2).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.durationBlocksLayout).getVisibility());
    }

    /** Header back closes the screen; without a session it first goes to the splash screen. */
    @Test
    public void headerBackReturnsToSplashOnlyWithoutSession() throws Exception {
        // No one is signed in yet, so back finishes the screen and also starts the splash screen.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.back_btn).performClick();
        assertTrue(about.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // After signing in, the same click only finishes the screen.
        signedIn("menu2@test.example", "9000000102");
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.back_btn).performClick();
        assertTrue(about.isFinishing());
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
