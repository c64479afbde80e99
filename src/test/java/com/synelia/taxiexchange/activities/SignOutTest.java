package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;

public class SignOutTest extends AccountSteps {

    @Test
    public void signOutFromSettingsEndsSessionAndReturnsToSplash() throws Exception {
        final String token = signedIn("sid@mail.example", "+919000000701").getString("sso_token");
        DestinationActivity main = open(Robolectric.buildActivity(SplashActivity.class).setup().get(), DestinationActivity.class);
        click(main, R.id.menu_btn);
        click(main, R.id.menu_item_settings);
        SettingsActivity settings = open(main, SettingsActivity.class);
        click(settings, R.id.sign_out);
        open(settings, SplashActivity.class);
        assertFalse(new LoginPreferences(settings).isLoggedIn());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "customers/profile").openConnection();
                c.setRequestProperty("Authorization", token);
                return c.getResponseCode() == 401;
            }
        });
    }

    @Test
    public void unauthorizedRetrofitReplySignsOut() throws Exception {
        signedIn("rex@mail.example", "+919000000702");
        DestinationActivity main = open(Robolectric.buildActivity(SplashActivity.class).setup().get(), DestinationActivity.class);
        revokeToken();
        // only a Retrofit call (wallet packages) answers 401 while the main screen is below
        Robolectric.buildActivity(PaymentRechargeActivity.class).setup();
        open(main, SplashActivity.class);
        assertEquals(main.getString(R.string.unauthorized), ShadowToast.getTextOfLatestToast());
        assertFalse(new LoginPreferences(main).isLoggedIn());
    }
}
