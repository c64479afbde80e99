package com.synelia.taxiexchange.activities;

import android.os.Bundle;

import com.synelia.http.HttpHandler;
import com.synelia.taxiexchange.notifications.UnreadNotificationsControl;
import com.synelia.taxiexchange.widgets.MenuUtility;

import javax.inject.Inject;

import roboguice.activity.RoboActivity;

/**
 * This activity extracts the common behaviour for activities under customers' side
 * if the activity extends RoboActivity
 */
public class BaseCustomerRoboActivity extends RoboActivity {

    @Inject
    private HttpHandler httpHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same menu handler hand-off as in BaseCustomerActivity, for activities that
        // must extend RoboActivity.
        MenuUtility.setHttpHandler(httpHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unread notifications are rechecked on every resume, not only on first creation.
        UnreadNotificationsControl.checkUnreadNotification(this);
    }
}
