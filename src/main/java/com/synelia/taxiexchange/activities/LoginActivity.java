package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.synelia.gcm.PushRegistrar;
import com.synelia.navigation.MyLocationProvider;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.taxiexchange.widgets.LoginWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Email/password sign-in screen. It hosts the LoginWidget, which reaches the push registrar
 * through getPushRegistrar() after a successful login.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @InjectView(R.id.header)
    private HeaderWidget headerWidget;

    @InjectView(R.id.login_widget)
    private LoginWidget loginWidget;

    @Inject
    private PreferencesStorage preferencesStorage;

    @Inject
    private MyLocationProvider myLocationProvider;

    @Inject
    private PushRegistrar pushRegistrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login_title header makes the header's back button return to the splash screen.
        headerWidget.initialize(this, preferencesStorage, "single_mode", true,
                new ArrayList<String>(Arrays.asList(getResources().getString(R.string.login_title))), null, null);
        loginWidget.initialize(this, preferencesStorage, myLocationProvider);
    }

    @Override
    public void onBackPressed() {
        // The splash screen finished itself when it opened this one, so back starts it again.
        startActivity(new Intent(LoginActivity.this, SplashActivity.class));
        if (Locale.getDefault().getLanguage().equals("ar"))
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        else
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        finish();
    }

    public PushRegistrar getPushRegistrar() {
        return pushRegistrar;
    }
}
