/*
 * Saves a notification message on a background AsyncTask. The date is converted to a millisecond
 * string and passed with the other fields to NotificationDatabaseConnector.insertMess, which skips
 * any message whose title and text are already stored.
 */
package com.synelia.taxiexchange.database;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.synelia.api.UtilDate;

import java.util.Date;

public class NotificationMessagesCreator{
    private Context context;
    private Date orderDate = new Date();

    public NotificationMessagesCreator(Context context) {
        this.context = context;
    }

    public void createNewMessage(String title, String messText, Date date, String type, String action, String url, String orderId, String status) {
        // Each call builds its own connector, which opens and closes the database around the
        // insert.
        final NotificationDatabaseConnector notificationDBConnector = new NotificationDatabaseConnector(context);

        final String titleStr = title;
        final String mess = messText;
        final String typeStr = type;
        final String actionStr = action;
        final String urlStr = url;
        final String orderIdStr = orderId;
        final String statusStr = status;
        this.orderDate = date;

        final AsyncTask<Object, Object, Object> createMess = new AsyncTask<Object, Object, Object>()
        {
            @Override
            protected Object doInBackground(Object... params) {
                // Reads the orderDate field when the task runs on the background thread, not when
                // the task is created.
                String mill = UtilDate.getTimeInMillisecondsFromDate(orderDate);
                notificationDBConnector.insertMess(
                        titleStr, mess,
                        typeStr, actionStr,
                        urlStr, orderIdStr,
                        statusStr, mill
                );
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Logs "Created" even when the insert was skipped as a duplicate, because the
                // insert result is not checked.
                Log.d("MESS", "Created");
            }
        };

        // Starts the task with no parameters; doInBackground works only from the values captured
        // above.
        createMess.execute((Object[]) null);
    }
}
