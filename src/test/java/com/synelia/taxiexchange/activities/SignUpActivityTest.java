/*
 * Tests sign-up for social accounts the backend does not know: the prefilled form, form checks,
 * SMS code verification (typed code, wrong code, voice call, received SMS), a taken email, and
 * what leaving the SMS screen does to the login. The static helpers chain the steps. socialSignUp
 * builds the sign-up screen as the splash would, codeRequested fills and submits it, sentCode runs
 * the SMS service and reads the code from the server, and enterCode types the code and confirms
 * it. Robolectric does not run started services, so services are run after each step that starts
 * one. pdu builds a raw incoming SMS for the receiver test.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;

import com.synelia.entity.Customer;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.CountryCodes;

public class SignUpActivityTest extends AccountSteps {

    @Test
    public void unknownGoogleAccountSignsUpWithVerifiedPhone() throws Exception {
        // A referrer account is created first; its invite code is stored as the referral code,
        // which the sign-up form must prefill.
        String invite = new JSONObject(post("sessions/connect", "{\"name\":\"Ref\",\"email\":\"ref@mail.example\","
                + "\"password\":\"secret123\",\"phone\":\"+919000000300\"}")).getString("invite_code");
        new LoginPreferences(RuntimeEnvironment.getApplication()).setReferralCode(invite);
        Activity splash = googleTapped("g-301", "Gia Rider", "gia@mail.example");
        // For an unknown Google account the splash offers sign-up in a popup, and accepting it
        // leads to the sign-up screen.
        GenericPopup offer = open(splash, GenericPopup.class);
        click(offer, R.id.btn_yes);
        returnTo(splash, offer);
        SignUpActivity signUp = open(splash, SignUpActivity.class);
        assertEquals("Gia Rider", text(signUp, R.id.et_driver_name_refree));
        assertEquals("gia@mail.example", text(signUp, R.id.et_driver_email_refree));
        assertEquals(invite, text(signUp, R.id.enterPromoCode));
        click(signUp, R.id.countryCode);
        // The country is picked by the index of "India" in the list the dialog shows, so the
        // number gets the +91 prefix asserted next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(
                Arrays.asList(CountryCodes.getAllCountries(signUp)).indexOf("India"));
        type(signUp, R.id.et_driver_phone_refree, "9000000301");
        click(signUp, R.id.sign_up);
        PopupSms sms = open(signUp, PopupSms.class);
        assertEquals("+919000000301", sms.getIntent().getStringExtra("mobile_number"));
        enterCode(sms, sentCode(sms));
        GenericPopup created = open(sms, GenericPopup.class);
        click(created, R.id.oneButtonYESLayout);
        returnTo(sms, created);
        open(sms, DestinationActivity.class);
        LoginPreferences prefs = new LoginPreferences(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isLoggedIn());
        // A completed login stores an app version of at least 24; the splash tests treat "23" as
        // an old login.
        assertTrue(prefs.getLoginAppVersion() >= 24);
    }

    @Test
    public void verifiedPhoneSignsUpAtOnceThenAgainAsAlreadyRegistered() throws Exception {
        // The number is listed as already verified in the SMS preferences, so sign-up skips
        // sending a code; the entry holds the full number followed by a comma.
        RuntimeEnvironment.getApplication().getSharedPreferences("sms_auth_code", 0).edit()
                .putString("verified_numbers_csv", "+19000000309,").commit();
        // Both rounds use the same google id: the first creates the profile and the second is told
        // it is already registered, and both end signed in.
        for (int round = 0; round < 2; round++) {
            SignUpActivity signUp = socialSignUp("g-309");
            type(signUp, R.id.et_driver_name_refree, "Vic");
            type(signUp, R.id.et_driver_email_refree, "vic@mail.example");
            type(signUp, R.id.et_driver_phone_refree, "9000000309");
            click(signUp, R.id.sign_up);
            GenericPopup popup = open(signUp, GenericPopup.class);
            assertEquals(signUp.getString(round == 0 ? R.string.profile_create : R.string.already_registered),
                    text(popup, R.id.tv_popup_mess_not_cancel));
            // The two popups have different confirm buttons, so the one clicked depends on the
            // round.
            click(popup, round == 0 ? R.id.oneButtonYESLayout : R.id.btn_yes);
            returnTo(signUp, popup);
            open(signUp, DestinationActivity.class);
            assertTrue(new LoginPreferences(signUp).isLoggedIn());
        }
    }

    @Test
    public void formChecksStopBeforeAnyCodeIsSent() throws Exception {
        SignUpActivity signUp = socialSignUp("g-302");
        // Each row holds name, email, phone and the expected toast, with only one field invalid
        // per row.
        String[][] cases = {{"", "ann@mail.example", "9000000302", "Please, enter your name"},
                {"Ann", "ann@mail", "9000000302", signUp.getString(R.string.invalid_email)},
                {"Ann", "ann@mail.example", "", "Please, enter the phone number"}};
        for (String[] c : cases) {
            type(signUp, R.id.et_driver_name_refree, c[0]);
            type(signUp, R.id.et_driver_email_refree, c[1]);
            type(signUp, R.id.et_driver_phone_refree, c[2]);
            click(signUp, R.id.sign_up);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No case starts any screen, so no code is ever requested.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void takenEmailIsReportedAfterVerification() throws Exception {
        // An existing account already owns this email, and the new sign-up uses it with a
        // different phone.
        post("sessions/connect", "{\"name\":\"Tom\",\"email\":\"tom@mail.example\",\"password\":\"secret123\",\"phone\":\"+19000000303\"}");
        PopupSms sms = codeRequested(socialSignUp("g-303"), "tom@mail.example", "9000000304");
        enterCode(sms, sentCode(sms));
        GenericPopup popup = open(sms, GenericPopup.class);
        // The conflict is reported only after the code has been verified, and no login is kept.
        assertEquals(sms.getString(R.string.email_phone_taken), text(popup, R.id.tv_popup_mess_not_cancel));
        assertTrue(!new LoginPreferences(sms).isLoggedIn());
    }

    @Test
    public void wrongCodeIsRejectedAndCallMeGivesAWorkingOne() throws Exception {
        PopupSms sms = codeRequested(socialSignUp("g-305"), "una@mail.example", "9000000305");
        String sent = sentCode(sms);
        // The typed code always differs from the one sent: "2" if the code is "1", otherwise "1".
        enterCode(sms, sent.equals("1") ? "2" : "1");
        waitForText(sms, sms.getString(R.string.invalide_code));
        assertNull(shadowOf(sms).getNextStartedActivity());
        click(sms, R.id.call); // the countdown before the call offer runs in real time; not waited for here
        // The call request is handled by a service; the phone's outbox must then hold two
        // messages, the first SMS and the voice call.
        runServices();
        final String phone = sms.getIntent().getStringExtra("mobile_number");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.outbox(phone).size() == 2;
            }
        });
        assertTrue(server.outbox(phone).get(1).startsWith("Voice call"));
        // The voice call brings a new code, and entering the latest one verifies the number.
        enterCode(sms, server.lastSmsCode(phone));
        open(sms, GenericPopup.class);
    }

    @Test
    public void incomingSmsVerifiesThePhoneOnce() throws Exception {
        PopupSms sms = codeRequested(socialSignUp("g-306"), "ida@mail.example", "9000000306");
        String code = sentCode(sms);
        // A simulated incoming SMS from a sender number, with the sent code in its text.
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("5550123", "Synelia SMS Validation Code - " + code)});
        RuntimeEnvironment.getApplication().sendBroadcast(received);
        // The short wait lets the receiver start its services.
        settle(200);
        int verifications = 0;
        Intent s;
        // All started services are drained; only those with request_code 1 count as verifications
        // and are run, and exactly one must appear.
        while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (s.getIntExtra("request_code", 0) == 1) {
                verifications++;
                Robolectric.buildService(com.synelia.verification.SmsProcessor.class, s).create().get().onStartCommand(s, 0, 1);
            }
        }
        assertEquals(1, verifications);
        open(sms, GenericPopup.class);
    }

    @Test
    public void leavingAProfilePhoneCheckKeepsTheLoginButLeavingASignUpDropsIt() throws Exception {
        signedIn("pat@mail.example", "+919000000307");
        // A phone check for a profile update (customer_update, source PROFILE) of a user who is
        // already signed in.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PopupSms.class).putExtra("mobile_number", "+919000000308")
                .putExtra("country_code", "91").putExtra("customer_update", new Customer()).putExtra("parent_source", "PROFILE");
        // Backing out of the profile check keeps the login.
        Robolectric.buildActivity(PopupSms.class, i).setup().get().onBackPressed();
        LoginPreferences prefs = new LoginPreferences(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isLoggedIn());
        // The same intent is turned into a sign-up check by swapping the extra, and backing out of
        // that drops the login.
        i.removeExtra("customer_update");
        i.putExtra("customer_signup", new Customer());
        Robolectric.buildActivity(PopupSms.class, i).setup().get().onBackPressed();
        assertTrue(!prefs.isLoggedIn());
    }

    /** The sign-up screen as the splash opens it for an unknown Google account. */
    static SignUpActivity socialSignUp(String googleId) {
        // The google id is reused as the oauth id, and the token is built from it, so each id
        // gives a distinct account.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class).putExtra("goMainActivity", true)
                .putExtra("gotoVerify", true).putExtra("google_id", googleId).putExtra("oauth_id", googleId)
                .putExtra("oauth_type", "google").putExtra("oauth_token", "token-" + googleId);
        return Robolectric.buildActivity(SignUpActivity.class, i).setup().get();
    }

    static PopupSms codeRequested(SignUpActivity signUp, String email, String phone) throws Exception {
        // The name is fixed, so only the email and phone vary between tests.
        type(signUp, R.id.et_driver_name_refree, "Rider");
        type(signUp, R.id.et_driver_email_refree, email);
        type(signUp, R.id.et_driver_phone_refree, phone);
        click(signUp, R.id.sign_up);
        return open(signUp, PopupSms.class);
    }

    /** Runs the SMS service the app started and returns the code the backend sent to the phone. */
    static String sentCode(PopupSms sms) throws Exception {
        // The popup's number already has its country code, which is the key the server stores
        // codes under.
        final String phone = sms.getIntent().getStringExtra("mobile_number");
        runServices();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastSmsCode(phone) != null;
            }
        });
        return server.lastSmsCode(phone);
    }

    static void enterCode(PopupSms sms, String code) {
        type(sms, R.id.manualAuthCodeEditText, code);
        click(sms, R.id.manualConfirmButton);
        // Services are run after confirming so the verification request is processed.
        runServices();
    }

    static void waitForText(final Activity a, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Wrong-code messages appear in the popup's message field.
                return text.equals(text(a, R.id.tv_popup_mess));
            }
        });
    }

    /** A received GSM SMS (SMS-DELIVER PDU, UCS-2 text). */
    static byte[] pdu(String from, String text) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The sender's digit count is written as a single byte inside this fixed prefix.
        o.write(new byte[]{0, 4, (byte) from.length(), (byte) 0x81});
        // Digits are packed two per byte, the second digit of each pair in the high nibble; an odd
        // count fills the last high nibble with 15, e.g. "5550123" gives 0x55, 0x05, 0x21, 0xF3.
        for (int i = 0; i < from.length(); i += 2) {
            int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 15;
            o.write(hi << 4 | (from.charAt(i) - '0'));
        }
        o.write(new byte[]{0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0});
        // The text is UTF-16BE, two bytes per character, and its byte count goes in one length
        // byte, e.g. "ab" gives 4.
        byte[] ud = text.getBytes("UTF-16BE");
        o.write(ud.length);
        o.write(ud);
        return o.toByteArray();
    }
}
