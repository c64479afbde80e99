package com.synelia.gcm;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gcm.GCMRegistrar;
import com.synelia.taxiexchange.TripTest;

import roboguice.RoboGuice;

public class PushRegistrarTest extends TripTest {

    /**
     * The first id comes back from GCM and reaches the server; a later sign-in on the same device
     * sends the stored id for the new account.
     */
    @Test
    public void firstIdReachesServerAndStoredIdFollowsTheNextAccount() throws Exception {
        long first = book(signedIn("reg1@trip.example", "+971502000001"));
        registerPush();
        assertEquals(1, server.pushMessage(first, "generic", "Hello", "First account", null));
        final long next = book(signedIn("reg2@trip.example", "+971502000002"));
        String id = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PushRegistrar.class).register(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.pushMessage(next, "generic", "Hello", "Next account", null) == 1;
            }
        });
        assertEquals(id, GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
    }
}
