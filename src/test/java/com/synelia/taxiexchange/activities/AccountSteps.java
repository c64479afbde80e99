package com.synelia.taxiexchange.activities;

import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;

import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.SyneLiaApp;

/** Steps a user takes from screen to screen, shared by the account job tests. */
public abstract class AccountSteps extends AppTest {

    @After
    public void signOutOfSocialAccounts() {
        Plus.setSignedInPersonForTests(null, null);
        Session.setUserForTests(null);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Waits, as a user reads the screen, until the logged-out splash has loaded the settings it asks
     * for 2 s after it starts, and its tasks have ended.
     */
    static void splashSettingsLoaded() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((SyneLiaApp) RuntimeEnvironment.getApplication()).getBookingSettings() != null;
            }
        });
        waitForAppTasks();
    }

    /**
     * A user with the Google account on the device opens the app and, once the splash has loaded
     * its settings, taps Google.
     */
    static SplashActivity googleTapped(String googleId, String name, String email) throws Exception {
        googleAccountOnDevice(googleId, name, email);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splashSettingsLoaded();
        click(splash, R.id.splash_button_google);
        return splash;
    }

    /** The Google account is on the device, with its token. */
    static void googleAccountOnDevice(String googleId, String name, String email) {
        Plus.setSignedInPersonForTests(new Person(googleId, name, null, null), email);
        GoogleAuthUtil.setTokenForTests(email, "google-token-" + googleId);
    }

    /** The stored session token stops being valid (signed out elsewhere). */
    static void revokeToken() {
        RuntimeEnvironment.getApplication().getSharedPreferences(LoginPreferences.PREFS_LOGIN, Context.MODE_PRIVATE)
                .edit().putString(LoginPreferences.KEY_TOKEN, "revoked").commit();
    }
}
