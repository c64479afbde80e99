/*
 * Provides helpers for tests that need a signed-in customer whose profile is also written into
 * PreferencesStorage. It also provides helpers that load booking settings into the app, fill in
 * and submit the card form of a screen, and open Settings. A subclass calls customer(...) before
 * opening any screen that reads the stored profile. addCard only works on a screen whose layout
 * contains the payment widget.
 */
package com.synelia.taxiexchange.activities;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.SyneLiaApp;
import com.synelia.taxiexchange.api.CountryCodes;
import com.synelia.taxiexchange.api.GetBookingSettings;

import roboguice.RoboGuice;

/** Signed-in customer whose profile is also kept in PreferencesStorage, as LoginWidget keeps it. */
public abstract class CustomerTest extends AppTest {

    /**
     * Looks the storage up in the application's RoboGuice injector on every call, so the test
     * reads and writes whatever instance that injector hands out.
     */
    protected static PreferencesStorage prefs() {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PreferencesStorage.class);
    }

    protected static JSONObject customer(String email, String phone) throws Exception {
        // Signs in first, then copies fields of the returned account JSON into preferences. The
        // account is returned so the caller can use it in later requests.
        JSONObject account = signedIn(email, phone);
        PreferencesStorage p = prefs();
        // The country code is always stored as "+91", whatever phone number is passed in. The
        // photo URL below is stored as an empty string.
        p.storeCountryCode("+91");
        p.storeEmailID(email);
        p.storeName(account.getString("name"));
        p.storePhoneNumber(account.getString("phone"));
        p.storePhotoUrl("");
        // The travel profile comes from the account's "order_mark" field.
        p.storeTravelProfile(account.getString("order_mark"));
        return account;
    }

    /** The booking settings the splash screen loads at start. */
    protected static void bookingSettingsLoaded() throws Exception {
        ((SyneLiaApp) RuntimeEnvironment.getApplication()).setBookingSettings(
                new GetBookingSettings(RuntimeEnvironment.getApplication()).call());
    }

    /** Types a card into the card form (PaymentWidget) of the screen and saves it. */
    protected static void addCard(Activity screen, String number) {
        View form = screen.findViewById(R.id.payment_widget);
        type(form, R.id.et_card_number, number);
        type(form, R.id.et_card_mm, "12");
        type(form, R.id.et_card_yy, "30");
        type(form, R.id.et_card_cvv, "123");
        type(form, R.id.et_bill_addr, "1 Test Street");
        type(form, R.id.et_state, "Dubai");
        type(form, R.id.et_zip, "00000");
        Spinner country = (Spinner) form.findViewById(R.id.spinner_country);
        // Selects the spinner position that CountryCodes reports for "AE".
        country.setSelection(CountryCodes.getCountryIdFromName(screen, "AE"));
        // Runs pending main-looper work, such as the spinner's selection callback, before the save
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.sign_up).performClick();
    }

    /** Opens Settings (menu key '2') and waits until its widget shows the fetched profile's name. */
    protected static SettingsActivity settings(final String name) throws Exception {
        // The "key" extra is a char, not a string or an int.
        final SettingsActivity s = org.robolectric.Robolectric.buildActivity(SettingsActivity.class,
                new android.content.Intent().putExtra("key", '2')).setup().get();
        // Polls because the name field is only filled once the profile has been fetched.
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return name.equals(((android.widget.TextView) s.findViewById(R.id.et_driver_name_refree)).getText().toString());
            }
        });
        return s;
    }
}
