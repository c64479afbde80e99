/*
 * Shows a screen with a one-title header, a message for an empty history and a button that leads
 * on to DestinationActivity to start a new booking. Other code opens it through start. Pressing
 * back finishes it with a slide animation whose direction is mirrored when the device language is
 * Arabic.
 */
package com.synelia.taxiexchange.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.HeaderWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_viewpager_and_tabs)
public class AccountSettingsActivity extends BaseCustomerActivity {

    @InjectView(R.id.header)
    private HeaderWidget headerWidget;

    @Inject
    private PreferencesStorage preferencesStorage;

    @InjectView(R.id.no_history_message)
    private TextView noHistoryMessage;

    @InjectView(R.id.btn_sign_up)
    private TextView goNewBooking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header gets the "single_mode" flag and a one-item title list, as on the other
        // single-title screens; the last two arguments are null.
        headerWidget.initialize(this, preferencesStorage, "single_mode", true, (new ArrayList<>(Arrays.asList(getResources().getString(R.string.previous_orders_title)))),
                null,null);

        SetFont.setNeoSansMedium(this, noHistoryMessage);
        SetFont.setNeoSansMedium(this, goNewBooking);
    }

    /**
     * Launches this screen from the given context with a plain intent carrying no extras.
     */
    public static void start(Context parentContext) {
        Intent intent = new Intent(parentContext, AccountSettingsActivity.class);
        parentContext.startActivity(intent);
    }

    /**
     * Takes a View so it can act as a click handler; the view is not used, and this screen stays
     * on the back stack under DestinationActivity.
     */
    public void startNewBooking(View v) {
        Intent intent = new Intent(this, DestinationActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The transition override comes right after finish so that it replaces the default exit
        // animation; super.onBackPressed is not called.
        finish();
        // For Arabic the incoming screen slides in from the right, the mirror of the left-in
        // animation used for other languages.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }
}
