/*
 * Schedules a repeating wakeup alarm that starts the NotifyServer service once a day, and cancels
 * it. Both start and stop build their PendingIntent through generatePendingIntent, so the intent
 * passed to cancel equals the one the alarm was set with: same target class and request code 0.
 */
package com.synelia.taxiexchange.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;

/**
 * Starts/Stops a repeated event for the {@link NotifyServer} to save an alive call
 */

@ContextSingleton
public class AliveNotification {

    @Inject
    private AlarmManager alarmManager;
    @Inject
    private Context context;

    /**
     * 1000 ms × 60 × 60 × 24 = 86,400,000 ms, one day, which fits in an int.
     */
    public static final int ONE_DAY_INTERVAL = 1000 * 60 * 60 * 24;

    public void start(){

        // Cancels any earlier alarm first, so calling start twice still leaves one schedule.
        stop();

        // A trigger time of 0 on the elapsed-realtime clock is already past, so the first run
        // fires at once and then repeats daily; the WAKEUP type wakes the device for it.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                0,
                ONE_DAY_INTERVAL,
                generatePendingIntent());

    }

    public void stop(){

        alarmManager.cancel(generatePendingIntent());
        Log.i("AliveNotification", "Alarm Manager Service stopped");

    }

    private PendingIntent generatePendingIntent() {

        Intent serviceIntent = new Intent(context, NotifyServer.class);

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, which is what lets cancel in stop
        // find the scheduled alarm.
        PendingIntent intent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return intent;
    }


}
