/*
 * Tests password reset against the test server through the AccountSteps helpers. One test resets
 * by email and then signs in with the new password. The other checks refusals for an unknown
 * email, a mismatched confirmation and a wrong token, and checks that a reset still completes when
 * the screen is recreated. The static helpers poll for the token form, fill it in and submit it,
 * and poll for a toast text.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

import com.synelia.taxiexchange.R;

public class ForgotPassActivityTest extends AccountSteps {

    @Test
    public void resetByEmailThenSignInWithNewPassword() throws Exception {
        // Creates the account with its old password on the server.
        post("sessions/connect", "{\"name\":\"Rita\",\"email\":\"rita@mail.example\",\"password\":\"oldpass12\",\"phone\":\"+919000000601\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.forgot_pass);
        ForgotPassActivity forgot = open(login, ForgotPassActivity.class);
        type(forgot, R.id.et_driver_email_refree, "rita@mail.example");
        click(forgot, R.id.sign_up);
        waitForResetForm(forgot);
        // Reads the reset token the server recorded for this email.
        reset(forgot, server.lastResetToken("rita@mail.example"), "newpass12", "newpass12");
        login = open(forgot, LoginActivity.class);
        type(login, R.id.et_driver_email_refree, "rita@mail.example");
        type(login, R.id.et_driver_password, "newpass12");
        click(login, R.id.sign_up);
        // Signing in with the new password reaches the booking screen.
        open(login, DestinationActivity.class);
    }

    @Test
    public void unknownEmailMismatchAndWrongTokenAreRefused() throws Exception {
        ActivityController<ForgotPassActivity> screen = Robolectric.buildActivity(ForgotPassActivity.class).setup();
        ForgotPassActivity forgot = screen.get();
        type(forgot, R.id.et_driver_email_refree, "nobody@mail.example");
        click(forgot, R.id.sign_up);
        waitForToast(forgot.getString(R.string.email_not_found));
        // Builds the phone number from the country code the screen shows, so it matches what the
        // screen sends with the local number.
        String phone = ((android.widget.TextView) forgot.findViewById(R.id.countryCode)).getText() + "9000000602";
        post("sessions/connect", "{\"name\":\"Pia\",\"email\":\"pia@mail.example\",\"password\":\"oldpass12\",\"phone\":\"" + phone + "\"}");
        // radio2 switches the form to reset by phone.
        click(forgot, R.id.radio2);
        type(forgot, R.id.et_driver_phone_refree, "9000000602");
        click(forgot, R.id.sign_up);
        waitForResetForm(forgot);
        String token = server.lastResetToken(phone);
        reset(forgot, token, "newpass12", "newpass13");
        // A mismatched confirmation is refused at once with a toast, so no wait is needed.
        assertEquals(forgot.getString(R.string.confirm_password), ShadowToast.getTextOfLatestToast());
        // Picks a token sure to differ from the real one: "111111" when the real token is
        // "000000", otherwise "000000".
        reset(forgot, token.equals("000000") ? "111111" : "000000", "newpass12", "newpass12");
        waitForToast(forgot.getString(R.string.inv_pass_token));
        // A refused token starts no activity.
        assertNull(org.robolectric.Shadows.shadowOf(forgot).getNextStartedActivity());
        reset(forgot, token, "newpass12", "newpass12");
        screen.recreate(); // the user turns the device while the reset is on its way
        open(forgot, LoginActivity.class);
        // The success toast still shows after the recreation, along with the move to
        // LoginActivity.
        assertEquals(forgot.getString(R.string.pass_reset), ShadowToast.getTextOfLatestToast());
    }

    static void waitForResetForm(final Activity forgot) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The reset form is present once the token field exists. Before that, findViewById
                // returns null.
                return forgot.findViewById(R.id.tokenFromEmail) != null;
            }
        });
    }

    static void reset(Activity forgot, String token, String pass, String confirm) {
        // Fills in all three fields and submits without waiting. Callers poll for the result
        // themselves.
        type(forgot, R.id.tokenFromEmail, token);
        type(forgot, R.id.newPass, pass);
        type(forgot, R.id.confirmPass, confirm);
        click(forgot, R.id.resetButton);
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
