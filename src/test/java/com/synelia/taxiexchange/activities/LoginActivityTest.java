/*
 * Tests email sign-in against an account created on the server first. One test signs in from the
 * splash screen and checks the stored login. The other walks through the form's checks and a wrong
 * password, making sure no screen opens and the user stays logged out.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;

public class LoginActivityTest extends AccountSteps {

    @Test
    public void emailSignInFromSplashOpensMainScreen() throws Exception {
        // The account is created with country India, which the stored preferences must report
        // after sign-in.
        post("sessions/connect", "{\"name\":\"Lia\",\"email\":\"lia@mail.example\",\"password\":\"secret123\","
                + "\"phone\":\"+919000000101\",\"country\":\"India\",\"country_code\":\"+91\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(2500);
        click(splash, R.id.splash_button_signin);
        LoginActivity login = open(splash, LoginActivity.class);
        type(login, R.id.et_driver_email_refree, "lia@mail.example");
        type(login, R.id.et_driver_password, "secret123");
        click(login, R.id.sign_up);
        // Reaching the destination screen is the success path; the preferences must then show a
        // logged-in user.
        open(login, DestinationActivity.class);
        LoginPreferences prefs = new LoginPreferences(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isLoggedIn());
        assertEquals("India", prefs.getCountry());
    }

    @Test
    public void formChecksAndWrongPasswordKeepUserOut() throws Exception {
        post("sessions/connect", "{\"name\":\"Max\",\"email\":\"max@mail.example\",\"password\":\"secret123\",\"phone\":\"+919000000102\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds an email, a password and the expected toast. The rows cover an address
        // with no dot after the @, an empty password, and the seven-character secret1, one short
        // of the eight the message asks for.
        String[][] cases = {{"max@mail", "secret123", login.getString(R.string.invalid_email)},
                {"max@mail.example", "", "Please, enter password"},
                {"max@mail.example", "secret1", "The password must be at least 8 characters long."}};
        for (String[] c : cases) {
            type(login, R.id.et_driver_email_refree, c[0]);
            type(login, R.id.et_driver_password, c[1]);
            click(login, R.id.sign_up);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // No activity may start for any rejected form.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // The email from the last row is still in the field. Only the password changes, to nine
        // characters that pass the length check but do not match the account's secret123.
        type(login, R.id.et_driver_password, "secret124");
        click(login, R.id.sign_up);
        GenericPopup popup = open(login, GenericPopup.class);
        assertEquals(login.getString(R.string.email_pass_incorrect),
                ((TextView) popup.findViewById(R.id.tv_popup_mess_not_cancel)).getText().toString());
        assertFalse(new LoginPreferences(login).isLoggedIn());
    }
}
