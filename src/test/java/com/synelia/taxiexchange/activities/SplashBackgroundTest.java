package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.SyneLiaApp;
import com.synelia.taxiexchange.notifications.AliveNotification;
import com.synelia.taxiexchange.notifications.NotifyServer;

public class SplashBackgroundTest extends AppTest {

    @Test
    public void everyStartArmsOneDailyAlivePingThatReachesTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AliveNotification.ONE_DAY_INTERVAL, alarm.interval);

        alarms.fireAlarm(alarm);
        Intent ping = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotifyServer.class.getName(), ping.getComponent().getClassName());
        Robolectric.buildService(NotifyServer.class, ping).create().get().onStartCommand(ping, 0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.alivePingCount() > 0;
            }
        });
    }

    @Test
    public void anOfflineSplashLoadsOnceTheConnectionComesBack() throws Exception {
        final SyneLiaApp app = (SyneLiaApp) RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle(2500);
        assertNull(app.getBookingSettings());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getBookingSettings() != null;
            }
        });
    }
}
