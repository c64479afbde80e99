/*
 * Covers the two ways a session ends: signing out from settings, and a 401 reply to a Retrofit
 * call. The first test signs in with the Google button and signs out. It then checks that the
 * server rejects the old token with 401 and that the new splash stays on its sign-in buttons
 * instead of signing in again. The second test revokes the token on the server, then opens a
 * screen whose Retrofit call gets the 401.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.view.View;

import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;

public class SignOutTest extends AccountSteps {

    @Test
    public void signOutFromSettingsEndsSessionAndSplashWaitsForTheNextSignIn() throws Exception {
        // The account is registered with this google id, so the Google sign-in below is recognised
        // as a known account.
        post("sessions/connect", "{\"name\":\"Sid\",\"email\":\"sid@mail.example\",\"phone\":\"+919000000701\",\"google_id\":\"g-701\"}");
        SplashActivity splash = googleTapped("g-701", "Sid", "sid@mail.example");
        DestinationActivity main = open(splash, DestinationActivity.class);
        // The token is kept so the server can be probed with it after signing out.
        final String token = new LoginPreferences(main).getSsoToken();
        click(main, R.id.menu_btn);
        click(main, R.id.menu_item_settings);
        SettingsActivity settings = open(main, SettingsActivity.class);
        click(settings, R.id.sign_out);
        SplashActivity again = open(settings, SplashActivity.class);
        assertFalse(new LoginPreferences(settings).isLoggedIn());
        // Signing out on the server happens in the background, so the profile endpoint is polled
        // with the old token until it answers 401.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "customers/profile").openConnection();
                c.setRequestProperty("Authorization", token);
                return c.getResponseCode() == 401;
            }
        });
        // the Google account stays on the device, but the app's choice of it is gone
        settle(3000);
        // Once pending app tasks are finished, the splash must still have started nothing and be
        // showing its buttons.
        waitForAppTasks();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(new LoginPreferences(again).isLoggedIn());
        assertEquals(View.VISIBLE, again.findViewById(R.id.splash_buttons).getVisibility());
    }

    @Test
    public void unauthorizedRetrofitReplySignsOut() throws Exception {
        signedIn("rex@mail.example", "+919000000702");
        DestinationActivity main = open(Robolectric.buildActivity(SplashActivity.class).setup().get(), DestinationActivity.class);
        // The token is made invalid on the server before the payment screen makes its call.
        revokeToken();
        // only a Retrofit call (wallet packages) answers 401 while the main screen is below
        Robolectric.buildActivity(PaymentRechargeActivity.class).setup();
        // The 401 returns the app to the splash screen, shows the unauthorized toast and clears
        // the login.
        open(main, SplashActivity.class);
        assertEquals(main.getString(R.string.unauthorized), ShadowToast.getTextOfLatestToast());
        assertFalse(new LoginPreferences(main).isLoggedIn());
    }
}
