/*
 * Drives the DestinationActivity booking screen end to end against the test server. The tests
 * cover booking for later through the calendar screen, leaving the "service not available" bar by
 * moving the map, and address search with recent-ride suggestions. They also cover sending a
 * locally queued favourite, cab markers per cab type, and an outstation package. Each test opens
 * the screen with openDestination, then alternates UI actions with waitFor polls, because
 * addresses, fares and markers arrive asynchronously. cabMarkers reads the visible marker
 * positions off the map.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.synelia.entity.Order;
import com.synelia.entity.Place;
import com.synelia.models.Suggestion;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.cached.CachingPlacesManager;
import com.synelia.taxiexchange.database.DatabaseHelper;
import com.synelia.taxiexchange.fragments.BottomRecFragment;
import com.synelia.taxiexchange.fragments.ServiceNotAvailableFragment;
import com.synelia.taxiexchange.widgets.AutoCompleteAddressWidget;
import com.synelia.widget.WidgetListBox;

import roboguice.RoboGuice;

public class DestinationActivityTest extends BookingTest {

    @Test
    public void bookRideLaterToTheMapCentre() throws Exception {
        final DestinationActivity a = openDestination("j8later", DUBAI);
        final AutoCompleteAddressWidget pickup = (AutoCompleteAddressWidget) a.findViewById(R.id.pickup_address);
        final AutoCompleteAddressWidget dest = (AutoCompleteAddressWidget) a.findViewById(R.id.destination_address);
        // The pickup widget shows the address for the starting point, cut off with "..." when it
        // is long.
        assertEquals("Sheikh Zayed Rd, Trade Centre 2, D...", pickup.getVisibleAddress());
        confirmBar(a);
        // Tapping the fare estimate while the bottom bar is confirmed reveals the destination
        // field.
        bottomBar(a).getView().findViewById(R.id.fare_estimate_layout).performClick();
        assertEquals(View.VISIBLE, dest.getVisibility());
        settle(800);
        // Moving the map now sets the destination rather than the pickup. The destination address
        // is then filled from the new map centre, which is polled below.
        moveMap(a, DUBAI_MALL);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dest.getVisibleAddress().equals("Financial Centre Rd, Downtown Duba...");
            }
        });
        confirmBar(a);
        final TextView fare = (TextView) bottomBar(a).getView().findViewById(R.id.fare_estimate);
        // The fare is only shown once its estimate has arrived, so the test waits for the currency
        // prefix.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fare.getText().toString().startsWith("AED ");
            }
        });

        bottomBar(a).getView().findViewById(R.id.pickup_layout).performClick();
        // Replays the intent the screen started into a real NewCalendarAcitivity, so the picked
        // time goes through the calendar's own code.
        Intent pick = shadowOf(a).getNextStartedActivity();
        NewCalendarAcitivity calendar = Robolectric.buildActivity(NewCalendarAcitivity.class, pick).setup().get();
        ViewGroup cal = (ViewGroup) calendar.findViewById(R.id.calendar_view);
        ((ViewGroup) cal.getChildAt(0)).getChildAt(2).performClick(); // next month
        findText(cal, "15").performClick();
        ((NumberPicker) calendar.findViewById(R.id.numberPicker1)).setValue(4); // 05
        ((NumberPicker) calendar.findViewById(R.id.numberPicker2)).setValue(2); // 30
        ((NumberPicker) calendar.findViewById(R.id.numberPicker3)).setValue(1); // PM
        calendar.findViewById(R.id.calendar_selected_result).performClick();
        // Hands the calendar's result back to the booking screen, as the system would when the
        // calendar finishes.
        shadowOf(a).receiveResult(pick, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        long picked = shadowOf(calendar).getResultIntent().getLongExtra("selectedTime", 0); // the 15th, 5:30 PM
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(picked);
        // Checks 5:30 PM: HOUR_OF_DAY is 17 and MINUTE is 30, which gives "17:30". The minute is
        // not zero-padded, so this check only reads cleanly for minutes of 10 or more.
        assertEquals("17:30", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // Checks only the prefix, because the month and year after "15/" depend on the day the
        // test runs.
        assertTrue(text(a, R.id.timeDateText), text(a, R.id.timeDateText).startsWith("5:30 PM, 15/"));

        bottomBar(a).getView().findViewById(R.id.bookingConfirm).performClick();
        Intent received = next(a, true);
        assertEquals(PopupBookingReceived.class.getName(), received.getComponent().getClassName());
        Order order = received.getParcelableExtra("order");
        assertTrue(received.getLongExtra("order_id", 0) > 0);
        assertEquals("Financial Centre Rd, Downtown Dubai, Dubai, UAE", order.getEndLocation().getDescription());
        // The booked order must carry exactly the milliseconds that the calendar returned.
        assertEquals(picked, (long) order.getRequestedPickupTime());
        PopupBookingReceived popup = Robolectric.buildActivity(PopupBookingReceived.class, received).setup().get();
        popup.findViewById(R.id.tv_ok_booking).performClick();
        assertEquals(AccountSettingsActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unservedAreaShowsServiceNotAvailableUntilTheMapMovesToAServedOne() throws Exception {
        final DestinationActivity a = openDestination("j15", AL_AIN);
        // Starting in AL_AIN shows the "service not available" fragment in place of the booking
        // bar.
        assertTrue(bottomBar(a) instanceof ServiceNotAvailableFragment);
        settle(800);
        moveMap(a, DUBAI);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bottomBar(a) instanceof BottomRecFragment;
            }
        });
    }

    @Test
    public void searchedAddressBecomesThePickupAndRecentRidesAreSuggested() throws Exception {
        final DestinationActivity a = openDestination("j13", DUBAI);
        final AutoCompleteAddressWidget pickup = (AutoCompleteAddressWidget) a.findViewById(R.id.pickup_address);
        final AutoCompleteTextView field = (AutoCompleteTextView) pickup.findViewById(R.id.widget_address);
        // Typing "mall" fills the field's adapter. The first suggestion is read at once, without
        // polling.
        field.setText("mall");
        assertEquals("Dubai Mall, Financial Centre Rd, Downtown Dubai, Dubai, UAE", ((Suggestion) field.getAdapter().getItem(0)).getDescription());
        // Calls the item listener directly with a null parent and null view, so only position 0 is
        // passed in.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pickup.getPlace().getLatLng().equals(DUBAI_MALL);
            }
        });
        assertEquals("Financial Centre Rd, Downtown Duba...", pickup.getVisibleAddress());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Choosing the suggestion moves the map camera to the new pickup, and the booking
                // bar comes back.
                return DUBAI_MALL.equals(map(a).getCameraPosition().target) && bottomBar(a) instanceof BottomRecFragment;
            }
        });

        confirmBar(a);
        bottomBar(a).getView().findViewById(R.id.bookingConfirm).performClick();
        next(a, true);
        // After the booking, an empty field suggests the past ride by its short name "Dubai Mall"
        // first.
        field.setText("");
        assertEquals("Dubai Mall", ((Suggestion) field.getAdapter().getItem(0)).getDescription());
    }

    @Test
    public void queuedFavouriteIsSentAndTakesTheServerId() throws Exception {
        DatabaseHelper db = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(DatabaseHelper.class);
        // subscribe() runs the insert, which stores the favourite locally before the screen opens.
        db.insertFavourite(new Place("Home", 25.21, 55.27)).subscribe();
        openDestination("fav", DUBAI);
        final CachingPlacesManager places = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(CachingPlacesManager.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the first favourite has a positive id, meaning the server's id has
                // replaced the local one.
                return places.favourites().toBlocking().first().getPlaces().get(0).getId() > 0;
            }
        });
    }

    @Test
    public void cabsOfTheChosenTypeShowAndMoveOnTheMap() throws Exception {
        final DestinationActivity a = openDestination("j12", DUBAI);
        registerPush();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !cabMarkers(a).isEmpty(); // economy, the first type, is chosen at first
            }
        });
        List<LatLng> economy = cabMarkers(a);
        String eta = ((TextView) bottomBar(a).getView().findViewById(R.id.eta)).getText().toString();
        // The ETA must be a whole number followed by the localized word for minutes.
        assertTrue(eta, eta.matches("\\d+ " + a.getString(R.string.minutes))); // from the closest economy cab
        // Child 4 of the cab-type row is the premium type. Clicking it should swap its icon to the
        // selected drawable.
        View premiumType = ((ViewGroup) bottomBar(a).getView().findViewById(R.id.cabstypes)).getChildAt(4);
        premiumType.performClick();
        assertEquals(R.drawable.premium_selected,
                shadowOf(((ImageView) premiumType.findViewById(R.id.cab_icon)).getDrawable()).getCreatedFromResId());
        // Exactly one premium cab is shown, and it is not at any economy cab's position, so the
        // markers were replaced rather than added to.
        final List<LatLng> premium = cabMarkers(a);
        assertEquals(1, premium.size());
        assertFalse(economy.contains(premium.get(0)));
        confirmBar(a);
        bottomBar(a).getView().findViewById(R.id.payment_layout).performClick();
        PaymentActivity pay = open(a, PaymentActivity.class);
        PaymentMethodsTest.waitForMethods(pay, pay.getString(R.string.cash) + "|" + pay.getString(R.string.add_credit_card));
        // Chooses Cash from the payment method list before confirming the booking.
        PaymentMethodsTest.menu(pay, 0, R.id.action1); // Cash, chosen explicitly
        bottomBar(a).getView().findViewById(R.id.bookingConfirm).performClick();
        // This started intent carries the order under the key "ORDER".
        Order order = next(a, true).getParcelableExtra("ORDER");
        // dispatch returns true when the server accepts the order for the premium cab.
        assertTrue(server.dispatch(order.getOrderId(), "accepted")); // the premium cab drives to the pickup
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The accepted cab's marker moves, and exactly one marker stays visible.
                return !cabMarkers(a).equals(premium);
            }
        });
        assertEquals(1, cabMarkers(a).size());
    }

    @Test
    public void bookOutstationPackageForThreeDays() throws Exception {
        final DestinationActivity a = openDestination("j9", DUBAI);
        a.findViewById(R.id.DL_titleText2).performClick();
        a.findViewById(R.id.btn_select_duration).performClick();
        ListView packages = (ListView) a.findViewById(R.id.durationList);
        // Row 3 of the duration list is the outstation package.
        assertEquals("OUTSTATION/300 KM", packages.getAdapter().getItem(3));
        settle(100);
        shadowOf(packages).performItemClick(3);
        WidgetListBox days = (WidgetListBox) a.findViewById(R.id.days_widget_listbox);
        days.findViewById(R.id.btn_listbox).performClick();
        settle(100);
        // Row 2 of the days list gives the three days checked on the order below.
        shadowOf((ListView) days.findViewById(R.id.listView)).performItemClick(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bottomBar(a) instanceof BottomRecFragment;
            }
        });
        // In package mode the eta field shows the package fare instead of a time.
        assertEquals("AED 480", ((TextView) bottomBar(a).getView().findViewById(R.id.eta)).getText().toString());
        confirmBar(a);
        bottomBar(a).getView().findViewById(R.id.bookingConfirm).performClick();
        Intent received = next(a, true);
        assertEquals(PopupBookingReceived.class.getName(), received.getComponent().getClassName());
        Order order = received.getParcelableExtra("order");
        // The order carries the package type "FULL DAY" and 3 days.
        assertEquals("FULL DAY", order.getPackageType());
        assertEquals(3, order.getDays());
    }

    static List<LatLng> cabMarkers(DestinationActivity a) {
        // Collects only visible markers, in the order the map returns them. Hidden markers are
        // left out, so counts and comparisons reflect what the user sees.
        List<LatLng> cabs = new ArrayList<LatLng>();
        for (Marker m : map(a).getMarkers()) {
            if (m.isVisible()) {
                cabs.add(m.getPosition());
            }
        }
        return cabs;
    }
}
