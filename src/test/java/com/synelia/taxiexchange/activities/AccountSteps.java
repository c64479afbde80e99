package com.synelia.taxiexchange.activities;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;

import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.LoginPreferences;

/** Steps a user takes from screen to screen, shared by the account job tests. */
public abstract class AccountSteps extends AppTest {

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The stored session token stops being valid (signed out elsewhere). */
    static void revokeToken() {
        RuntimeEnvironment.getApplication().getSharedPreferences(LoginPreferences.PREFS_LOGIN, Context.MODE_PRIVATE)
                .edit().putString(LoginPreferences.KEY_TOKEN, "revoked").commit();
    }
}
