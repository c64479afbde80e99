/*
 * Launches the splash screen twice and uses Robolectric's alarm shadow to check that exactly one
 * repeating alarm is left, with the daily interval. It then fires that alarm, follows the started
 * NotifyServer intent by hand and waits until the test server has counted an alive ping.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.notifications.AliveNotification;
import com.synelia.taxiexchange.notifications.NotifyServer;

public class SplashBackgroundTest extends AppTest {

    @Test
    public void everyStartArmsOneDailyAlivePingThatReachesTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two launches on purpose: if each start armed its own alarm instead of replacing the
        // previous one, the count checked below would be 2.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AliveNotification.ONE_DAY_INTERVAL, alarm.interval);

        // Firing the alarm sends its pending intent, but the shadow only records the started
        // service. The test therefore builds NotifyServer from that recorded intent itself.
        alarms.fireAlarm(alarm);
        Intent ping = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotifyServer.class.getName(), ping.getComponent().getClassName());
        // Robolectric's buildService(...).create() does not deliver a start command, so
        // onStartCommand is called directly with flags 0 and start id 1.
        Robolectric.buildService(NotifyServer.class, ping).create().get().onStartCommand(ping, 0, 1);
        // The ping reaches the server asynchronously, so the count is polled rather than asserted
        // at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.alivePingCount() > 0;
            }
        });
    }
}
