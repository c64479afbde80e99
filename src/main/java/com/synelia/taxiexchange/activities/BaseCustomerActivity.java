/*
 * Base for customer-side screens: on creation it hands the injected HTTP handler to MenuUtility,
 * and on every resume it has UnreadNotificationsControl check for unread notifications.
 */
package com.synelia.taxiexchange.activities;

import android.os.Bundle;

import com.synelia.http.HttpHandler;
import com.synelia.taxiexchange.notifications.UnreadNotificationsControl;
import com.synelia.taxiexchange.widgets.MenuUtility;

import javax.inject.Inject;

/**
 * This activity extracts the common behaviour for activities under customers' side
 */
public class BaseCustomerActivity extends BaseActivity {

    @Inject
    private HttpHandler httpHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuUtility.setHttpHandler(httpHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back from another screen checks the unread state again.
        UnreadNotificationsControl.checkUnreadNotification(this);
    }
}
