/*
 * Keeps the signed-in account and the install flags in two private SharedPreferences files,
 * opening them on every call through the application context. setAccount writes the whole account
 * after sign-in, setProfile overwrites only the editable fields, and clear empties only the login
 * file, so the first-opening flag and the referral code survive a sign-out. Every write uses
 * commit(), which writes synchronously and so blocks the calling thread. Whether someone is logged
 * in depends only on a stored token.
 */
package com.synelia.taxiexchange;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.synelia.api.ApiConstants;
import com.synelia.entity.Profile;
import com.synelia.taxiexchange.api.RegistrationResponse;

/**
 * The logged-in account, kept in the "com.synelia.taxiexchange.login" preferences (the same file
 * and keys RegisterVerification, PopupSms and SignUpActivity write directly). The install referrer
 * data lives in its own file, so a logout does not wipe it. Reads go to the preferences every
 * time, so one instance may be shared.
 */
public class LoginPreferences {
    public static final String PREFS_LOGIN = "com.synelia.taxiexchange.login";
    public static final String PREFS_INSTALL = "com.synelia.taxiexchange.install";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_ID = "id";
    public static final String KEY_INVITE_CODE = "invite_code";
    public static final String KEY_NAME = "name";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_FIRST_OPENING = "first_opening";
    public static final String KEY_REFERRAL_CODE = "referral_code";

    private final Context context;

    @Inject
    public LoginPreferences(Context context) {
        // The application context lives as long as the process, so holding it does not keep a
        // calling activity alive.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences login() {
        return context.getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE);
    }

    private SharedPreferences install() {
        return context.getSharedPreferences(PREFS_INSTALL, Context.MODE_PRIVATE);
    }

    public String getSsoToken() {
        return login().getString(KEY_TOKEN, null);
    }

    public boolean isLoggedIn() {
        // A missing token and an empty string both count as logged out.
        return !TextUtils.isEmpty(getSsoToken());
    }

    /**
     * The app version stored with the login; 0 when none was stored.
     */
    public int getLoginAppVersion() {
        try {
            // The version is stored as a string; a value that is not a whole number, such as "2a",
            // lands in the catch and reads as 0, the same as none.
            return Integer.parseInt(login().getString(KEY_APP_VERSION, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getInviteCode() {
        return login().getString(KEY_INVITE_CODE, null);
    }

    public void setInviteCode(String inviteCode) {
        login().edit().putString(KEY_INVITE_CODE, inviteCode).commit();
    }

    public String getCountry() {
        return login().getString(KEY_COUNTRY, null);
    }

    public void setAccount(RegistrationResponse registrationResponse) {
        // One commit writes all eight keys together, and it stamps
        // ApiConstants.CURRENT_APP_VERSION, the value getLoginAppVersion later parses.
        login().edit()
                .putString(KEY_TOKEN, registrationResponse.getToken())
                .putLong(KEY_ID, registrationResponse.getId())
                .putString(KEY_INVITE_CODE, registrationResponse.getInvite_code())
                .putString(KEY_NAME, registrationResponse.getName())
                .putString(KEY_PHONE, registrationResponse.getPhone())
                .putString(KEY_EMAIL, registrationResponse.getEmail())
                .putString(KEY_COUNTRY, registrationResponse.getCountry())
                .putString(KEY_APP_VERSION, ApiConstants.CURRENT_APP_VERSION)
                .commit();
    }

    /** After a profile update, which the app sends with its own version (CustomerJsonParser). */
    public void setProfile(Profile profile) {
        // Token and id are left as they are, so the session survives a profile update.
        login().edit()
                .putString(KEY_APP_VERSION, ApiConstants.CURRENT_APP_VERSION)
                .putString(KEY_NAME, profile.getName())
                .putString(KEY_PHONE, profile.getPhone())
                .putString(KEY_EMAIL, profile.getEmail())
                .putString(KEY_COUNTRY, profile.getCountry())
                .putString(KEY_INVITE_CODE, profile.getInvite_code())
                .commit();
    }

    public void clear() {
        // Removes every key in the login file, including the ones other classes write there
        // directly; the install file is untouched.
        login().edit().clear().commit();
    }

    public boolean isFirstOpening() {
        // Defaults to true, so a fresh install counts as a first opening until
        // setFirstOpening(false) is committed.
        return install().getBoolean(KEY_FIRST_OPENING, true);
    }

    public void setFirstOpening(boolean firstOpening) {
        install().edit().putBoolean(KEY_FIRST_OPENING, firstOpening).commit();
    }

    public String getReferralCode() {
        return install().getString(KEY_REFERRAL_CODE, null);
    }

    public void setReferralCode(String referralCode) {
        install().edit().putString(KEY_REFERRAL_CODE, referralCode).commit();
    }
}
