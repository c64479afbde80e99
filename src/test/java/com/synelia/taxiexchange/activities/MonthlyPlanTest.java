/*
 * Tests the monthly travel plan screen opened from settings. The helpers fill its fields the way a
 * user does: they open the home and work pickers and hand back their results, set times in the
 * time dialog, choose the first popup-menu entry and tap calendar cells. The main test checks that
 * the setup button refuses an incomplete form and accepts the full one, that a new screen instance
 * shows the saved plan, and that stopping the plan sticks. The second test checks that the holiday
 * calendar keeps preset days and counts a repeated tap once.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.synelia.taxiexchange.R;

public class MonthlyPlanTest extends CustomerTest {

    /** Picks a place in the home or work picker the monthly screen opens and hands the result back. */
    private static void pick(SettingsMonthlyActivity m, int field, Class<? extends Activity> picker, int setButton,
            double lat, double lng, String address) throws Exception {
        m.findViewById(field).performClick();
        // Peeked, not taken, so open can still find it; it is the request the picker's result
        // answers below.
        Intent asked = shadowOf(m).peekNextStartedActivity();
        final Activity p = open(m, picker);
        // The fix is set after the picker opens, and the wait needs the picker to show exactly the
        // given shortened address.
        HomeWorkAddressTest.deviceAt(lat, lng);
        HomeWorkAddressTest.waitForText(p, R.id.widget_address, address);
        p.findViewById(setButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return p.isFinishing();
            }
        });
        shadowOf(m).receiveResult(asked, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /**
     * Sets a time in the dialog the field opens. The hour picker is zero-based, so hour 12 goes in
     * as index 11, while quarter and pm are raw indices. The test's calls show hour 12, quarter 0,
     * pm 1 read back as 12:00, and hour 6, quarter 2, pm 1 as 18:30.
     */
    private static void time(SettingsMonthlyActivity m, int field, int hour, int quarter, int pm) {
        m.findViewById(field).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(hour - 1);
        ((NumberPicker) d.findViewById(R.id.numberPicker2)).setValue(quarter);
        ((NumberPicker) d.findViewById(R.id.numberPicker3)).setValue(pm);
        d.findViewById(R.id.set_time_for_book).performClick();
    }

    /**
     * Opens the field's popup menu and fires its listener with the first item, as a tap on it
     * would.
     */
    private static void choose(SettingsMonthlyActivity m, int field) {
        m.findViewById(field).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
    }

    /** The calendar cell showing this day of the month (the first one, i.e. this month's). */
    static View day(View v, String day) {
        // A match is a TextView whose tag is an Integer and whose text equals the day. The search
        // is depth-first, returns the first match in child order, and returns null when there is
        // none.
        if (v instanceof TextView && v.getTag() instanceof Integer && ((TextView) v).getText().toString().equals(day)) {
            return v;
        }
        // The instanceof check in the loop condition means leaf views skip the loop and fall
        // through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = day(((ViewGroup) v).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void waitVisible(final Activity a, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void planIsSetUpShownAgainAndStopped() throws Exception {
        customer("plan1@test.example", "9000000401");
        HomeWorkAddressTest.deviceAt(25.2048, 55.2708);
        SettingsActivity s = settings("Test Rider");
        s.findViewById(R.id.travel_monthly).performClick();
        final SettingsMonthlyActivity m = open(s, SettingsMonthlyActivity.class);
        // The setup button appears only after the screen has loaded; tapping it with nothing
        // filled must give the all-mandatory toast.
        waitVisible(m, R.id.order_plan_setup);
        settle(500);
        m.findViewById(R.id.order_plan_setup).performClick();
        assertEquals(m.getString(R.string.all_mandatory), ShadowToast.getTextOfLatestToast());

        pick(m, R.id.home_adds_field, SettingsHomeActivity.class, R.id.set_home, 25.2048, 55.2708, "Sheikh Zayed Rd, Trade Centre 2, D...");
        pick(m, R.id.work_adds_field, SettingsWorkActivity.class, R.id.set_work, 25.1972, 55.2796, "Financial Centre Rd, Downtown Duba...");
        time(m, R.id.departure_time, 12, 0, 1);
        choose(m, R.id.requested_cabs);
        choose(m, R.id.travel_profile);
        // Opens the travel way list, which must offer exactly two ways; the second is picked.
        m.findViewById(R.id.monthly_travel_selection).performClick();
        ListView ways = (ListView) m.findViewById(R.id.travel_way);
        assertEquals(2, ways.getAdapter().getCount());
        ways.performItemClick(null, 1, 1);
        m.findViewById(R.id.mark_holidays).performClick();
        SettingsDaysActivity days = open(m, SettingsDaysActivity.class);
        day(days.findViewById(R.id.calendar_view), "10").performClick();
        days.findViewById(R.id.holidays_mark).performClick();
        // The holidays screen's result is delivered against a freshly built intent for that screen
        // rather than a captured one.
        shadowOf(m).receiveResult(new Intent(m, SettingsDaysActivity.class), shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
        // Reset so the next assertion matches a new toast; the form is still incomplete because
        // the return time is unset.
        ShadowToast.reset();
        m.findViewById(R.id.order_plan_setup).performClick();
        assertEquals(m.getString(R.string.all_mandatory), ShadowToast.getTextOfLatestToast());
        time(m, R.id.return_time, 6, 2, 1);
        m.findViewById(R.id.order_plan_setup).performClick();
        // Once the plan is saved, the stop button becomes visible.
        waitVisible(m, R.id.order_plan_stop);
        assertEquals("12:00", ((TextView) m.findViewById(R.id.pickup_home_value)).getText().toString());

        // A new instance must load the saved plan, showing the work address and the 18:30 return
        // time without any input.
        final SettingsMonthlyActivity again = Robolectric.buildActivity(SettingsMonthlyActivity.class).setup().get();
        waitVisible(again, R.id.order_plan_stop);
        assertEquals("Financial Centre Rd, Downtown Duba...", ((TextView) again.findViewById(R.id.work_adds_field)).getText().toString());
        assertEquals("18:30", ((TextView) again.findViewById(R.id.pickup_work_value)).getText().toString());
        again.findViewById(R.id.order_plan_stop).performClick();
        waitVisible(again, R.id.order_plan_setup);
        // A further new instance shows the setup button, so the stop is persisted and not only
        // shown on the screen that stopped it.
        waitVisible(Robolectric.buildActivity(SettingsMonthlyActivity.class).setup().get(), R.id.order_plan_setup);
    }

    /** Holidays chosen earlier stay in the list, stay marked, and a day tapped twice counts once. */
    @Test
    public void holidaysKeepEarlierDaysOnce() throws Exception {
        customer("plan2@test.example", "9000000402");
        // Holidays are passed as this month's yyyy-MM- prefix followed by the day, so day 10 of
        // the current month starts out already chosen.
        String month = new java.text.SimpleDateFormat("yyyy-MM-").format(new java.util.Date());
        SettingsDaysActivity days = Robolectric.buildActivity(SettingsDaysActivity.class, new Intent()
                .putStringArrayListExtra("holidays", new ArrayList<String>(Arrays.asList(month + "10")))).setup().get();
        View calendar = days.findViewById(R.id.calendar_view);
        // Day 12 is tapped twice; it must end up coloured like preset day 10 and appear only once
        // in the result.
        day(calendar, "12").performClick();
        day(calendar, "12").performClick();
        assertEquals(((TextView) day(calendar, "12")).getCurrentTextColor(), ((TextView) day(calendar, "10")).getCurrentTextColor());
        days.findViewById(R.id.holidays_mark).performClick();
        // The result lists the preset day first, then the newly tapped one.
        assertEquals(Arrays.asList(month + "10", month + "12"), shadowOf(days).getResultIntent().getStringArrayListExtra("holidays"));
    }
}
