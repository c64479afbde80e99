package com.synelia.taxiexchange.activities;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.fragments.BottomRecConfirmFragment;
import com.synelia.taxiexchange.fragments.MapFragmentWithCenteredMarker;

/**
 * Base of the booking tests: a signed-in user whose device is at a given point, and
 * DestinationActivity opened on it.
 */
public abstract class BookingTest extends AppTest {

    static final LatLng DUBAI = new LatLng(25.2048, 55.2708); // Emirates Towers
    static final LatLng DUBAI_MALL = new LatLng(25.1972, 55.2796);
    static final LatLng RIYADH = new LatLng(24.7136, 46.6753); // Kingdom Centre
    static final LatLng RIYADH_MALL = new LatLng(24.6896, 46.6853); // Al Faisaliah Tower
    static final LatLng AL_AIN = new LatLng(24.2167, 55.7539); // unserved, 120 km from Dubai

    /** Signs a new user in, puts the device at the point and opens the main screen. */
    static DestinationActivity openDestination(String user, LatLng at) throws Exception {
        signedIn(user + "@booking.example", "+9190" + Math.abs(user.hashCode() % 100000000));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(at.latitude);
        l.setLongitude(at.longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        final DestinationActivity a = Robolectric.buildActivity(DestinationActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bottomBar(a) != null || a.findViewById(R.id.submitBtn).getVisibility() == View.VISIBLE;
            }
        });
        return a;
    }

    /** Taps "ride now" on the cab types until the confirmation bar shows. */
    static void confirmBar(final DestinationActivity a) throws Exception {
        final View rideNow = bottomBar(a).getView().findViewById(R.id.buttonRideNow);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                rideNow.performClick(); // refused with a toast until the cabs' ETAs are in
                a.getSupportFragmentManager().executePendingTransactions();
                return bottomBar(a) instanceof BottomRecConfirmFragment;
            }
        });
    }

    static Fragment bottomBar(DestinationActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.bottombar);
    }

    static GoogleMap map(DestinationActivity a) {
        return ((MapFragmentWithCenteredMarker) a.getSupportFragmentManager().findFragmentById(R.id.mapfragment)).getMap();
    }

    /** Drags the map so that its centre is at the point. */
    static void moveMap(DestinationActivity a, LatLng to) {
        map(a).moveCamera(CameraUpdateFactory.newLatLng(to));
    }

    /** The view showing exactly this text, searched from v down. */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
