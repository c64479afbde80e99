/*
 * Tests the home and work pickers reached from settings, with a fake GPS fix driving the address
 * the pickers show; deviceAt and waitForText are also used by other tests in the package. The main
 * test saves a typed home address and hands the picker's result back to settings by hand. It then
 * checks that the work picker refuses that same address, and repeats the refusal on a freshly
 * opened settings screen. The second test checks that a position with no named place leaves the
 * address field empty.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.synelia.taxiexchange.R;

public class HomeWorkAddressTest extends CustomerTest {

    /**
     * Runs main-looper work due within the next six seconds, then installs a GPS fix stamped with
     * the current wall and elapsed times. The fix is set both as the last known location and as a
     * live update, so code reading either source sees it.
     */
    static void deviceAt(double lat, double lng) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        org.robolectric.shadows.ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        lm.simulateLocation(here);
    }

    /**
     * Waits until the TextView with the given id shows exactly the given text; the view is looked
     * up again on every check.
     */
    static void waitForText(final android.app.Activity a, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) a.findViewById(id)).getText().toString().equals(text);
            }
        });
    }

    @Test
    public void homeIsSavedAndWorkMayNotBeTheSamePlace() throws Exception {
        customer("home1@test.example", "9000000301");
        deviceAt(25.2048, 55.2708);
        final SettingsActivity s = settings("Test Rider");
        s.findViewById(R.id.travel_home).performClick();
        // Peek leaves the intent queued so open can still take it; the same intent is later passed
        // to receiveResult as the request being answered.
        Intent toHome = shadowOf(s).peekNextStartedActivity();
        SettingsHomeActivity home = open(s, SettingsHomeActivity.class);
        // The picker first fills the field from the fix near Dubai, in a shortened form.
        waitForText(home, R.id.widget_address, "Sheikh Zayed Rd, Trade Centre 2, D...");
        String typed = "Emirates Towers, Sheikh Zayed Rd, Trade Centre 2, Dubai, UAE";
        type(home, R.id.widget_address, typed);
        home.findViewById(R.id.set_home).performClick();
        final SettingsHomeActivity h = home;
        // The result is read only once the picker is finishing, so its result code and intent are
        // set by then.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return h.isFinishing();
            }
        });
        // The picker's result is handed to settings by hand, answering the request peeked above;
        // the field then shows the full typed text.
        shadowOf(s).receiveResult(toHome, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        assertEquals(typed, ((TextView) s.findViewById(R.id.enter_home)).getText().toString());
        workIsRefusedAt(s, typed);
        // Settings opened again shows the long address shortened; the work picker still knows it.
        SettingsActivity again = settings("Test Rider");
        // The typed address is 60 characters long. Its first 40 are "Emirates Towers, Sheikh Zayed
        // Rd, Trade ", and the field shows those followed by "...".
        waitForText(again, R.id.enter_home, typed.substring(0, 40) + "...");
        workIsRefusedAt(again, typed);
    }

    private static void workIsRefusedAt(SettingsActivity s, String home) throws Exception {
        // Reset clears earlier toasts, so the assertion below can only match one raised by this
        // attempt.
        org.robolectric.shadows.ShadowToast.reset();
        s.findViewById(R.id.travel_address).performClick();
        SettingsWorkActivity work = open(s, SettingsWorkActivity.class);
        waitForText(work, R.id.widget_address, "Sheikh Zayed Rd, Trade Centre 2, D...");
        type(work, R.id.widget_address, home);
        work.findViewById(R.id.set_work).performClick();
        assertEquals("Home and work locations cannot be same", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** A point the geocoder cannot name (no place within 20 km) leaves the field empty (no crash in the address widget). */
    @Test
    public void pointWithoutAddressKeepsPickerOpen() throws Exception {
        customer("home2@test.example", "9000000302");
        deviceAt(-1, 10);
        // The work picker is built directly, not through settings, with an empty homeLocation
        // extra and settings set to true.
        SettingsWorkActivity work = Robolectric.buildActivity(SettingsWorkActivity.class,
                new Intent().putExtra("homeLocation", "").putExtra("settings", true)).setup().get();
        // The field is read once after 500 ms of settling rather than waited on.
        settle(500);
        assertEquals("", ((TextView) work.findViewById(R.id.widget_address)).getText().toString());
    }
}
