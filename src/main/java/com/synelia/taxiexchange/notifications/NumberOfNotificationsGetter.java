/*
 * Counts the stored notification messages off the main thread and reports the count to a listener.
 * call opens the database and returns a cursor over all messages. onSuccess, run after call
 * succeeds, hands cursor.getCount() to the listener and then closes the connector.
 */
package com.synelia.taxiexchange.notifications;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.synelia.taxiexchange.database.NotificationDatabaseConnector;

import roboguice.util.RoboAsyncTask;

public class NumberOfNotificationsGetter extends RoboAsyncTask<Cursor> {

    private NumberOfNotificationsListener numberOfNotificationsListener;

    private Context context;

    private NotificationDatabaseConnector notificationDBConnector;


    public NumberOfNotificationsGetter(Context context, NumberOfNotificationsListener numberOfNotificationsListener) {
        super(context);

        this.context = context;
        this.numberOfNotificationsListener = numberOfNotificationsListener;
        // The connector is made here but opened only in call, so the database stays open from call
        // until onSuccess.
        this.notificationDBConnector = new NotificationDatabaseConnector(context);
    }

    @Override
    public Cursor call() throws Exception {
        // get a cursor containing all notification messages

        notificationDBConnector.open(); // open the database

        return notificationDBConnector.getAllMess(); // retrieve the messages

    }

    @Override
    protected void onSuccess(Cursor cursor) throws Exception {

        // The row count is passed to the listener before the connector is closed; the int is
        // autoboxed to the Integer the listener takes.
        numberOfNotificationsListener.onNumberOfNotificationsChanged(cursor.getCount());
        notificationDBConnector.close();
        Log.d("NOTIF", " GET notifs number: " + cursor.getCount()+", "+getClass().toString());

    }
}
