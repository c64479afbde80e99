package com.synelia.taxiexchange.activities;

import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.verification.SmsProcessor;

/** Steps a user takes from screen to screen, shared by the account job tests. */
public abstract class AccountSteps extends AppTest {

    /** Waits for the next screen the activity starts and returns the intent it made. */
    static Intent next(final Activity a) throws Exception {
        final Intent[] out = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                out[0] = shadowOf(a).getNextStartedActivity();
                return out[0] != null;
            }
        });
        return out[0];
    }

    /** Opens the next screen the activity starts, checking that it is of the given class. */
    static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        Intent i = next(from);
        if (!screen.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " but was " + i.getComponent());
        }
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Hands the result a finished popup set back to the screen that opened it. */
    static void returnTo(Activity caller, Activity popup) {
        shadowOf(caller).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    /** Posts JSON to the backend as the signed-in app does (its token in Authorization). */
    static String postAs(String token, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", token);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes("UTF-8"));
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The stored session token stops being valid (signed out elsewhere). */
    static void revokeToken() {
        RuntimeEnvironment.getApplication().getSharedPreferences(LoginPreferences.PREFS_LOGIN, Context.MODE_PRIVATE)
                .edit().putString(LoginPreferences.KEY_TOKEN, "revoked").commit();
    }

    /** Runs the SMS services the app started (Robolectric does not run started services). */
    static void runSmsServices() {
        Intent s;
        while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (s.getComponent().getClassName().equals(SmsProcessor.class.getName())) {
                Robolectric.buildService(SmsProcessor.class, s).create().get().onStartCommand(s, 0, 1);
            }
        }
    }
}
