/*
 * Loads booking settings from ReferDriverManager into the app, opens FareInfoActivity and checks
 * it. The checks are: Dubai's fare rows, the hourly package values, switching country through
 * PopupChooseCity to New Delhi, and the cab details opened from the first fare row. The test polls
 * for the city text and the cab image, because both fill in asynchronously.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.SyneLiaApp;
import com.synelia.taxiexchange.api.ReferDriverManager;
import com.synelia.taxiexchange.fragments.FareInfoFragment2;

import roboguice.RoboGuice;

public class FareInfoActivityTest extends AppTest {

    @Test
    public void showsCityFaresHourlyPackagesAnotherCountryAndCabDetails() throws Exception {
        SyneLiaApp app = (SyneLiaApp) RuntimeEnvironment.getApplication();
        // The fare screen needs booking settings already in the app before it is built.
        app.setBookingSettings(RoboGuice.getInjector(app).getInstance(ReferDriverManager.class).getBookingSettings());
        final FareInfoActivity fare = Robolectric.buildActivity(FareInfoActivity.class).setup().get();
        final TextView city = (TextView) fare.findViewById(R.id.tv_city_selected_value);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return city.getText().length() > 0;
            }
        });
        ListView list = (ListView) fare.findViewById(android.R.id.list);
        // The list wraps its adapter in a HeaderViewListAdapter, so the fare adapter is unwrapped
        // to count rows and build them.
        final FareInfoFragment2.FareAdapter fares = (FareInfoFragment2.FareAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("DUBAI", city.getText().toString());
        // Dubai has five fare rows.
        assertEquals(5, fares.getCount());

        fare.findViewById(R.id.btn_hour).performClick();
        assertEquals(View.VISIBLE, fare.findViewById(R.id.fareHoursLayout).getVisibility());
        View twoHours = fares.getView(0, null, list);
        assertEquals("extra hour", ((TextView) twoHours.findViewById(R.id.tv_fare_min_hour_unit)).getText().toString());
        // In hourly mode, the first row shows the base price and the price per extra hour.
        assertEquals("AED 80", ((TextView) twoHours.findViewById(R.id.fare_10_frst_value)).getText().toString());
        assertEquals("AED 40", ((TextView) twoHours.findViewById(R.id.fare_after_min_hr)).getText().toString());

        fare.findViewById(R.id.selectCountryBlockLayout).performClick();
        Intent choose = shadowOf(fare).getNextStartedActivity();
        PopupChooseCity countries = Robolectric.buildActivity(PopupChooseCity.class, choose).setup().get();
        ListView countryList = (ListView) countries.findViewById(R.id.fareCityList);
        // Builds the list rows so that the item click at position 1 has a row to act on.
        shadowOf(countryList).populateItems();
        shadowOf(countryList).performItemClick(1);
        shadowOf(fare).receiveResult(choose, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("NEW DELHI", city.getText().toString());
        // The same adapter now holds New Delhi's three rows.
        assertEquals(3, fares.getCount());

        fares.getView(0, null, list).findViewById(R.id.detailsLayout).performClick();
        BookingCabDetailsActivity details = Robolectric.buildActivity(BookingCabDetailsActivity.class,
                shadowOf(fare).getNextStartedActivity()).setup().get();
        assertEquals("ECONOMY", ((TextView) details.findViewById(R.id.cabCategoryName)).getText().toString());
        final ImageView cab = (ImageView) details.findViewById(R.id.cabType);
        // The cab image loads asynchronously, so the test waits for a drawable.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cab.getDrawable() != null;
            }
        });
    }
}
