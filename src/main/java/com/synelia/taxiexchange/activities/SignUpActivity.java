/*
 * Runs the sign-up and profile-verification screen and finishes the login once popup screens
 * report back. onCreate reads the caller's extras, which carry a register flag and OAuth
 * identifiers, and sets up the sign-up widget and header for either a fresh registration or the
 * verify-profile mode. Results from the SMS, login and profile popups arrive in onActivityResult.
 * On success it reads the shared NewPerson singleton's stored JSON into a RegistrationResponse,
 * copies it into login and preference storage, and moves on to DestinationActivity. Every activity
 * result is also passed to the active Facebook SDK session.
 */
package com.synelia.taxiexchange.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.synelia.api.ApiAsyncTask;
import com.synelia.entity.NewPerson;
import com.synelia.gcm.PushRegistrar;
import com.synelia.navigation.MyLocationProvider;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.CountryCodes;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.api.RegistrationResponse;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.taxiexchange.widgets.MenuUtility;
import com.synelia.taxiexchange.widgets.SignUpWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_signup)
public class SignUpActivity extends BaseActivity implements PopupSms.ActivityFinishListener {

    /**
     * Request and result codes passed to and checked in onActivityResult; CONFIRM_SMS_SENDING and
     * its UPDATE variant differ only in the flag later given to launchWaitingScreen.
     */
    public static final int WAIT_FOR_SMS_ACTIVITY = 12;
    private static final int CONFIRM_SMS_SENDING = 78;
    private static final int CONFIRM_SMS_SENDING_UPDATE = 79;
    public static final String LOGIN_EXTRA = "login";
    public static final int GENERIC_POPUP_LOGIN = 159;
    public static final int GENERIC_POPUP_CLOSE = 921;
    public static final int RESULT_CUSTOMER_UPDATED = 922;
    public static final int PROFILE_POPUP_CLOSE = 923;
    private static final String TAG = "SignUpActivity";
    public static final String GOTO_VERIFY = "gotoVerify";
    private String googleId;
    private String oauthType;
    private String oauthToken;
    private String oauthId;
    @Inject
    private LoginPreferences loginPrefs;
    /**
     * Shared singleton whose profileCreatedContent holds the registration JSON that
     * onActivityResult parses.
     */
    private NewPerson mPerson = NewPerson.getInstance();
    @InjectView(R.id.header)
    public HeaderWidget headerWidget;
    @InjectView(R.id.signup_widget)
    private SignUpWidget signUpWidget;
    @InjectView(R.id.profile_bottom)
    private LinearLayout profileBottom;
    @InjectView(R.id.profile_agree)
    private TextView profileAgree;
    @Inject
    private PreferencesStorage preferencesStorage;
    @Inject
    MyLocationProvider myLocationProvider;
    @InjectView(R.id.profile_service_terms)
    private TextView profileServiceTerms;
    @InjectView(R.id.profile_service_policy)
    private TextView profileServicePolicy;
    /**
     * Static flag, set to true only when the activity is opened with the goMainActivity extra; it
     * is never reset to false in this class.
     */
    public static boolean goMainActivity;

    @Inject
    private PushRegistrar pushRegistrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuUtility.setLoginPrefs(loginPrefs);
        Bundle b = getIntent().getExtras();
        // The goMainActivity extra decides two things: the mode that signUpWidget is initialized
        // in, and whether the header is set up at all below.
        boolean registerActivity = b.getBoolean("goMainActivity", false);
        googleId = b.getString("google_id");
        oauthId = b.getString("oauth_id");
        oauthType = b.getString("oauth_type");
        oauthToken = b.getString("oauth_token");

        signUpWidget.initialize(this, preferencesStorage, registerActivity);

        SetFont.setNeoSansCyrRegular(this, profileAgree);
        SetFont.setNeoSansCyrRegular(this, profileServiceTerms);
        SetFont.setNeoSansCyrRegular(this, profileServicePolicy);

        if (b != null && registerActivity == true) {
            Log.e("splash", "goMainActivity true");
            // Verify mode needs no new password, so the password view is hidden. The name and
            // email already held in NewPerson are shown and also saved to preferences.
            boolean gotoVerify = b.getBoolean(GOTO_VERIFY, false);
            if (gotoVerify) {
                NewPerson mPerson = NewPerson.getInstance();
                signUpWidget.hidePasswordView();
                signUpWidget.customerName.setText(mPerson.customer.getName());
                signUpWidget.customerEmail.setText(mPerson.customer.getEmail());
                preferencesStorage.storeName(mPerson.customer.getName());
                preferencesStorage.storeEmailID(mPerson.customer.getEmail());
                signUpWidget.setOauthData(googleId, oauthId, oauthType, oauthToken);
                headerWidget.initialize(this, preferencesStorage, "single_mode", true,
                    new ArrayList<String>(Arrays.asList(new String[]{getString(R.string.verify_profile)})),
                    null, null);
                headerWidget.setPreferencesStorage(preferencesStorage);
            } 
            else {
                headerWidget.initialize(this, preferencesStorage, "single_mode", true,
                        new ArrayList<String>(Arrays.asList(new String[] { getResources().getString(R.string.register_title) })), null, null);
            }
            goMainActivity = true;
        }

        // Runs in both branches and also when registerActivity is false, the case where
        // headerWidget.initialize is skipped.
        headerWidget.setPreferencesStorage(preferencesStorage);

        profileServiceTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("https://www.cabservice.example/page/terms-of-service"));
                startActivity(viewIntent);
            }
        });

        profileServicePolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("https://www.cabservice.example/page/privacy-policy"));
                startActivity(viewIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        // While the header shows the profile title, the push registrar field is not reassigned; on
        // any other title it is set to the same injected instance it already holds.
        if(headerWidget.tv.getText().equals(getResources().getString(R.string.profile_title))){
        }
        else
            setPushRegistrar(pushRegistrar);
        super.onResume();
        // Registers this activity as DestinationActivity's finish listener; its closeActivity
        // simply finishes this screen.
        DestinationActivity.setOnActivityFinishListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always returns to SplashActivity and never to the previous activity, and finish()
        // drops this screen from the back stack.
        Intent i = new Intent(SignUpActivity.this, SplashActivity.class);
        startActivity(i);

        String languageToLoad = Locale.getDefault().getLanguage();
        // Right-to-left languages slide the other way
        if (languageToLoad.equals("ar")) {
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        finish();

    }

    /**
     * Background task that posts the provider's last known location through OrderManager. call()
     * returns an empty string because the result is not used, and onSuccess adds nothing to the
     * base behaviour.
     */
    private class SendLastLocation extends ApiAsyncTask<String> {

        @Inject
        private OrderManager orderManager;

        public SendLastLocation(Context context) {
            super(context);

        }

        @Override
        public String call() throws Exception {
            orderManager.sendLocation(myLocationProvider.getLastLocation());
            return "";
        }

        @Override
        protected void onSuccess(final String res) throws Exception {
            super.onSuccess(res);

        }

    }

    /**
     * The location upload is started before this activity finishes, so it runs on its own while
     * DestinationActivity opens.
     */
    private void startDestinationActivity() {
        new SendLastLocation(this).execute();
        Intent i = new Intent(SignUpActivity.this, DestinationActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Copies the server's registration data into LoginPreferences and PreferencesStorage. The
     * country code is stored only when a country is present, with a "+" prefix: a lookup returning
     * "44" is stored as "+44". The country itself is stored even when it is null.
     */
    private void setAccount(RegistrationResponse r) {
        loginPrefs.setAccount(r);
        if (r.getCountry() != null) {
            String code = CountryCodes.getCountryCodeFromCountryName(this, r.getCountry());
            Log.d(TAG, "code=" + code);
            preferencesStorage.storeCountryCode("+" + code);
        }
        preferencesStorage.storeEmailID(r.getEmail());
        preferencesStorage.storeName(r.getName());
        preferencesStorage.storePhoneNumber(r.getPhone());
        preferencesStorage.storeCountry(r.getCountry());
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Request Code: " + requestCode + ", Result Code: " + resultCode + ", data: " + (data == null));

        if (requestCode == GENERIC_POPUP_LOGIN) {
            if (data != null) {
                // A login is completed only when the popup returns the "login" extra and NewPerson
                // holds non-empty JSON. If that JSON parses to null, a toast is shown and the
                // screen stays open.
                if (data.getStringExtra(LOGIN_EXTRA).equals("login")) {
                    if (!mPerson.profileCreatedContent.equals("")) {
                        Gson gson = new Gson();
                        RegistrationResponse r = gson.fromJson(mPerson.profileCreatedContent, RegistrationResponse.class);
                        if (r != null) {
                            setAccount(r);
                            if (getPushRegistrar() != null)
                                getPushRegistrar().register(SignUpActivity.this);
                            startDestinationActivity();
                        } else
                            Toast.makeText(getApplicationContext(), "Cannot login", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else {
                // A GENERIC_POPUP_LOGIN result without data clears every saved entry in the login
                // SharedPreferences file.
                SharedPreferences perPrefs = getSharedPreferences("com.synelia.taxiexchange.login", Context.MODE_PRIVATE);
                SharedPreferences.Editor perPrefsEditor = perPrefs.edit();
                perPrefsEditor.clear().commit();
            }
        } else if (requestCode == CONFIRM_SMS_SENDING) {
            // The SMS waiting screen starts only on RESULT_FIRST_USER; any other result from the
            // confirmation popup is ignored.
            if (resultCode == RESULT_FIRST_USER) {
                signUpWidget.launchWaitingScreen(false);
            }
        } else if (requestCode == CONFIRM_SMS_SENDING_UPDATE) {
            if (resultCode == RESULT_FIRST_USER) {
                signUpWidget.launchWaitingScreen(true);
            }
        } else if (requestCode == WAIT_FOR_SMS_ACTIVITY) {
            // Passes RESULT_CUSTOMER_UPDATED on to this activity's own caller.
            if (resultCode == RESULT_CUSTOMER_UPDATED) {
                setResult(RESULT_CUSTOMER_UPDATED);
            }
        } else if (requestCode == PROFILE_POPUP_CLOSE) {
            // Unlike the login branch, this goes to DestinationActivity even if the JSON parses to
            // null; in that case the account data is simply not saved.
            Gson gson = new Gson();
            RegistrationResponse r =
                    gson.fromJson(mPerson.profileCreatedContent, RegistrationResponse.class);
            if (r != null)
                setAccount(r);
            startDestinationActivity();
        } 
        else if(requestCode == 555){
            // For request code 555 this activity registers itself again as GenericPopup's finish
            // listener.
            GenericPopup.setOnActivityFinishListener(this);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Runs after every branch, so the Facebook session sees all results, including ones
        // handled above.
        if (null != Session.getActiveSession()) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override protected void onStart() {
        super.onStart();

    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override public void closeActivity() {
        finish();
    }

    public PushRegistrar getPushRegistrar() {
        return pushRegistrar;
    }

    public void setPushRegistrar(PushRegistrar pushRegistrar) {
        this.pushRegistrar = pushRegistrar;
    }
}
