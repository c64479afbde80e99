/*
 * Settings screen that hosts a SettingsWidget under a single-mode header. onCreate links the
 * header to the widget and to the stored preferences, gives MenuUtility the login preferences,
 * reads the goMainActivity flag and routes sign-out through the header. Back navigation checks the
 * header title: on the settings title it just finishes, otherwise it starts SplashActivity first.
 * Results for request codes 2, 100 and 101 are passed on to the settings widget.
 */
package com.synelia.taxiexchange.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.entity.NewPerson;
import com.synelia.gcm.PushRegistrar;
import com.synelia.navigation.MyLocationProvider;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.taxiexchange.widgets.MenuUtility;
import com.synelia.taxiexchange.widgets.SettingsWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity implements PopupSms.ActivityFinishListener {

    @Inject
    private LoginPreferences loginPrefs;
    private static final String TAG = "SettingsActivity";

    @InjectView(R.id.settings_widget)
    private SettingsWidget settingsWidget;

    @InjectView(R.id.header)
    public HeaderWidget headerWidget;

    private NewPerson mPerson = NewPerson.getInstance();

    @Inject
    MyLocationProvider myLocationProvider;


    public static final String LOGIN_EXTRA = "login";
    public static final String GOTO_VERIFY = "gotoVerify";

    @Inject
    private PreferencesStorage preferencesStorage;

    @Inject
    private PushRegistrar pushRegistrar;

    @InjectView(R.id.sign_out)
    private TextView signOut;

    public static final int WAIT_FOR_SMS_ACTIVITY = 12;
    public static final int GENERIC_POPUP_LOGIN = 159;
    public static final int GENERIC_POPUP_CLOSE = 921;
    public static final int PROFILE_POPUP_CLOSE = 923;
    public static final int RESULT_CUSTOMER_UPDATED = 922;
    private static final int CONFIRM_SMS_SENDING = 78;
    private static final int CONFIRM_SMS_SENDING_UPDATE = 79;

    public static final int ACTION_REQUEST_GALLERY = 1;
    public static final int ACTION_REQUEST_CAMERA = 1;
    public static final int ACTION_REQUEST_REMOVE = 0;
    /**
     * A static field, so its value is shared across instances and is overwritten by each onCreate.
     */
    public static boolean goMainActivity = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header gets the settings widget before it is initialized.
        headerWidget.setSettingsWidget(settingsWidget);
        headerWidget.initialize(this, preferencesStorage, "single_mode", true,
                new ArrayList<String>(Arrays.asList(getResources().getString(R.string.settings_title))), null, null);
        headerWidget.setPreferencesStorage(preferencesStorage);
        MenuUtility.setLoginPrefs(loginPrefs);

        // Defaults to false when the key is absent, but getExtras() itself must not be null.
        goMainActivity = getIntent().getExtras().getBoolean("goMainActivity", false);


        SetFont.setNeoSansCyrRegular(this, signOut);

        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerWidget.signOut();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The header's title text decides the back behaviour. When it equals the settings title,
        // the activity simply finishes; any other title starts SplashActivity before finishing.
        if (headerWidget.tv.getText().equals(getResources().getString(R.string.settings_title))) {

            // Arabic uses the mirrored pair of transition animations, entering from the right.
            if (Locale.getDefault().getLanguage().equals("ar"))
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            else
                overridePendingTransition(R.anim.left_in, R.anim.right_out);

            finish();
        } else {
            Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
            startActivity(intent);

            if (Locale.getDefault().getLanguage().equals("ar"))
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            else
                overridePendingTransition(R.anim.left_in, R.anim.right_out);

            finish();
        }
    }

      @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The logged flag is true when no data intent came back.
        Log.d(TAG, "Request Code: " + requestCode + ", Result Code: " + resultCode + ", data: " + (data == null));
        // A cancelled result for request 2 re-initializes the widget with false. Codes 100 and 101
        // carry a "location" extra for home and work, and they are used only on RESULT_OK with
        // non-null data.
        if (requestCode == 2 && resultCode == Activity.RESULT_CANCELED) {
            settingsWidget.initialize(this,preferencesStorage, false);
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK && data!=null) {
            settingsWidget.settingsHome(data.getExtras().getString("location"));
            return;
        }else if (requestCode == 101 && resultCode == Activity.RESULT_OK && data!=null){
            settingsWidget.settingsWork(data.getExtras().getString("location"));
            return;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void closeActivity() {
        finish();
    }

    /**
     * Exposes the injected push registrar to code that holds this activity.
     */
    public PushRegistrar getPushRegistrar() {
        return pushRegistrar;
    }
}
