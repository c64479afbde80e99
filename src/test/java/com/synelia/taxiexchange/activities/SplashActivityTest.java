/*
 * Tests what the splash screen does at start and on its sign-in buttons. When signed out it shows
 * the buttons once settings load. When signed in it routes to tracking for an active order,
 * otherwise to the main screen. It also sends an old login version to registration, waits offline
 * for connectivity, signs out on a revoked token, and signs in known Google and Facebook accounts.
 * Server state and device state are arranged before SplashActivity is built, and each outcome is
 * read from the activity the splash starts.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.plus.Plus;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.SyneLiaApp;
import com.synelia.taxiexchange.api.FileManager;
import com.synelia.taxiexchange.ui.tracking.TrackingActivity;

public class SplashActivityTest extends AccountSteps {

    @Test
    public void loggedOutShowsSignInButtonsAfterLoadingSettings() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The buttons are checked only once both the booking settings and the cached file
                // named "15" exist.
                return ((SyneLiaApp) RuntimeEnvironment.getApplication()).getBookingSettings() != null
                        && FileManager.doesFileExist(splash, "15");
            }
        });
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_buttons).getVisibility());
        assertNull(ShadowDialog.getLatestDialog()); // no Google account yet is not an error
    }

    @Test
    public void loggedInOpensTrackingForActiveOrderElseMainScreen() throws Exception {
        String token = signedIn("sam@mail.example", "+919000000111").getString("sso_token");
        // The first splash run must reach the main screen, which completes sign-in, before an
        // order is created.
        open(Robolectric.buildActivity(SplashActivity.class).setup().get(), DestinationActivity.class);
        // The order is created as this user, then the server marks it accepted so it counts as
        // active.
        long id = new JSONObject(postAs(token, "orders/multi_city_save",
                "{\"start_location\":{\"latitude\":25.2048,\"longitude\":55.2708}}")).getLong("id");
        server.dispatch(id, "accepted");
        Intent i = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(TrackingActivity.class.getName(), i.getComponent().getClassName());
        // The tracking screen is told which order to show through the order-id extra.
        assertEquals(id, i.getLongExtra(Intents.EXTRA_ORDER_ID, 0));
    }

    @Test
    public void loginFromOldAppVersionGoesToRegistration() throws Exception {
        signedIn("old@mail.example", "+919000000112");
        // Storing "23" as the login's app version makes the splash treat the login as coming from
        // an old version.
        RuntimeEnvironment.getApplication().getSharedPreferences(LoginPreferences.PREFS_LOGIN, Context.MODE_PRIVATE)
                .edit().putString(LoginPreferences.KEY_APP_VERSION, "23").commit();
        SettingsActivity s = open(Robolectric.buildActivity(SplashActivity.class).setup().get(), SettingsActivity.class);
        settle(1000);
        click(s, R.id.edit_profile); // registering again: the profile, confirmed by an SMS code
        ProfileEditActivity edit = open(s, ProfileEditActivity.class);
        // The user's own invite code goes in the promo field of the registration form.
        type(edit, R.id.enterPromoCode, new LoginPreferences(edit).getInviteCode());
        type(edit, R.id.et_driver_phone_refree, "9000000192");
        click(edit, R.id.sign_up);
        final PopupSms sms = open(edit, PopupSms.class, true);
        final String phone = sms.getIntent().getStringExtra("mobile_number");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastSmsCode(phone) != null;
            }
        });
        type(sms, R.id.manualAuthCodeEditText, server.lastSmsCode(phone));
        click(sms, R.id.manualConfirmButton);
        // Verifying the code ends in the confirmation popup.
        assertEquals(GenericPopup.class.getName(), next(sms, true).getComponent().getClassName());
        // After registering again, the splash goes to the main screen.
        open(Robolectric.buildActivity(SplashActivity.class).setup().get(), DestinationActivity.class);
    }

    @Test
    public void offlineStartWaitsForConnectivityThenGoesOn() throws Exception {
        signedIn("off@mail.example", "+919000000113");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // For three seconds without a network the splash starts nothing.
        settle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);
        // The connectivity broadcast makes the splash try again and go on to the main screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        open(splash, DestinationActivity.class);
    }

    @Test
    public void revokedTokenSignsOutAndRestartsSplash() throws Exception {
        signedIn("gone@mail.example", "+919000000114");
        LoginPreferences prefs = new LoginPreferences(RuntimeEnvironment.getApplication());
        // With the token revoked, the splash clears the login and starts itself again.
        revokeToken();
        open(Robolectric.buildActivity(SplashActivity.class).setup().get(), SplashActivity.class);
        assertFalse(prefs.isLoggedIn());
    }

    @Test
    public void googleButtonSignsInKnownAccount() throws Exception {
        // The account is registered with this google id so the button finds a known account.
        post("sessions/connect", "{\"name\":\"Gus\",\"email\":\"gus@mail.example\",\"phone\":\"+919000000115\",\"google_id\":\"g-115\"}");
        Activity splash = googleTapped("g-115", "Gus", "gus@mail.example");
        open(splash, DestinationActivity.class);
        assertTrue(new LoginPreferences(splash).isLoggedIn());
    }

    @Test
    public void googleAccountChosenOnAnEarlierRunSignsInAtStartAndItsButtonStillWorks() throws Exception {
        googleAccountOnDevice("g-117", "Gil", "gil@mail.example");
        Plus.chooseDeviceAccount(); // that run ended before the app cleared the choice
        // At start the previously chosen account is used without a tap.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        GenericPopup offer = open(splash, GenericPopup.class); // not registered here: offer sign-up
        click(offer, R.id.btn_no);
        returnTo(splash, offer);
        // After the offer is declined, the button still works and offers sign-up again.
        click(splash, R.id.splash_button_google);
        open(splash, GenericPopup.class);
    }

    @Test
    public void facebookButtonSignsInKnownAccount() throws Exception {
        post("sessions/connect", "{\"name\":\"Fay\",\"email\":\"fay@mail.example\",\"phone\":\"+919000000116\",\"facebook_id\":\"fb-116\"}");
        GraphUser fay = new GraphUser("fb-116", "Fay");
        fay.setProperty("email", "fay@mail.example");
        // The Facebook session returns this user, whose id matches the registered account.
        Session.setUserForTests(fay);
        // an installed app is signed; the Facebook button logs the key hash
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.synelia.taxiexchange").signatures = new Signature[]{new Signature("0102")};
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The test waits until the splash settings have loaded before tapping the button.
        splashSettingsLoaded();
        click(splash, R.id.splash_button_facebook);
        open(splash, DestinationActivity.class);
    }
}
