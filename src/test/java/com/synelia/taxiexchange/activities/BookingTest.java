package com.synelia.taxiexchange.activities;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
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
 * Base of the booking tests: a signed-in user whose device is at a given point, a geocoder that
 * answers with the nearest of a few known addresses, and DestinationActivity opened on it.
 */
@Config(shadows = {BookingTest.NearestAddressGeocoder.class, BookingTest.ActivityReceiverContext.class})
public abstract class BookingTest extends AppTest {

    /** Geocoder with the addresses below: the nearest one within 2 km of the point, else none. */
    @Implements(Geocoder.class)
    public static class NearestAddressGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> found = new ArrayList<Address>();
            float[] d = new float[1];
            float best = 2000;
            for (Address a : ADDRESSES) {
                Location.distanceBetween(lat, lng, a.getLatitude(), a.getLongitude(), d);
                if (d[0] < best) {
                    best = d[0];
                    found.clear();
                    found.add(a);
                }
            }
            return found;
        }
    }

    /**
     * Android hands a receiver registered on an activity that activity as its context; Robolectric
     * hands it the sender's. This gives an activity's own (inner class) receivers their activity.
     */
    @Implements(BroadcastReceiver.class)
    public static class ActivityReceiverContext extends ShadowBroadcastReceiver {
        @RealObject
        BroadcastReceiver real;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            for (Field f : real.getClass().getDeclaredFields()) {
                if (f.getName().startsWith("this$") && Activity.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    try {
                        context = (Context) f.get(real);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            super.onReceive(context, intent, abort);
        }
    }

    static final List<Address> ADDRESSES = new ArrayList<Address>();
    static final LatLng DUBAI = address(25.2048, 55.2708, "Sheikh Zayed Rd", "Dubai", "United Arab Emirates");
    static final LatLng DUBAI_MALL = address(25.1972, 55.2796, "Financial Centre Rd", "Dubai", "United Arab Emirates");
    static final LatLng RIYADH = address(24.7136, 46.6753, "King Fahd Rd", "Riyadh", "Saudi Arabia");
    static final LatLng RIYADH_MALL = address(24.6896, 46.6853, "Olaya St", "Riyadh", "Saudi Arabia");
    static final LatLng LONDON = address(51.5074, -0.1278, "Whitehall", "London", "United Kingdom");

    static LatLng address(double lat, double lng, String line, String city, String country) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line);
        a.setLocality(city);
        a.setCountryName(country);
        a.setLatitude(lat);
        a.setLongitude(lng);
        ADDRESSES.add(a);
        return new LatLng(lat, lng);
    }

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
