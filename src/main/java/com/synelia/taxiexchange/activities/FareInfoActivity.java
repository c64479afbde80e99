/*
 * Shows the fare information screen with a titled header, logs an app activation event with the
 * Facebook SDK on each resume, and closes with a locale-dependent slide animation when Back is
 * pressed.
 */
package com.synelia.taxiexchange.activities;

import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.google.inject.Inject;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.widgets.HeaderWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_system_settings)
public class FareInfoActivity extends BaseCustomerActivity {

    @Inject
    private PreferencesStorage preferencesStorage;

    @InjectView(R.id.header)
    private HeaderWidget headerWidgetNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headerWidgetNew.initialize(this, preferencesStorage, "single_mode", true,
        		new ArrayList<String>(Arrays.asList(getResources().getString(R.string.fare_info_title))), null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so each return to this screen is logged as an activation.
        AppEventsLogger.activateApp(getBaseContext(), "YOUR_FACEBOOK_APP_ID");
    }
    
    @Override
	public void onBackPressed() {
		finish();
		// Arabic uses the opposite slide direction to other languages, so the exit animation
		// matches that language's layout direction.
		if (Locale.getDefault().getLanguage().equals("ar")) {
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
	}
}
