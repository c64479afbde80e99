package com.synelia.taxiexchange.activities;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;

import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.SyneLiaApp;

/** Steps a user takes from screen to screen, shared by the account job tests. */
public abstract class AccountSteps extends AppTest {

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

    /** The stored session token stops being valid (signed out elsewhere). */
    static void revokeToken() {
        RuntimeEnvironment.getApplication().getSharedPreferences(LoginPreferences.PREFS_LOGIN, Context.MODE_PRIVATE)
                .edit().putString(LoginPreferences.KEY_TOKEN, "revoked").commit();
    }
}
